/*
 * Holds a path history summary that Gson reads from snake_case keys, and turns its distance and
 * elapsed time into display values.
 */
package obvalin.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;

public final class PathHistoryData {

    @SerializedName("completed_tasks")
    @Expose
    private Integer completedTasks;
    @SerializedName("time_in_sec")
    @Expose
    private Integer timeInSec;
    @SerializedName("distance_in")
    @Expose
    private String distanceUnit;
    @SerializedName("distance_in_metres")
    @Expose
    private String distanceMetres;
    @SerializedName("path_history")
    @Expose
    private List<PathHistory> pathHistory = new ArrayList<>();


    /**
     * Converts the metre text to kilometres (factor 0.001) when the unit is null or "KM" in any
     * case, and to miles (factor 0.000621371) otherwise, then truncates. "2500" gives 2 in
     * kilometres and 1 in miles, from 1.55. A null or non-numeric distanceMetres makes
     * Double.valueOf throw.
     */
    public int getDistanceCovered() {
        return (int) (Double.valueOf(distanceMetres) * (distanceUnit != null && !distanceUnit.equalsIgnoreCase("KM") ? 0.000621371 : 0.001));
    }

    public Integer getTaskCount() {
        return completedTasks;
    }

    public String getTotalDistance(Context context) {
        // A null unit counts as kilometres, matching getDistanceCovered.
        int resource = distanceUnit == null || distanceUnit.equalsIgnoreCase("KM") ? R.string.km_covered_text : R.string.miles_covered_text;
        return Restring.getTranslatedString(context, resource);
    }

    public List<PathHistory> getLocations() {
        return pathHistory;
    }

    /**
     * Multiplies seconds by about 1/3600, so 5400 gives about 1.5; a null timeInSec throws on
     * unboxing.
     */
    public float getHours() {
        return timeInSec * 0.000277778F;
    }


}
