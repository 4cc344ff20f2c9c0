/*
 * Parses a reply that lists files, each given as an id and a URL under links.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationAlarmResponse {

    @Expose
    @SerializedName("flag")
    private Integer flag;
    @Expose
    @SerializedName("links")
    private List<Link> links = null;

    public List<Link> getLinks() {
        return links;
    }

    public class Link {

        @Expose
        @SerializedName("file_url")
        private String fileUrl;
        @Expose
        @SerializedName("file_id")
        private String fileId;

        public String getFileId() {
            return fileId;
        }

        public String getFileUrl() {
            return fileUrl;
        }
    }

}
