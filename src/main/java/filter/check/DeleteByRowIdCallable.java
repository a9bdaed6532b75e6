/*
 * Deletes by one row id through the DAO's shared delete statement inside a Room transaction and
 * returns Unit.
 */
package filter.check;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import com.obridex.androidservice.filter.DomainDao_Impl;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteByRowIdCallable implements Callable {
    public final DomainDao_Impl dao;
    public final long rowId;

    @Override
    public final Object call() {
        DomainDao_Impl dao = this.dao;
        SharedSQLiteStatement deleteByUserQuery = dao.deleteByUserQuery;
        androidx.sqlite.db.SupportSQLiteStatement statement = deleteByUserQuery.acquire();
        // The row id fills the statement's first placeholder. It is bound before beginTransaction,
        // and executeUpdateDelete below runs with this value.
        statement.bindLong(1, this.rowId);
        RoomDatabase roomDatabase = dao.database;
        roomDatabase.beginTransaction();
        try {
            statement.executeUpdateDelete();
            // If the delete throws, this line is skipped, so endTransaction rolls the transaction
            // back instead of committing it.
            roomDatabase.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            roomDatabase.endTransaction();
            // Runs even when the delete throws. The statement goes back to release() only after the
            // transaction has ended.
            deleteByUserQuery.release(statement);
        }
    }

    public DeleteByRowIdCallable(DomainDao_Impl dao, long rowId) {
        this.dao = dao;
        this.rowId = rowId;
    }
}
