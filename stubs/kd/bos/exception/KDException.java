// Stand-in for the platform's KDException: an unchecked error carrying an ErrorCode; the message is the code's pattern formatted with the arguments, and a Throwable last argument becomes the cause.
package kd.bos.exception;

import java.util.IllegalFormatException;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            initCause((Throwable) args[args.length - 1]);
        }
    }

    private static String format(ErrorCode errorCode, Object[] args) {
        String pattern = errorCode.getMessage();
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            // The pattern is literal text (e.g. an exception message holding '%'): keep it as it is.
            return pattern;
        }
    }

    /** The same, with cause as the cause. */
    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        this(errorCode, args);
        if (getCause() == null && cause != null) {
            initCause(cause);
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
