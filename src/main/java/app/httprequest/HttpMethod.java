/*
 * Verbs a request can use; buildRequest branches on their ordinals, so order matters.
 */
package app.httprequest;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE;

    private HttpMethod() {
    }
}
