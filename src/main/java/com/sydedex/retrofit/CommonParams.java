package com.sydedex.retrofit;

import java.util.HashMap;

/**
 * Request parameters. Each value goes to the server as its text, so JSON values arrive as JSON.
 */
public class CommonParams {

    private final HashMap<String, Object> map;

    private CommonParams(Builder builder) {
        this.map = builder.map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    public static class Builder {

        private final HashMap<String, Object> map = new HashMap<>();

        public Builder add(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
