/*
 * Captures a SystemForegroundService and a notification ID so that the service's s field receives
 * cancel with that ID when the runnable runs rather than when it is built.
 */
package foreground;

import androidx.work.impl.foreground.SystemForegroundService;

/**
 * Cancels a created Notification
 */
public final class CancelNotificationRunnable implements Runnable {

    public final SystemForegroundService service;
    public final int notificationId;

    public CancelNotificationRunnable(SystemForegroundService service, int notificationId) {
        this.service = service;
        this.notificationId = notificationId;
    }

    @Override
    public void run() {
        this.service.s.cancel(this.notificationId);
    }
}
