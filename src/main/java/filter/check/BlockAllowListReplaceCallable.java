/*
 * Deletes every entity in the list through the DAO's delete adapter inside one Room transaction
 * and returns Unit, so the list is removed as a whole or not at all. Each entity is bound to the
 * one shared statement and run with executeUpdateDelete, whose row count goes unused.
 */
package filter.check;

import androidx.room.RoomDatabase;

import com.obridex.androidservice.filter.DomainDao_Impl;
import com.obridex.androidservice.filter.DomainDeleteAdapter;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class BlockAllowListReplaceCallable implements Callable {
    public final DomainDao_Impl dao;
    public final List entities;

    @Override
    public final Object call() {
        DomainDao_Impl dao = this.dao;
        RoomDatabase roomDatabase = dao.database;
        roomDatabase.beginTransaction();
        try {
            DomainDeleteAdapter deleteAdapter = dao.deleteAdapter;
            Iterable list = this.entities;
            // The statement from acquire() is reused for every entity and given back to release() in the inner
            // finally, ahead of endTransaction, even when an entity fails.
            androidx.sqlite.db.SupportSQLiteStatement statement = deleteAdapter.acquire();
            try {
                for (Object entity : list) {
                    deleteAdapter.bind(statement, entity);
                    statement.executeUpdateDelete();
                }
            } finally {
                deleteAdapter.release(statement);
            }
            // This line runs only when every delete ran. A throw on any entity skips it, so
            // endTransaction rolls back the earlier deletes. An empty list commits an empty
            // transaction.
            roomDatabase.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            roomDatabase.endTransaction();
        }
    }

    public BlockAllowListReplaceCallable(DomainDao_Impl dao, List list) {
        this.dao = dao;
        this.entities = list;
    }
}
