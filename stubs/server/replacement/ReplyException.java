// Part of the server replacement (see Server).
package replacement;

/**
 * Ends an action with an error answer.
 */
public class ReplyException extends Exception {

    public final int status;
    public final String customErrorCode;

    public ReplyException(String message) {
        this(200, message);
    }

    public ReplyException(String message, String customErrorCode) {
        this(200, message, customErrorCode);
    }

    public ReplyException(int status, String message) {
        this(status, message, null);
    }

    public ReplyException(int status, String message, String customErrorCode) {
        super(message);
        this.status = status;
        this.customErrorCode = customErrorCode;
    }
}
