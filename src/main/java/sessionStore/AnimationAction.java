package sessionStore;

import android.net.Uri;
import android.widget.TextView;

import app.preferences.UserPreferences;
import app.ui.UiAction;

import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.util.ValueHolder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Small callbacks told apart by kind. Kind 1 (ReportIssueClickListener) is handed the picked
 * screenshot by the activity's attachment holder and adds it to the report's attachment list.
 * Kind 2 (MainActivity.refreshStatus) is handed the signed-in user's preferences and names the
 * account's main service in the target label. Kind 3 runs at the end of the main screen's
 * "settings refreshed" animation and lets the target MainActivity refresh again.
 */
public final class AnimationAction implements ValueHolder.ResultCallback, UiAction {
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
            case 2: {
                // The services are stored in the backend's order, the main service first.
                TextView mainServiceName = (TextView) target;
                Iterator<String> services = ((UserPreferences) value).getStringSet("servicesList").iterator();
                mainServiceName.setText(services.hasNext() ? services.next() : "");
                return;
            }
            default:
                throw new IllegalStateException("No AnimationAction of kind " + kind);
        }
    }

    @Override
    public final void call() {
        switch (kind) {
            case 3: {
                // The refresh that showed the animation is over: the button takes clicks again.
                MainActivity activity = (MainActivity) target;
                activity.busy = false;
                if (activity.refreshButton != null) {
                    activity.refreshButton.setClickable(true);
                }
                return;
            }
            default:
                throw new IllegalStateException("No AnimationAction of kind " + kind);
        }
    }
}
