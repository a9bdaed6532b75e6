/*
 * Room data access for domain rows. The constructor builds the insert, delete-by-id and
 * delete-by-user statements once against the given database, and the write callables reach them
 * through this object. The two reads acquire a pooled RoomSQLiteQuery and bind its arguments here,
 * then leave closing the cursor and releasing the statement to the callable that runs it.
 * findDomainsForNames builds its SQL on each call to fit the size of the list.
 */
package com.obridex.androidservice.filter;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain;

import java.util.List;

import filter.check.BlockAllowListInsertCallable;
import filter.check.BlockAllowListReplaceCallable;
import filter.check.DeleteByRowIdCallable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Writes hand their callable to CoroutinesRoom.execute in a transaction on this database. Reads
 * build a bound statement and run it through CoroutinesRoom.execute with a fresh CancellationSignal.
 */
public final class DomainDao_Impl implements BlockAllowDatabaseWrapper.DomainDao {
    public final androidx.room.RoomDatabase database;
    public final DomainInsertAdapter insertAdapter;
    public final DomainDeleteAdapter deleteAdapter;
    public final DomainDeleteByUserQuery deleteByUserQuery;

    public DomainDao_Impl(final androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new DomainInsertAdapter(database);
        this.deleteAdapter = new DomainDeleteAdapter(database);
        this.deleteByUserQuery = new DomainDeleteByUserQuery(database);
    }

    @Override
    public final Object insertAll(final List<Domain> domains, Continuation<? super Unit> $completion) {
        // The true flag runs the callable inside a transaction, so an exception from the callable
        // rolls back every row it wrote.
        return CoroutinesRoom.execute(this.database, true, new BlockAllowListInsertCallable(this, domains), $completion);
    }

    @Override
    public final Object deleteDomains(final List<Domain> domains, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.database, true, new BlockAllowListReplaceCallable(this, domains),
                $completion);
    }

    @Override
    public final Object deleteAllForUser(final long userID, Continuation $completion) {
        return CoroutinesRoom.execute(this.database, true, new DeleteByRowIdCallable(this, userID),
                $completion);
    }

    @Override
    public final Object getDomain(final String name, final long userID,
            final int blockTypeID, Continuation $completion) {
        // Arguments bind in the order name, userID, blockTypeID. A null name binds SQL NULL, and
        // since = never matches NULL, the query then finds no row and the result is null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n                SELECT * FROM domain\n                WHERE domain.name = ?\n                    AND domain.fk_user_id = ?\n                    AND domain.fk_block_type_id = ?;\n            ", 3);
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        _statement.bindLong(2, userID);
        _statement.bindLong(3, blockTypeID);
        // The read runs outside a transaction; the signal lets cancelling the coroutine cancel the
        // query.
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new DomainQueryCallable(this, _statement), $completion);
    }

    @Override
    public final Object findDomainsForNames(final List<String> names, final String username,
            Continuation<? super List<Domain>> $completion) {
        StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("                SELECT domain.id, domain.name, fk_user_id, fk_block_type_id\n");
        _stringBuilder.append("                FROM domain\n");
        _stringBuilder.append("                INNER JOIN block_type ON block_type.enum_id = domain.fk_block_type_id\n");
        _stringBuilder.append("                INNER JOIN user ON user.id = domain.fk_user_id\n");
        // Rows of the named user and rows of the shared 'ObriDexGlobalBlockAllowListUser' are
        // both returned.
        _stringBuilder.append("                WHERE (user.username = ? OR user.username = 'ObriDexGlobalBlockAllowListUser')\n");
        // Only the stored name is lowercased and the bound names are compared as given, so passing
        // "Example.com" will not match a stored "example.com".
        _stringBuilder.append("                    AND LOWER(domain.name) in (");
        final int _inputSize = names.size();
        // One placeholder per name, comma separated
        for (int i = 0; i < _inputSize; i++) {
            _stringBuilder.append("?");
            if (i < _inputSize - 1) {
                _stringBuilder.append(",");
            }
        }
        _stringBuilder.append(");");
        final String _sql = _stringBuilder.toString();
        // The arguments are the names plus the username. For three names the list reads (?,?,?)
        // and four arguments are bound, with the username at 1 and the names at 2 to 4. With an
        // empty list no placeholders are added and only the username is bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 1);
        int _argIndex = 1;
        if (username == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, username);
        }
        _argIndex = 2;
        for (String _item : names) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        // The SELECT lists id, name, fk_user_id and fk_block_type_id in that order because
        // DomainListQueryCallable reads columns by position 0 to 3; reordering them would misread
        // rows.
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new DomainListQueryCallable(this, _statement), $completion);
    }
}
