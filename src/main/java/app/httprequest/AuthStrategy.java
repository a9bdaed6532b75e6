/*
 * Names the one authentication scheme a request can choose, CE_BASIC.
 */
package app.httprequest;

public enum AuthStrategy {
    CE_BASIC;

    private AuthStrategy() {
    }
}
