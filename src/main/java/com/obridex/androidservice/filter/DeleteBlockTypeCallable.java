/*
 * Runs as a Callable on the DAO's database: it opens a transaction, borrows the update adapter's
 * compiled statement, binds the one DBBlockType, executes it, and gives the statement back before
 * marking success. Any exception skips the success mark, so endTransaction rolls the work back.
 */
package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.DBBlockType;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Runs the update adapter's statement for one block type in a single transaction, and returns
 * Unit.INSTANCE rather than a count.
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
        androidx.room.RoomDatabase database = dBBlockTypeDaoImpl.__db;
        database.beginTransaction();
        try {
            DBBlockTypeDaoImpl.UpdateAdapter adapter = dBBlockTypeDaoImpl.__updateAdapterOfDBBlockType;
            DBBlockType dBBlockType = this.blockType;
            // The statement is released in the finally block so it goes back to the adapter even
            // when binding or execution throws.
            androidx.sqlite.db.SupportSQLiteStatement statement = adapter.acquire();
            try {
                adapter.bind(statement, dBBlockType);
                // The count of affected rows is discarded.
                statement.executeUpdateDelete();
            } finally {
                adapter.release(statement);
            }
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            database.endTransaction();
        }
    }
}
