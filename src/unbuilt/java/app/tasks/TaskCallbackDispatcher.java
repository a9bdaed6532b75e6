/*
 * Bundles many single-method callbacks into one class, and the variant given at construction
 * decides which body apply and c run. The apply variants read SQLite transport tables through
 * cursors, throw timeout errors, or encode a report to UTF-8 bytes, while the c variants build
 * Firebase components from a container. Each method reads the variant number on its own, so 5
 * means a database query in apply but the transport registrar in c. An instance used with the
 * wrong variant fails its cast.
 */
package app.tasks;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.perf.FirebasePerfRegistrar;

import e6.b0_2;

import h4.h_2;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import k4.j_2;
import k4.s_2;

import app.preferences.UserPreferences;

import r4.n_2;

import w5.r_2;

import x5.i_2;

public final class TaskCallbackDispatcher implements e4.a_2.b_2, e4.a_2.a_3, h_2, n_2.a_2, m7.f_2.a_2, w5.f_2, t6.a_2.a_3, h4.e_2, w5.e_2 {
    // Selects which of the merged callbacks this instance performs
    public final int variant;

    /**
     * Ignores variant and reads the screen accountability flag, so any instance can serve as this
     * callback.
     */
    @Override
    public Object a_6(Object obj) {
        return ((UserPreferences) obj).isScreenAccountabilityEnabled();
    }

    @Override
    public Object apply(Object obj) {
        switch (this.variant) {
            case 5: {
                SQLiteDatabase database = (SQLiteDatabase) obj;
                h4.b_2 ignored = n_2.t;
                // Case 5 lists transport contexts that have at least one event, distinct so each
                // appears once. It passes the rows to a variant-9 dispatcher, whose case reads
                // columns 1 to 3 and skips _id.
                return (List) n_2.J(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        new String[0]), new TaskCallbackDispatcher(9));
            }
            case 6: {
                Throwable th = (Throwable) obj;
                h4.b_2 ignored = n_2.t;
                // Cases 6 and 8 never return: each wraps the cause in a timeout error and throws
                // it.
                throw new s4.a_2("Timed out while trying to open db.", th);
            }
            case 7: {
                Cursor cursor = (Cursor) obj;
                h4.b_2 ignored = n_2.t;
                // Case 7 reads the first column of the next row and yields 0 when no row remains,
                // where case 13 yields null instead.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
            }
            case 8: {
                Throwable th = (Throwable) obj;
                h4.b_2 ignored = n_2.t;
                throw new s4.a_2("Timed out while trying to acquire the lock.", th);
            }
            case 9: {
                Cursor cursor = (Cursor) obj;
                h4.b_2 ignored = n_2.t;
                ArrayList list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    j_2.a_2 builder = s_2.a();
                    builder.b(cursor.getString(1));
                    builder.c(u4.a_2.b(cursor.getInt(2)));
                    String string = cursor.getString(3);
                    // A null extras column stays null; any other value is Base64-decoded with
                    // flags 0, the default alphabet.
                    builder.b = string == null ? null : Base64.decode(string, 0);
                    list.add(builder.a());
                }
                return list;
            }
            case 10: {
                Cursor cursor = (Cursor) obj;
                h4.b_2 ignored = n_2.t;
                return cursor.getCount() > 0;
            }
            // Case 11 steps the cursor and reports whether a row was there; case 10 above only
            // checks the row count without moving it.
            case 11:
                return ((Cursor) obj).moveToNext();
            case 12: {
                Cursor cursor = (Cursor) obj;
                h4.b_2 ignored = n_2.t;
                ArrayList list = new ArrayList<>();
                // Two passes build one array of exact size. The first gathers every row's blob and
                // sums the lengths, and the second copies the blobs in order, so blobs of 3 and 5
                // bytes give 8 bytes with the second starting at offset 3.
                int totalLength = 0;
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    list.add(blob);
                    totalLength += blob.length;
                }
                byte[] bytes = new byte[totalLength];
                int offset = 0;
                for (int i = 0; i < list.size(); i++) {
                    byte[] chunk = (byte[]) list.get(i);
                    System.arraycopy(chunk, 0, bytes, offset, chunk.length);
                    offset += chunk.length;
                }
                return bytes;
            }
            case 13: {
                Cursor cursor = (Cursor) obj;
                h4.b_2 ignored = n_2.t;
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
            }
            default: {
                b0_2 report = (b0_2) obj;
                i6.a_2.b.getClass();
                p6.c_2 encoder = f6.a_2.a;
                encoder.getClass();
                StringWriter writer = new StringWriter();
                // An IOException during encoding is ignored, so the bytes returned are whatever
                // the writer held at that point.
                try {
                    encoder.a(report, writer);
                } catch (IOException e) {
                }
                return writer.toString().getBytes(Charset.forName("UTF-8"));
            }
        }
    }

    @Override
    public Object c(w5.s_2 container) {
        // Cases 0 to 7 hand off to the Firebase registrars or their executor fields; the default
        // collects every m7.d in the container and pairs the set with a shared m7.c_2.
        switch (this.variant) {
            case 0:
                return AbtRegistrar.a(container);
            case 1:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 2:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 3:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            case 4: {
                w5.n_2<ScheduledExecutorService> ignored = ExecutorsRegistrar.a;
                return i_2.INSTANCE;
            }
            case 5:
                return TransportRegistrar.a(container);
            case 6:
                return FirebaseInstallationsRegistrar.a(container);
            case 7:
                return FirebasePerfRegistrar.a(container);
            default: {
                Set set = container.f(r_2.a(m7.d.class));
                m7.c_2 registrar = m7.c_2.b;
                if (registrar == null) {
                    // The null check is repeated under the class lock so that two threads racing
                    // here create only one instance.
                    synchronized (m7.c_2.class) {
                        registrar = m7.c_2.b;
                        if (registrar == null) {
                            registrar = new m7.c_2();
                            m7.c_2.b = registrar;
                        }
                    }
                }
                return new m7.b_2(set, registrar);
            }
        }
    }

    public TaskCallbackDispatcher(int variant) {
        this.variant = variant;
    }

    @Override
    public List b(ComponentRegistrar componentRegistrar) {
        // Independent of variant, like e, which always answers false, and d and f, which do
        // nothing.
        return componentRegistrar.getComponents();
    }

    @Override
    public void d(t6.b_2 provider) {
    }

    @Override
    public Object e() {
        return Boolean.FALSE;
    }

    @Override
    public void f(Exception exception) {
    }
}
