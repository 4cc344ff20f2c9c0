package obvalin.listener;

/**
 * Result of a file upload: the public URL of the stored file, or an error message.
 */
public interface AWSUploadListener {
    void onSuccess(String url);

    void onError(String error);
}
