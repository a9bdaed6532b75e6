/*
 * Runs a Room query on the DAO's database and returns the first column of its first row as an
 * Integer.
 */
package filter.check;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.obridex.androidservice.filter.VersionDataDao_Impl;

import java.util.concurrent.Callable;

public final class QueryFirstIntCallable implements Callable {
    public final VersionDataDao_Impl dao;
    public final RoomSQLiteQuery query;

    @Override
    public final Object call() {
        Cursor c = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // Returns null both when the query has no rows and when that first value is SQL NULL,
            // so callers cannot tell the two apart.
            if (c.moveToFirst() && !c.isNull(0)) {
                return Integer.valueOf(c.getInt(0));
            }
            return null;
        } finally {
            // The cursor is closed before query.release() runs, even when reading fails.
            c.close();
            this.query.release();
        }
    }

    public QueryFirstIntCallable(VersionDataDao_Impl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }
}
