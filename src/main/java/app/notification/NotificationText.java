package app.notification;

import kotlin.jvm.internal.Intrinsics;

/**
 * A value pair of title and message. Equality compares the title first, then the message.
 */
public final class NotificationText {
    public final String message;
    public final String title;

    public NotificationText(String str, String str2) {
        this.title = str;
        this.message = str2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NotificationText)) {
            return false;
        }
        NotificationText notificationText = (NotificationText) obj;
        if (!Intrinsics.areEqual(this.title, notificationText.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, notificationText.message)) {
            return false;
        }
        return true;
    }

    /**
     * The title is weighted by 31. For example, title "a" (97) and message "b" (98) give 97*31+98
     * = 3105. A null field throws here.
     */
    public final int hashCode() {
        return this.message.hashCode() + (this.title.hashCode() * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("NotificationText(title=");
        sb.append(this.title);
        sb.append(", message=");
        sb.append(this.message);
        sb.append(')');
        return sb.toString();
    }
}
