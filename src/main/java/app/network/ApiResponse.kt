package app.network

/**
 * Result of an HTTP request.
 *
 * @param statusCode The HTTP status code of the response.
 * @param payload The body of the response.
 * @param throwable An optional exception that was thrown during the request, if any.
 * @param retryAfterSeconds Seconds to wait before retrying, if given.
 * @param retryLimit Maximum number of retries, if given.
 */
class ApiResponse(
    val statusCode: Int,
    val payload: String?,
    val throwable: Throwable? = null,
    val retryAfterSeconds: Int? = null,
    val retryLimit: Int? = null
) {
    /**
     * True for the status codes 200, 201, 202 and 304.
     */
    val isSuccess: Boolean
        get() = statusCode in setOf(200, 202, 304, 201)
}
