package com.sydedex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The signed-in chat user's details.
 */
public class UserResponse {

    @Expose
    @SerializedName("data")
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Data {
        /** The user's id in the form the chat server takes it (sent as en_user_id). */
        @Expose
        @SerializedName("en_user_id")
        private String en_user_id = "";

        public Data() {
        }

        public Data(String en_user_id) {
            this.en_user_id = en_user_id;
        }

        public String getEn_user_id() {
            return en_user_id;
        }
    }
}
