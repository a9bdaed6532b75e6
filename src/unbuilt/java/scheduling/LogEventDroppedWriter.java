/*
 * One class serving three callback roles; what owner and reason hold depends on which method runs.
 * As a Function applied to a SQLiteDatabase, owner is a log source and reason a DropReasonHolder,
 * and count is added to that pair's row in log_event_dropped. As a transaction callback, owner is
 * a SchedulingContext, reason a TransportContext, and count a delay added to the clock. As a
 * config mapper, count, the context and the map are passed to b on the b_2 instance, and its
 * result is returned.
 */
package scheduling;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.obridex.androidservice.app.database.SynchronizedExecutor;
import com.obridex.androidservice.app.events.DatabaseQuery;
import com.obridex.androidservice.app.mapping.CursorMapper;
import com.obridex.androidservice.app.metrics.DropReasonHolder;
import com.obridex.androidservice.app.scheduling.DbTag;
import com.obridex.androidservice.app.transport.TransportContext;
import com.obridex.androidservice.app.util.ConfigContext;
import com.obridex.androidservice.app.util.Function;
import com.google.firebase.remoteconfig.internal.b_2;

import java.util.HashMap;
import java.util.Map;

public final class LogEventDroppedWriter implements SynchronizedExecutor.TransactionCallback, DatabaseQuery.Mapper, Function {
   /**
    * Used as a drop count, as a delay in clock units, or passed through unchanged, depending on
    * the method called.
    */
   public final long count;
   public final Object owner;
   public final Object reason;

   /**
    * Each method casts owner and reason without checks. A mismatch between the objects given here
    * and the method later invoked shows up only then, as a ClassCastException.
    */
   public LogEventDroppedWriter(long j, Object obj, Object obj2) {
      this.owner = obj;
      this.reason = obj2;
      this.count = j;
   }

   public LogEventDroppedWriter(b_2 remoteConfigFetcher, long j, HashMap hashMap) {
      this.owner = remoteConfigFetcher;
      this.count = j;
      this.reason = hashMap;
   }

   // Adds the dropped count to an existing row or inserts a new one
   @Override
   public Object apply(Object obj) {
      String logSource = (String)this.owner;
      DropReasonHolder dropReason = (DropReasonHolder)this.reason;
      SQLiteDatabase database = (SQLiteDatabase)obj;
      DbTag tag = DatabaseQuery.tag;
      // The reason is stored and matched by its numeric code, so holders with the same number
      // share one row.
      boolean exists = ((Boolean)DatabaseQuery.queryBoolean(
            database.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", new String[]{logSource, Integer.toString(dropReason.getNumber())}),
            new CursorMapper(10)
         ))
         .booleanValue();
      long droppedCount = this.count;
      // An existing row is incremented in place; for example, a stored 3 plus a count of 2 becomes
      // 5. Otherwise a new row starts at count.
      if (exists) {
         StringBuilder sql = new StringBuilder("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ");
         // count is appended into the SQL text as a number, while the source and reason go through
         // bind arguments.
         sql.append(droppedCount);
         sql.append(" WHERE log_source = ? AND reason = ?");
         database.execSQL(sql.toString(), new String[]{logSource, Integer.toString(dropReason.getNumber())});
      } else {
         ContentValues values = new ContentValues();
         values.put("log_source", logSource);
         values.put("reason", Integer.valueOf(dropReason.getNumber()));
         values.put("events_dropped_count", droppedCount);
         database.insert("log_event_dropped", null, values);
      }

      return null;
   }

   @Override
   public Object runAction() {
      SchedulingContext schedulingContext = (SchedulingContext)this.owner;
      TransportContext transportContext = (TransportContext)this.reason;
      // For example, a clock at 1,000 and a count of 500 schedule the next request at 1,500.
      long time = schedulingContext.clock.now() + this.count;
      schedulingContext.eventStore.scheduleNextRequest(time, transportContext);
      return null;
   }

   @Override
   public Object fetchConfig(ConfigContext configContext) {
      b_2 fetcher = (b_2)this.owner;
      Map headers = (Map)this.reason;
      int[] intervals = b_2.j;
      return fetcher.b(this.count, configContext, headers);
   }
}
