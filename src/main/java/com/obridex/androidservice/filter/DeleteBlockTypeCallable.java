package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.DBBlockType;

import java.util.concurrent.Callable;

/**
 * Runs the update adapter's statement for one block type in a single transaction, and returns
 * h8.g_2.a rather than a count.
 */
public final class DeleteBlockTypeCallable implements Callable {
    public final DBBlockTypeDaoImpl dao;
    public final DBBlockType blockType;

    public DeleteBlockTypeCallable(DBBlockTypeDaoImpl dBBlockTypeDaoImpl, DBBlockType dBBlockType) {
        this.dao = dBBlockTypeDaoImpl;
        this.blockType = dBBlockType;
    }

    @Override
    public final Object call() {
        DBBlockTypeDaoImpl dBBlockTypeDaoImpl = this.dao;
        androidx.room.q_2 database = dBBlockTypeDaoImpl.database;
        database.beginTransaction();
        try {
            DBBlockTypeUpdateAdapter adapter = dBBlockTypeDaoImpl.updateAdapter;
            DBBlockType dBBlockType = this.blockType;
            w0.f_2 statement = adapter.a();
            try {
                adapter.d(statement, dBBlockType);
                statement.u();
            } finally {
                adapter.c(statement);
            }
            // Reached only after the statement ran without throwing. On a throw, endTransaction in
            // finally leaves the transaction uncommitted.
            database.setTransactionSuccessful();
            return h8.g_2.a;
        } finally {
            database.endTransaction();
        }
    }
}
