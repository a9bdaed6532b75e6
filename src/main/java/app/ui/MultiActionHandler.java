package app.ui;

import android.widget.TextView;

import app.preferences.UserPreferences;
import app.screenshot.ScreenCastScreenshotManager;
import app.timestamp.Timestamp;

import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.R;
import com.obridex.androidservice.util.ValueHolder;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import timber.log.Timber;

import java.util.ArrayList;

// Callback on the signed-in user's preferences; the kind picks the body: 0 shows the user's name on
// the main screen, 2 records a screenshot time, any other kind prunes old screenshot times.
public final class MultiActionHandler implements ValueHolder.ResultCallback {

    /**
     * The kind picks which body runs, and it also fixes the runtime types of first and second. A
     * wrong pairing fails with a ClassCastException only when the callback fires.
     */
    private final int kind;
    private final Object first;
    private final Object second;

    public MultiActionHandler(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object result) {
        // Kind 0 fills the name label and kind 2 records a screenshot. Every other kind, 1
        // included, runs the pruning body.
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) first;
                TextView view = (TextView) second;
                UserPreferences preferences = (UserPreferences) result;
                // The third format argument adds the test API marker only in test mode.
                view.setText(activity.getString(R.string.real_name, preferences.getString("firstName"),
                        preferences.getString("lastName"), activity.settings.isUseTestApis() ? "[TEST API]" : ""));
                return;
            }
            case 2: {
                Timestamp now = (Timestamp) first;
                ScreenCastScreenshotManager manager = (ScreenCastScreenshotManager) second;
                UserPreferences preferences = (UserPreferences) result;
                Intrinsics.checkNotNullParameter(now, "$nowMillis");
                Intrinsics.checkNotNullParameter(manager, "this$0");
                // The stored value is base + offset, for example base 1000 and offset 250 give
                // 1250. Pruning later removes entries by this same sum, so both sides must derive
                // it identically.
                long millis = now.instantMillis + now.offsetMillis;
                preferences.addPlaceholderList("screenshotTimestamps",
                        CollectionsKt.plus(preferences.getLongList("screenshotTimestamps"), millis));
                Timber.d("Added screenshot timestamp='%s'", now);
                int size = preferences.getScreenshotTimestamps().size();
                // Logs at counts 1, 10, 20, 30 and so on to keep the log sparse. A count of 0
                // would also pass the modulo test.
                if (size == 1 || size % 10 == 0) {
                    Timber.i("Successful Screenshot count is now '%s'", size);
                }
                return;
            }
            default: {
                // Drops every stored screenshot timestamp older than the cutoff.
                Ref.IntRef counter = (Ref.IntRef) first;
                Timestamp cutoff = (Timestamp) second;
                UserPreferences preferences = (UserPreferences) result;
                ArrayList timestamps = preferences.getScreenshotTimestamps();
                ArrayList older = new ArrayList<>();
                // Matches are collected before anything is removed, because each removal writes a
                // new list under the key.
                for (Object item : timestamps) {
                    if (((Timestamp) item).compareTo(cutoff) < 0) {
                        older.add(item);
                    }
                }
                for (Timestamp timestamp : (ArrayList<Timestamp>) older) {
                    Intrinsics.checkNotNullParameter(timestamp, "timestampMillis");
                    long millis = timestamp.instantMillis + timestamp.offsetMillis;
                    // The list is re-read on every pass so each write builds on the previous one.
                    // Reading it once outside the loop would undo earlier removals. Every stored
                    // entry equal to millis is dropped, so duplicates go together.
                    ArrayList stored = preferences.getLongList("screenshotTimestamps");
                    ArrayList kept = new ArrayList<>();
                    for (Object value : stored) {
                        if (((Number) value).longValue() != millis) {
                            kept.add(value);
                        }
                    }
                    preferences.addPlaceholderList("screenshotTimestamps", kept);
                }
                // The counter receives the count that remains after pruning.
                counter.element = preferences.getScreenshotTimestamps().size();
                return;
            }
        }
    }
}
