package app.ui;

/**
 * A UI step run later by call(), e.g. the locked or unlocked look of an App Lock row.
 */
public interface UiAction {
    void call();
}
