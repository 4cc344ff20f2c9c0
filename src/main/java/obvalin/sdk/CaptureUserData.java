/*
 * Holds a user's identity, phone, country code, location, timestamp and string metadata, filled in
 * through the nested Builder and checked when built. The Builder creates one instance up front and
 * each setter writes straight into it. So build returns that same object, and a setter called on
 * the Builder afterwards still changes it. Only latitude and longitude can be read back here.
 */
package obvalin.sdk;

import java.util.HashMap;

import obvalin.utility.Utils;

@SuppressWarnings({ "unused", "InnerClassMayBeStatic" })
public class CaptureUserData {
    // Defaults are empty strings, zero coordinates, a timestamp of -1 and an empty map; a field
    // whose setter is never called keeps its default.
    private String userId = "";
    private String userName = "";
    private String phoneNumber = "";
    private String countryCode = "";
    private double latitude = 0;
    private double longitude = 0;
    private Long timestamp = (long) -1;
    private HashMap<String, String> metadata = new HashMap<>();

    public double getLatitude() {
        return latitude;
    }


    public double getLongitude() {
        return longitude;
    }

    public static class Builder {
        private CaptureUserData data = new CaptureUserData();

        /**
         * Throws IllegalStateException when the phone number is empty, which is checked first, or
         * else when the country code is empty; every other field may stay at its default.
         */
        @SuppressWarnings("unused")
        public CaptureUserData build() {
            if (Utils.isEmpty(data.phoneNumber)) {
                throw new IllegalStateException("Phone number can not be empty!");
            } else if (Utils.isEmpty(data.countryCode)) {
                throw new IllegalStateException("Country Code can not be empty!");
            }
            return data;
        }

        public Builder countryCode(String countryCode) {
            data.countryCode = countryCode;
            return this;
        }

        /**
         * Stores the caller's map itself, so later changes to that map show in the data; passing
         * null replaces the empty default.
         */
        public Builder metadata(HashMap<String, String> metadata) {
            data.metadata = metadata;
            return this;
        }

        public Builder userName(String userName) {
            data.userName = userName;
            return this;
        }

        public Builder userId(String userId) {
            data.userId = userId;
            return this;
        }

        public Builder latitude(double latitude) {
            data.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            data.longitude = longitude;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            data.phoneNumber = phoneNumber;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            data.timestamp = timestamp;
            return this;
        }


    }

}
