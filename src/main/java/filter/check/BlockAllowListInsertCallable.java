/*
 * Inserts every entity in the list through the DAO's insert adapter inside one Room transaction
 * and returns Unit. The transaction begins before the statement is acquired and ends last, so the
 * whole list is stored together or not at all.
 */
package filter.check;

import androidx.room.RoomDatabase;

import com.obridex.androidservice.filter.DomainDao_Impl;
import com.obridex.androidservice.filter.DomainInsertAdapter;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class BlockAllowListInsertCallable implements Callable {
    public final DomainDao_Impl dao;
    public final List entities;

    @Override
    public final Object call() {
        DomainDao_Impl dao = this.dao;
        RoomDatabase roomDatabase = dao.database;
        roomDatabase.beginTransaction();
        try {
            DomainInsertAdapter insertAdapter = dao.insertAdapter;
            Iterable list = this.entities;
            // The statement from acquire() is reused for every entity and given back to release() in the inner
            // finally, ahead of endTransaction, even when an entity fails.
            androidx.sqlite.db.SupportSQLiteStatement statement = insertAdapter.acquire();
            try {
                for (Object entity : list) {
                    insertAdapter.bind(statement, entity);
                    statement.executeInsert();
                }
            } finally {
                insertAdapter.release(statement);
            }
            // This line runs only after every entity was inserted. If bind or executeInsert
            // throws, it is skipped, and endTransaction then rolls back the rows already inserted
            // from this list. An empty list commits an empty transaction.
            roomDatabase.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            roomDatabase.endTransaction();
        }
    }

    public BlockAllowListInsertCallable(DomainDao_Impl dao, List list) {
        this.dao = dao;
        this.entities = list;
    }
}
