/*
 * A language record filled only from JSON, with a code, a name and a display name, and getters but
 * no setters.
 */
package obvalin.model.multilingual;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A language the app's texts are offered in.
 */
public class Language {

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("display_name")
    private String displayName;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }
}
