package app.signin;

/** What the hidden API-mode sign-in (MainClickListener) did. */
public enum ApiToggleResult {
    TO_PRODUCTION,
    TO_TEST,
    NO_TOGGLE,
}
