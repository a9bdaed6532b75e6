package api;

public enum RequestResult {
    SUCCESSFUL,
    /**
     * Returned for server failures and for exceptions other than IOException.
     */
    FAILED,
    /**
     * The server rejected the credentials (401 or 403).
     */
    UNAUTHORIZED,
    INVALID_INPUT,
    /**
     * Covers other client errors (4xx status) that are NOT auth-related (401, 403).
     */
    NON_AUTH_HTTP_CLIENT_ERROR,
    /**
     * Returned by handleException for any IOException.
     */
    IO_EXCEPTION,
    /**
     * Server returned a failure message.
     */
    BAD_RESPONSE_CONTENT,

}
