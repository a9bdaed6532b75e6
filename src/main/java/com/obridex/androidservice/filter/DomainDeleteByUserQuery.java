/*
 * Reusable Room statement that deletes every domain row whose fk_user_id equals its one bound
 * argument.
 */
package com.obridex.androidservice.filter;

import androidx.room.SharedSQLiteStatement;

public final class DomainDeleteByUserQuery extends SharedSQLiteStatement {
    public DomainDeleteByUserQuery(androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM domain WHERE fk_user_id = ?;";
    }
}
