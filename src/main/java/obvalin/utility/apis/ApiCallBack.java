/*
 * Delivers an asynchronous result of type T, or an error message.
 */
package obvalin.utility.apis;

public interface ApiCallBack<T> {

    void onSuccess(T t);
    void onFailure(String error);

}
