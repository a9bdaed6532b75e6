package filter.check;

import androidx.room.RoomDatabase;

import com.obridex.androidservice.filter.DomainDao_Impl;
import com.obridex.androidservice.filter.DomainDao_Impl.DomainDeleteAdapter;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Deletes every entity inside one transaction. If any delete throws, setTransactionSuccessful is
 * skipped and endTransaction discards the whole batch. An empty list still commits, changing
 * nothing.
 */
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
            // The statement from a() is reused for every entity and given back to c() in the inner
            // finally, ahead of endTransaction, even when an entity fails.
            w0.f_2 statementLocked = deleteAdapter.a();
            try {
                for (Object entity : list) {
                    deleteAdapter.d(statementLocked, entity);
                    statementLocked.u();
                }
            } finally {
                deleteAdapter.c(statementLocked);
            }
            roomDatabase.setTransactionSuccessful();
            return h8.g_2.a;
        } finally {
            roomDatabase.endTransaction();
        }
    }

    public BlockAllowListReplaceCallable(DomainDao_Impl dao, List list) {
        this.dao = dao;
        this.entities = list;
    }
}
