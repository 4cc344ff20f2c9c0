/*
 * Builds a map of multipart bodies, both plain text fields and files, and logs it once at build().
 */
package obvalin.retrofit2;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import obvalin.utility.Utils;

public class MultipartParams {

  private HashMap<String, RequestBody> params;

  private MultipartParams(Builder builder) {
    this.params = builder.params;
  }

  public HashMap<String, RequestBody> getParams() {
    return params;
  }

  public HashMap<String, RequestBody> getMap() {
    return getParams();
  }

  public static class Builder {

    HashMap<String, RequestBody> params = new HashMap<>();

    public MultipartParams build() {
      Utils.logRequestBody(params);
      return new MultipartParams(this);
    }

    /**
     * Nulls are skipped; other values become text/plain parts, and a repeated key replaces the
     * earlier part.
     */
    public Builder add(String key, Object val) {
      if (val == null) {
        return this;
      }
      params.put(key, RetrofitUtils.createTextBody(String.valueOf(val)));
      return this;
    }

    public Builder addFile(String key, File file) {
      if (file == null) {
        return this;
      }
      // The filename travels inside the key: when the map goes out as a Retrofit part map, key
      // "photo" with file a.jpg yields the disposition name="photo"; filename="a.jpg". The content
      // type comes from the file extension.
      params.put(key + "\"; filename=\"" + file.getName(),
          RequestBody.create(MediaType.parse(RetrofitUtils.getMimeType(file)), file));
      return this;
    }
  }
}
