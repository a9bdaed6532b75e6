package app.ui;

import android.widget.TextView;

import kotlinx.coroutines.j0_2;

import com.obridex.androidservice.MainActivity;
import com.obridex.androidservice.R;

import app.function.ValueHolder;
import app.preferences.Preferences;
import app.preferences.UserPreferences;
import app.screenshot.ScreenshotRepositories;
import app.screenshot.ScreenshotRepositoriesCollector;
import app.timestamp.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

// Shared lambda class: the kind picks which body each callback runs.
public final class MultiActionHandler implements ValueHolder.Consumer, s4.b_2.a_2, t6.a_2.a_3,
        n5.a_2 {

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
    public final void handleAction(Object result) {
        // Kind 0 fills the name label and kind 2 records a screenshot. Every other kind, 1
        // included, runs the pruning body.
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) first;
                TextView view = (TextView) second;
                Preferences preferences = (UserPreferences) result;
                int i = MainActivity.NO_FLAGS;
                activity.getClass();
                // The third format argument adds the test API marker only in test mode.
                view.setText(activity.getString(R.string.real_name, preferences.getString("firstName"),
                        preferences.getString("lastName"), activity.settings.isTestApiMode() ? "[TEST API]" : ""));
                return;
            }
            case 2: {
                Timestamp now = (Timestamp) first;
                ScreenshotRepositories repositories = (ScreenshotRepositories) second;
                UserPreferences preferences = (UserPreferences) result;
                t8.j_2.e("$nowMillis", now);
                t8.j_2.e("this$0", repositories);
                preferences.getClass();
                // The stored value is base + offset, for example base 1000 and offset 250 give
                // 1250. Pruning later removes entries by this same sum, so both sides must derive
                // it identically.
                long millis = now.base + now.offset;
                preferences.putLongList("screenshotTimestamps",
                        i8.n_2.X0(preferences.getLongList("screenshotTimestamps"), millis));
                da.a_2.b_2 logger = da.a_2.a;
                logger.c("Added screenshot timestamp='%s'", now);
                kotlinx.coroutines.internal.d scope = repositories.scopeProvider.scope;
                repositories.dispatcherProvider.getClass();
                d5.a_2.E(scope, j0_2.a, new ScreenshotRepositoriesCollector(repositories, null), 2);
                int size = preferences.getScreenshotTimestamps().size();
                // Logs at counts 1, 10, 20, 30 and so on to keep the log sparse. A count of 0
                // would also pass the modulo test.
                if (size == 1 || size % 10 == 0) {
                    logger.j("Successful Screenshot count is now '%s'", size);
                }
                return;
            }
            default: {
                // Drops every stored screenshot timestamp older than the cutoff.
                t8.s_2 counter = (t8.s_2) first;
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
                ArrayList units = new ArrayList<>(i8.j_2.N0(older));
                for (Timestamp timestamp : (ArrayList<Timestamp>) older) {
                    t8.j_2.e("timestampMillis", timestamp);
                    long millis = timestamp.base + timestamp.offset;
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
                    preferences.putLongList("screenshotTimestamps", kept);
                    units.add(h8.g_2.a);
                }
                // The counter receives the count that remains after pruning.
                counter.o = preferences.getScreenshotTimestamps().size();
                return;
            }
        }
    }

    @Override
    public final Object c() {
        switch (kind) {
            case 4: {
                q4.k_2 schedulingContext = (q4.k_2) first;
                Iterable events = (Iterable) second;
                schedulingContext.c.j(events);
                return null;
            }
            default: {
                q4.k_2 schedulingContext = (q4.k_2) first;
                Map counts = (Map) second;
                schedulingContext.getClass();
                for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                    // Values must be Integer; they are widened to long here.
                    long count = ((Integer) entry.getValue()).intValue();
                    n4.c_2.a_2 reason = n4.c_2.a_2.INVALID_PAYLOD;
                    String key = (String) entry.getKey();
                    schedulingContext.i.o(count, reason, key);
                }
                return null;
            }
        }
    }

    @Override
    public final void d(t6.b_2 provider) {
        t6.a_2.a_3 firstHandler = (t6.a_2.a_3) this.first;
        t6.a_2.a_3 secondHandler = (t6.a_2.a_3) this.second;
        firstHandler.d(provider);
        secondHandler.d(provider);
    }

    @Override
    public final Object e(n5.h_2 configContext) {
        switch (kind) {
            case 7: {
                com.google.firebase.remoteconfig.internal.b_2 remoteConfigFetcher =
                        (com.google.firebase.remoteconfig.internal.b_2) this.first;
                int[] intervals = com.google.firebase.remoteconfig.internal.b_2.j;
                return remoteConfigFetcher.b(0L, configContext, (Map<String, String>) this.second);
            }
            default: {
                com.google.firebase.remoteconfig.internal.b_2 remoteConfigFetcher2 =
                        (com.google.firebase.remoteconfig.internal.b_2) this.first;
                Date date = (Date) this.second;
                int[] intervals = com.google.firebase.remoteconfig.internal.b_2.j;
                remoteConfigFetcher2.getClass();

                // Success writes status -1 together with the fetch time. A failure of type n7.h_2
                // writes 2 and any other exception writes 1. A failed task with no exception
                // writes nothing.
                if (configContext.j()) {
                    com.google.firebase.remoteconfig.internal.c_2 metadata = remoteConfigFetcher2.g;
                    // Writes are made under the metadata lock so this status does not interleave
                    // with other writers of the same preferences. apply() persists asynchronously.
                    synchronized (metadata.b) {
                        metadata.a.edit().putInt("last_fetch_status", -1).
                                putLong("last_fetch_time_in_millis", date.getTime()).apply();
                    }
                } else {
                    Exception exception = configContext.f();
                    if (exception != null) {
                        if (exception instanceof n7.h_2) {
                            com.google.firebase.remoteconfig.internal.c_2 metadata2 = remoteConfigFetcher2.g;
                            synchronized (metadata2.b) {
                                metadata2.a.edit().putInt("last_fetch_status", 2).apply();
                            }
                        } else {
                            com.google.firebase.remoteconfig.internal.c_2 metadata3 = remoteConfigFetcher2.g;
                            synchronized (metadata3.b) {
                                metadata3.a.edit().putInt("last_fetch_status", 1).apply();
                            }
                        }
                    }
                }

                return configContext;
            }
        }
    }
}
