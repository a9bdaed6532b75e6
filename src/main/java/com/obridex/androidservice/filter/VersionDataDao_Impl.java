package com.obridex.androidservice.filter;

import android.os.CancellationSignal;

import androidx.room.x_2;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.VersionData;

import filter.check.QueryFirstIntCallable;

public final class VersionDataDao_Impl implements BlockAllowDatabaseWrapper.VersionDataDao {
    public final androidx.room.q_2 database;
    public final VersionDataInsertAdapter insertAdapter;

    public VersionDataDao_Impl(final androidx.room.q_2 database) {
        this.database = database;
        this.insertAdapter = new VersionDataInsertAdapter(database);
    }

    @Override
    public final Object insertVersionData(final VersionData versionData, l8.d $completion) {
        return d5.a_2.s(this.database, new VersionDataInsertCallable(this, versionData), $completion);
    }

    @Override
    public final Object getVersion2(final long userId, l8.d $completion) {
        // IFNULL makes a user with no version_data row yield 0 instead of no row. If there are
        // several rows, SQLite's scalar subquery takes the first.
        final x_2 _statement = x_2.c("\n                SELECT IFNULL(\n                    (SELECT version FROM version_data WHERE fk_user_id = ?), 0) AS version;\n            ", 1);
        _statement.E(userId, 1);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return d5.a_2.r(this.database, _cancellationSignal, new QueryFirstIntCallable(this, _statement), $completion);
    }
}
