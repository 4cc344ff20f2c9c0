package obvalin.model.subtask;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import obvalin.model.BodyList;

/**
 * The value of a table custom field: its columns and its rows of cells, a row's cells in column
 * order.
 */
public class TableData {

    @Expose
    @SerializedName("head")
    private List<Head> head = new ArrayList<>();

    @Expose
    @SerializedName("body")
    private List<BodyList> body = new ArrayList<>();

    public List<Head> getHead() {
        return head;
    }

    public List<Head> getHeads() {
        return head;
    }

    public List<BodyList> getBody() {
        return body;
    }

    public List<BodyList> getBodyLists() {
        return body;
    }

    public List<BodyList> getRows() {
        return body;
    }
}
