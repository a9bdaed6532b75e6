package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.VersionData;

public final class VersionDataInsertAdapter extends androidx.room.h_2 {
    public VersionDataInsertAdapter(androidx.room.q_2 database) {
        super(database, 1);
    }

    @Override
    public final String b() {
        // Unlike the other inserts this one replaces on conflict, so writing an existing key
        // overwrites the stored version. An id of 0 becomes NULL.
        return "INSERT OR REPLACE INTO `version_data` (`id`,`fk_user_id`,`version`) VALUES (nullif(?, 0),?,?)";
    }

    @Override
    public final void d(w0.f_2 statement, Object obj) {
        VersionData versionData = (VersionData) obj;
        statement.E(versionData.getId(), 1);
        statement.E(versionData.getUserID(), 2);
        statement.E(versionData.getVersion(), 3);
    }
}
