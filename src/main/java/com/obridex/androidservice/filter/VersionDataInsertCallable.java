package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.VersionData;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Writes one VersionData through the adapter's insert inside a transaction and returns Unit.INSTANCE. It
 * commits only if that write does not throw.
 */
public final class VersionDataInsertCallable implements Callable {
    public final VersionDataDao_Impl dao;
    public final VersionData versionData;

    public VersionDataInsertCallable(VersionDataDao_Impl versionDataDao_Impl, VersionData versionData) {
        this.dao = versionDataDao_Impl;
        this.versionData = versionData;
    }

    @Override
    public final Object call() {
        VersionDataDao_Impl versionDataDao_Impl = this.dao;
        androidx.room.RoomDatabase database = versionDataDao_Impl.database;
        database.beginTransaction();
        try {
            versionDataDao_Impl.insertAdapter.insert(this.versionData);
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            database.endTransaction();
        }
    }
}
