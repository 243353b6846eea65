/*
 * Unchecked exception that wraps a failure cause or carries a plain message.
 */
package app.serial;

public class CodecException extends RuntimeException {

    public CodecException(String message) {
        super(message);
    }

    public CodecException(Exception cause) {
        super(cause);
    }
}
