/*
 * Shared listener whose onEvent does nothing except throw NullPointerException, via getClass, for
 * a null payload.
 */
package app.analytics;

import events.EventListener;
import events.EventPayload;

public final class NoopListener implements EventListener {
    public static final NoopListener INSTANCE = new NoopListener();

    @Override
    public final void onEvent(EventPayload eventPayload) {
        eventPayload.getClass();
    }
}
