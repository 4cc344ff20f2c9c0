package obvalin.appdata;

/**
 * Status codes of the server's responses ("status" of every reply) and of failures found on the
 * device before a reply was read. 200 is success; 201 to 203 are successes that tell of something
 * more, 4xx are refusals.
 */
public class Codes {

    public enum StatusCode {
        NONE(0),
        ACTION_COMPLETE(200),
        AVAIBALITY_STATUS_CHANGED(201),
        TASK_DELETED(202),
        PICK_UP_INCOMPLETE(203),
        REQUEST_ERROR(400),
        INVALID_ACCESS_TOKEN(401),
        SHOW_ERROR_MESSAGE(402),
        STRIPE_ERROR_MESSAGE(403),
        NETWORK_ERROR(-1),
        PARSING_ERROR(-2);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public static StatusCode get(int statusCode) {
            for (StatusCode code : values()) {
                if (code.statusCode == statusCode) return code;
            }
            return NONE;
        }
    }
}
