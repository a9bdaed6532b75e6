package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.User;

public final class UserInsertAdapter extends androidx.room.h_2 {
    public UserInsertAdapter(androidx.room.q_2 database) {
        super(database, 1);
    }

    @Override
    public final String b() {
        // On a conflict the existing row is kept and this one dropped. An id of 0 becomes NULL
        // rather than being stored.
        return "INSERT OR IGNORE INTO `user` (`id`,`username`) VALUES (nullif(?, 0),?)";
    }

    @Override
    public final void d(w0.f_2 statement, Object obj) {
        User user = (User) obj;
        statement.E(user.getId(), 1);
        if (user.getUsername() == null) {
            statement.y(2);
        } else {
            statement.d0(user.getUsername(), 2);
        }
    }
}
