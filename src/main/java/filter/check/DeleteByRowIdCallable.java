package filter.check;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import com.obridex.androidservice.filter.DomainDao_Impl;

import java.util.concurrent.Callable;

public final class DeleteByRowIdCallable implements Callable {
    public final DomainDao_Impl dao;
    public final long rowId;

    @Override
    public final Object call() {
        DomainDao_Impl dao = this.dao;
        SharedSQLiteStatement deleteByUserQuery = dao.deleteByUserQuery;
        w0.f_2 statementLocked = deleteByUserQuery.a();
        // rowId is set on the statement, with index 1, before the transaction opens.
        statementLocked.E(this.rowId, 1);
        RoomDatabase roomDatabase = dao.database;
        roomDatabase.beginTransaction();
        try {
            statementLocked.u();
            roomDatabase.setTransactionSuccessful();
            return h8.g_2.a;
        } finally {
            roomDatabase.endTransaction();
            // Runs even when the delete throws. The statement goes back to c() only after the
            // transaction has ended.
            deleteByUserQuery.c(statementLocked);
        }
    }

    public DeleteByRowIdCallable(DomainDao_Impl dao, long rowId) {
        this.dao = dao;
        this.rowId = rowId;
    }
}
