/*
 * Gson reads map_type and the three credential objects from JSON. Both classes implement
 * Parcelable, so the config can travel inside a parcel. MapConfig writes mapType and then each
 * Credentials in turn with writeParcelable, and each Credentials writes its six strings in field
 * order. Any credential object may be absent; writeParcelable records a null and the constructor
 * reads it back as null. Nothing here checks that the filled credentials match the map type;
 * callers read getMapType and pick the matching getter.
 */
package obvalin.model.jungleworks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The map provider of the fleet for directions (map type 1, 2 or 3) and the credentials of each
 * kind: app id and code (1), client id with signature or an API key (2), an access token (3).
 */
public class MapConfig implements Parcelable {

    @Expose
    @SerializedName("map_type")
    private int mapType;

    @Expose
    @SerializedName("app_credentials")
    private Credentials appCredentials;

    @Expose
    @SerializedName("client_credentials")
    private Credentials clientCredentials;

    @Expose
    @SerializedName("token_credentials")
    private Credentials tokenCredentials;

    protected MapConfig(Parcel in) {
        mapType = in.readInt();
        // Each readParcelable passes Credentials' class loader so the nested type can be found
        // when unparcelled; the three reads follow the three writes in writeToParcel.
        appCredentials = in.readParcelable(Credentials.class.getClassLoader());
        clientCredentials = in.readParcelable(Credentials.class.getClassLoader());
        tokenCredentials = in.readParcelable(Credentials.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is mapType, app, client, token; changing it on one side only shifts every
        // later read.
        dest.writeInt(mapType);
        dest.writeParcelable(appCredentials, flags);
        dest.writeParcelable(clientCredentials, flags);
        dest.writeParcelable(tokenCredentials, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MapConfig> CREATOR = new Creator<MapConfig>() {
        @Override
        public MapConfig createFromParcel(Parcel in) {
            return new MapConfig(in);
        }

        @Override
        public MapConfig[] newArray(int size) {
            return new MapConfig[size];
        }
    };

    public int getMapType() {
        return mapType;
    }

    public Credentials getAppCredentials() {
        return appCredentials;
    }

    public Credentials getClientCredentials() {
        return clientCredentials;
    }

    public Credentials getTokenCredentials() {
        return tokenCredentials;
    }

    /**
     * One class serves all three credential objects. Fields a JSON object lacks stay null, and
     * writeString and readString carry null through the parcel unchanged.
     */
    public static class Credentials implements Parcelable {

        @Expose
        @SerializedName("app_id")
        private String appId;

        @Expose
        @SerializedName("app_code")
        private String appCode;

        @Expose
        @SerializedName("client_id")
        private String clientId;

        @Expose
        @SerializedName("signature")
        private String signature;

        @Expose
        @SerializedName("api_key")
        private String apiKey;

        @Expose
        @SerializedName("access_token")
        private String accessToken;

        protected Credentials(Parcel in) {
            // Six reads in the same order as the six writes. All are strings, so a swap would not
            // fail; instead an API key would land in signature, for example.
            appId = in.readString();
            appCode = in.readString();
            clientId = in.readString();
            signature = in.readString();
            apiKey = in.readString();
            accessToken = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appId);
            dest.writeString(appCode);
            dest.writeString(clientId);
            dest.writeString(signature);
            dest.writeString(apiKey);
            dest.writeString(accessToken);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * readParcelable in MapConfig's constructor uses this CREATOR to rebuild each Credentials.
         */
        public static final Creator<Credentials> CREATOR = new Creator<Credentials>() {
            @Override
            public Credentials createFromParcel(Parcel in) {
                return new Credentials(in);
            }

            @Override
            public Credentials[] newArray(int size) {
                return new Credentials[size];
            }
        };

        public String getAppId() {
            return appId;
        }

        public String getAppCode() {
            return appCode;
        }

        public String getClientId() {
            return clientId;
        }

        public String getSignature() {
            return signature;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
