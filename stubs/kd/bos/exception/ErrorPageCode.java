// Stand-in for the platform's ErrorPageCode: the HTTP-style error page codes sent to the client.
package kd.bos.exception;

public class ErrorPageCode {
    public static final int ERROR_403 = 403;

    private ErrorPageCode() {
    }
}
