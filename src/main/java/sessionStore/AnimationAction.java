package sessionStore;

import android.net.Uri;

import com.obridex.androidservice.util.ValueHolder;

import java.util.ArrayList;

/**
 * Small callbacks told apart by kind. Kind 1 (ReportIssueClickListener) is handed the picked
 * screenshot by the activity's attachment holder and adds it to the report's attachment list.
 */
public final class AnimationAction implements ValueHolder.ResultCallback {
    public final int kind;
    public final Object target;

    public AnimationAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 1:
                // target is the attachment list, value the held screenshot Uri.
                @SuppressWarnings("unchecked")
                ArrayList<Uri> attachments = (ArrayList<Uri>) target;
                attachments.add((Uri) value);
                return;
            default:
                throw new IllegalStateException("No AnimationAction of kind " + kind);
        }
    }
}
