package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain;

/**
 * Matches on id alone. The other Domain fields play no part in which row is deleted.
 */
public final class DomainDeleteAdapter extends androidx.room.h_2 {
    public DomainDeleteAdapter(androidx.room.q_2 database) {
        super(database, 0);
    }

    @Override
    public final String b() {
        return "DELETE FROM `domain` WHERE `id` = ?";
    }

    @Override
    public final void d(w0.f_2 statement, Object obj) {
        statement.E(((Domain) obj).getId(), 1);
    }
}
