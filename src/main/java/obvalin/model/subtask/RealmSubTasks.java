/*
 * Stores one offline change to a table cell as a Realm row: job id, label, data, row, column and
 * timestamp, all strings. Each new instance gets its own random primary key.
 */
package obvalin.model.subtask;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One cell of a table custom field changed offline, sent on the next sync.
 */
public class RealmSubTasks extends RealmObject {

    /**
     * A fresh UUID for every new instance, so two edits of the same cell are kept as two rows.
     */
    @PrimaryKey
    private String id = UUID.randomUUID().toString();
    private String jobId;
    private String label;
    private String data;
    /**
     * Row and column are kept as text, not ints, and nothing here checks that they are numbers.
     */
    private String row;
    private String col;
    private String timestamp;

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }

    public String getCol() {
        return col;
    }

    public void setCol(String col) {
        this.col = col;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
