/*
 * Inserts one DBBlockType through the DAO's insertion adapter inside a transaction on the DAO's
 * database. It returns the value executeInsert gives, which the caller receives as a Long.
 */
package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.DBBlockType;

import java.util.concurrent.Callable;

public final class InsertBlockTypeCallable implements Callable<Long> {
    public final DBBlockTypeDaoImpl dao;
    public final DBBlockType blockType;

    public InsertBlockTypeCallable(DBBlockTypeDaoImpl dBBlockTypeDaoImpl, DBBlockType dBBlockType) {
        this.dao = dBBlockTypeDaoImpl;
        this.blockType = dBBlockType;
    }

    @Override
    public final Long call() {
        DBBlockTypeDaoImpl dBBlockTypeDaoImpl = this.dao;
        androidx.room.RoomDatabase __db = dBBlockTypeDaoImpl.__db;
        __db.beginTransaction();
        try {
            DBBlockTypeDaoImpl.InsertAdapter __insertionAdapterOfDBBlockType = dBBlockTypeDaoImpl.__insertionAdapterOfDBBlockType;
            DBBlockType dBBlockType = this.blockType;
            androidx.sqlite.db.SupportSQLiteStatement _stmt = __insertionAdapterOfDBBlockType.acquire();
            long _result;
            try {
                __insertionAdapterOfDBBlockType.bind(_stmt, dBBlockType);
                // executeInsert returns the new rowid, or -1 when no row was inserted.
                _result = _stmt.executeInsert();
            } finally {
                // Released in the finally block so the adapter gets its statement back even if
                // binding or the insert throws.
                __insertionAdapterOfDBBlockType.release(_stmt);
            }
            // Reached only when the insert did not throw; otherwise endTransaction rolls the
            // transaction back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}
