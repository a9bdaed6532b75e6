package app.auth

/**
 * Why signing in, or refreshing the account, did not give a usable account. CommonAuthenticator
 * returns the first four; the screens derive the last two from the stored account information.
 */
enum class AccountStatus {
    /** The server rejected the username or password (401/403). */
    INVALID_CREDENTIALS,

    /** A blank username or password: nothing was sent. */
    ILLEGAL_INPUT,

    /** No answer from the server (no network, refused, timed out). */
    CONNECTION_PROBLEM,

    /** The server answered with an error or a body the app cannot use. */
    SERVICE_FAILURE,

    /** Signed in, but the account has none of the app's services. */
    NO_SERVICES,

    /** Signed in, but the account is cancelled. */
    ACCOUNT_CANCELLED,
}
