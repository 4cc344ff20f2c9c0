package obvalin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The app's texts in one language, by string resource name.
 */
public class Translation {

    @Expose
    @SerializedName("translations")
    private Map<String, String> translations;

    public Map<String, String> getTranslations() {
        return translations;
    }
}
