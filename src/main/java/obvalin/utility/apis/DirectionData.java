package obvalin.utility.apis;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Directions from the maps server: the found paths, each with its encoded polyline.
 */
public class DirectionData {

    public static class Data {
        @SerializedName("paths")
        private List<Path> paths;

        public List<Path> getPaths() {
            return paths;
        }
    }

    public static class Path {
        @SerializedName("polyline")
        private String polyline;

        public String getPolyline() {
            return polyline;
        }
    }
}
