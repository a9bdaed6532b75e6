/*
 * Room adapter that inserts a user row, skipping it when it conflicts with an existing key or
 * constraint.
 */
package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.User;

public final class UserInsertAdapter extends androidx.room.EntityInsertionAdapter {
    public UserInsertAdapter(androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns the id; any other id is used as
        // given.
        return "INSERT OR IGNORE INTO `user` (`id`,`username`) VALUES (nullif(?, 0),?)";
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object obj) {
        User user = (User) obj;
        statement.bindLong(1, user.getId());
        if (user.getUsername() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, user.getUsername());
        }
    }
}
