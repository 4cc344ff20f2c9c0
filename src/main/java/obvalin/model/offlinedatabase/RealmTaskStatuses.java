package obvalin.model.offlinedatabase;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Status changes of a task kept on the device, by job id.
 */
public class RealmTaskStatuses extends RealmObject {

    @PrimaryKey
    private String taskId;
}
