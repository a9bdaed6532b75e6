/*
 * Room adapter that deletes one domain row by primary key. Only the entity's id is bound, so its
 * other fields do not affect which row is removed.
 */
package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain;

public final class DomainDeleteAdapter extends androidx.room.EntityDeletionOrUpdateAdapter {
    public DomainDeleteAdapter(androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `domain` WHERE `id` = ?";
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object obj) {
        statement.bindLong(1, ((Domain) obj).getId());
    }
}
