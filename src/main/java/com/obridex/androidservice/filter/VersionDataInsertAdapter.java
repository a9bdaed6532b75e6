/*
 * Room adapter that writes a user's version row with INSERT OR REPLACE. A row that conflicts on a
 * key or unique constraint is deleted and replaced rather than skipped.
 */
package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.VersionData;

public final class VersionDataInsertAdapter extends androidx.room.EntityInsertionAdapter {
    public VersionDataInsertAdapter(androidx.room.RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // nullif makes an id of 0 NULL, so SQLite then picks the id.
        return "INSERT OR REPLACE INTO `version_data` (`id`,`fk_user_id`,`version`) VALUES (nullif(?, 0),?,?)";
    }

    @Override
    public final void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object obj) {
        VersionData versionData = (VersionData) obj;
        statement.bindLong(1, versionData.getId());
        statement.bindLong(2, versionData.getUserID());
        statement.bindLong(3, versionData.getVersion());
    }
}
