package obvalin.retrofit2;

import com.google.gson.Gson;

/**
 * Reads the data of a response or error as the class a caller asks for. It sits in a
 * non-generic interface so that callers holding a raw CommonResponse or APIError still get the
 * typed result.
 */
public interface DataParser {
  Object getData();

  /**
   * Round-trips data through JSON, so a generic map parsed by Gson can be read as classOfT.
   */
  default <D> D parseData(Class<D> classOfT) {
    return new Gson().fromJson((new Gson().toJson(getData())), classOfT);
  }

  default <D> D toResponseModel(Class<D> classOfT) {
    return parseData(classOfT);
  }

  default <D> D getErrorBody(Class<D> classOfT) {
    return parseData(classOfT);
  }

  default <D> D getResponse(Class<D> classOfT) {
    return parseData(classOfT);
  }
}
