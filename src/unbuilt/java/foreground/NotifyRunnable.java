/*
 * Defers posting a notification. The service, ID and Notification are captured at construction,
 * and run passes the ID and Notification to notify on the service's s field, so the post happens
 * whenever the runnable runs.
 */
package foreground;

import android.app.Notification;

import androidx.work.impl.foreground.SystemForegroundService;

public final class NotifyRunnable implements Runnable {
    public final SystemForegroundService service;
    public final int notificationId;
    public final Notification notification;

    public NotifyRunnable(SystemForegroundService service, int i, Notification notification) {
        this.service = service;
        this.notificationId = i;
        this.notification = notification;
    }

    public final void run() {
        this.service.s.notify(this.notificationId, this.notification);
    }
}
