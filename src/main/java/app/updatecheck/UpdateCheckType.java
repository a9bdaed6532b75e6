/*
 * Tells UpdateChecker.performCheck which recommendation rule decides that an update is available.
 */
package app.updatecheck;

public enum UpdateCheckType {
    AUTO,
    MANUAL
}
