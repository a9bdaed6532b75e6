/*
 * Room adapter that inserts domain rows and silently skips any row that conflicts with an existing
 * key or constraint.
 */
package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain;

public final class DomainInsertAdapter extends androidx.room.EntityInsertionAdapter {
    public DomainInsertAdapter(androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns a new rowid. A nonzero id such as 7
        // is inserted as given, or ignored if 7 already exists.
        return "INSERT OR IGNORE INTO `domain` (`id`,`name`,`fk_user_id`,`fk_block_type_id`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object obj) {
        Domain domain = (Domain) obj;
        statement.bindLong(1, domain.getId());
        if (domain.getName() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, domain.getName());
        }
        statement.bindLong(3, domain.getUserID());
        // The block type must not be null; it is stored as its raw integer.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(domain.getBlockType(), "status");
        statement.bindLong(4, domain.getBlockType().getRawValue());
    }
}
