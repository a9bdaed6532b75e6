package app.ui;

/**
 * Inside package app.ui, an unqualified Runnable refers to this interface, not java.lang.Runnable.
 */
public interface Runnable {
    void call();
}
