/*
 * Carries an HTTP status code, which RetryTask reads to decide whether to retry.
 */
package app.upload;

public final class HttpStatusException extends Exception {

    public final int statusCode;

    public HttpStatusException(int code) {
        super("http " + code);
        this.statusCode = code;
    }
}
