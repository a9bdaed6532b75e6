package com.obridex.androidservice.filter;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.x_2;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.User;

import java.util.concurrent.Callable;

/**
 * Reads users by name and inserts users, each call run on this database.
 */
public final class UserDao_Impl implements BlockAllowDatabaseWrapper.UserDao {
    public final androidx.room.q_2 database;
    public final UserInsertAdapter insertAdapter;

    public UserDao_Impl(final androidx.room.q_2 database) {
        this.database = database;
        this.insertAdapter = new UserInsertAdapter(database);
    }

    @Override
    public final Object getUserByUsername(final String username,
            l8.d<? super User> $completion) {
        // The result is null when no user has this name.
        final x_2 _statement = x_2.c("SELECT * FROM user WHERE username = ?;", 1);
        if (username == null) {
            _statement.y(1);
        } else {
            _statement.d0(username, 1);
        }
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return d5.a_2.r(this.database, _cancellationSignal, new Callable<User>() {
            @Override
            public User call() {
                // Cursor and statement are closed in finally, so both are released even if reading
                // a column throws.
                final Cursor _cursor = d5.a_2.I(database, _statement);
                try {
                    final int _cursorIndexOfId = d5.a_2.w(_cursor, "id");
                    final int _cursorIndexOfUsername = d5.a_2.w(_cursor, "username");
                    final User _result;
                    // Only the first row is used. If several rows share the username, the rest are
                    // ignored.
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
                    _statement.o();
                }
            }
        }, $completion);
    }

    @Override
    public final Object insertUser(final User user, l8.d<? super Long> $completion) {
        return d5.a_2.s(this.database, new Callable<Long>() {
            @Override
            public Long call() {
                // The insert gets its own transaction. It is marked successful only after the
                // statement ran, so a throw commits nothing.
                database.beginTransaction();
                try {
                    final w0.f_2 _stmt = insertAdapter.a();
                    final long _result;
                    try {
                        insertAdapter.d(_stmt, user);
                        _result = _stmt.k0();
                    } finally {
                        insertAdapter.c(_stmt);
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
