package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.DBBlockType;

import java.util.concurrent.Callable;

/**
 * Inserts one block type in its own transaction and returns the long read from the statement to
 * the caller.
 */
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
        androidx.room.q_2 __db = dBBlockTypeDaoImpl.database;
        __db.beginTransaction();
        try {
            DBBlockTypeInsertAdapter __insertionAdapterOfDBBlockType = dBBlockTypeDaoImpl.insertAdapter;
            DBBlockType dBBlockType = this.blockType;
            w0.f_2 _stmt = __insertionAdapterOfDBBlockType.a();
            long _result;
            try {
                __insertionAdapterOfDBBlockType.d(_stmt, dBBlockType);
                _result = _stmt.k0();
            } finally {
                // Runs in finally, so the statement taken from the adapter is passed back even
                // when binding or executing throws.
                __insertionAdapterOfDBBlockType.c(_stmt);
            }
            // Reached only if the insert did not throw. Otherwise endTransaction runs without it,
            // and nothing is committed.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}
