package com.obridex.androidservice.filter;

import androidx.room.z_2;

public final class DomainDeleteByUserQuery extends z_2 {
    public DomainDeleteByUserQuery(androidx.room.q_2 database) {
        super(database);
    }

    @Override
    public final String b() {
        // Removes every domain row of one user; the only placeholder is that user's id.
        return "DELETE FROM domain WHERE fk_user_id = ?;";
    }
}
