/*
 * Stores and reads one version number per user. upsert writes through VersionDataInsertCallable
 * inside a transaction. getVersion runs a bound read-only query outside a transaction, with a
 * cancellation signal.
 */
package com.obridex.androidservice.filter;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.VersionData;

import filter.check.QueryFirstIntCallable;

import kotlin.coroutines.Continuation;

public final class VersionDataDao_Impl implements BlockAllowDatabaseWrapper.VersionDataDao {
    public final androidx.room.RoomDatabase database;
    public final VersionDataInsertAdapter insertAdapter;

    public VersionDataDao_Impl(final androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new VersionDataInsertAdapter(database);
    }

    @Override
    public final Object upsert(final VersionData versionData, Continuation $completion) {
        return CoroutinesRoom.execute(this.database, true, new VersionDataInsertCallable(this, versionData), $completion);
    }

    @Override
    public final Object getVersion(final long userId, Continuation $completion) {
        // IFNULL over the subquery always yields exactly one row. A user with no version_data row
        // reads as version 0 instead of an empty result; for example, user 5 with no row gives 0,
        // and with a row holding 3 gives 3.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n                SELECT IFNULL(\n                    (SELECT version FROM version_data WHERE fk_user_id = ?), 0) AS version;\n            ", 1);
        _statement.bindLong(1, userId);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new QueryFirstIntCallable(this, _statement), $completion);
    }
}
