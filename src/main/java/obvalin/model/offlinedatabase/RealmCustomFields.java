package obvalin.model.offlinedatabase;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A custom field change made offline (an image, audio or document added or deleted), sent on
 * the next sync. RealmOperations stores the kind of change ("audio_added", "delete", …) as the
 * value and the file or text as the data, and reads them back as type and value; the captions
 * are kept as the fleet data.
 */
public class RealmCustomFields extends RealmObject {

    @PrimaryKey
    private String insertId;
    private String serverInsertId;
    private String jobId;
    private String value;
    private String data;
    private String label;
    private String subtitle;
    private String helpText;
    private String fleetData;
    private String childLabel;

    public String getId() {
        return insertId;
    }

    public void setInsertId(String insertId) {
        this.insertId = insertId;
    }

    public String getServerId() {
        return serverInsertId;
    }

    public void setServerInsertId(String serverInsertId) {
        this.serverInsertId = serverInsertId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /** The kind of change. */
    public String getType() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The file path, URL or text of the change. */
    public String getValue() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getCaptions() {
        return fleetData;
    }

    public void setFleetData(String fleetData) {
        this.fleetData = fleetData;
    }

    public String getChildLabel() {
        return childLabel;
    }
}
