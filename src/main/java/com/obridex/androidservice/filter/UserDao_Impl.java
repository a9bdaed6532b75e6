/*
 * Room data access for user rows. findByUsername binds the name into a pooled query and runs it
 * outside a transaction, mapping the first matching row to a User or to null. insert runs inside a
 * transaction and writes one User through the insertion adapter built once in the constructor,
 * returning its rowid. Both return through CoroutinesRoom.execute, which suspends the calling
 * coroutine.
 */
package com.obridex.androidservice.filter;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.User;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class UserDao_Impl implements BlockAllowDatabaseWrapper.UserDao {
    public final androidx.room.RoomDatabase database;
    public final UserInsertAdapter insertAdapter;

    public UserDao_Impl(final androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new UserInsertAdapter(database);
    }

    @Override
    public final Object findByUsername(final String username,
            Continuation<? super User> $completion) {
        // A null username binds SQL NULL, which = never matches, so the lookup then returns null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE username = ?;", 1);
        if (username == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, username);
        }
        // Cancelling the calling coroutine signals the query to stop.
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<User>() {
            @Override
            public User call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Columns are found by name, so SELECT * can list them in any order; a missing
                    // column throws.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
                    final User _result;
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpUsername;
                        if (_cursor.isNull(_cursorIndexOfUsername)) {
                            _tmpUsername = null;
                        } else {
                            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                        }
                        _result = new User(_tmpId, _tmpUsername);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public final Object insert(final User user, Continuation<? super Long> $completion) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override
            public Long call() {
                // Begins an explicit transaction. Success is marked only after the insert, so an
                // exception rolls it back at endTransaction.
                database.beginTransaction();
                try {
                    final androidx.sqlite.db.SupportSQLiteStatement _stmt = insertAdapter.acquire();
                    final long _result;
                    try {
                        insertAdapter.bind(_stmt, user);
                        // Returns the new rowid. Under INSERT OR IGNORE a conflicting user is
                        // skipped, and Android's executeInsert then returns -1.
                        _result = _stmt.executeInsert();
                    } finally {
                        insertAdapter.release(_stmt);
                    }
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }
}
