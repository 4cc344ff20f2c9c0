/*
 * Collects request parameters as strings through a builder and logs them when built.
 */
package obvalin.retrofit2;

import java.util.HashMap;

import obvalin.utility.Utils;

public class CommonParams {

  private HashMap<String, String> params;

  /**
   * Shares the builder's map, so later add() calls on that builder change these params too.
   */
  private CommonParams(Builder builder) {
    this.params = builder.params;
  }

  public HashMap<String, String> getParams() {
    return params;
  }

  public HashMap<String, String> getMap() {
    return getParams();
  }

  public static class Builder {

    HashMap<String, String> params = new HashMap<>();

    public CommonParams build() {
      Utils.logRequestBody(params);
      return new CommonParams(this);
    }

    /**
     * Null values are skipped, other values are stored via String.valueOf, and a repeated key
     * replaces the earlier value.
     */
    public Builder add(String key, Object val) {
      if (val == null) {
        return this;
      }
      params.put(key, String.valueOf(val));
      return this;
    }
  }
}
