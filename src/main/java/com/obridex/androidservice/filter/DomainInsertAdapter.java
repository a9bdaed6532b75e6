package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain;

/**
 * Binds a Domain to an INSERT OR IGNORE, so a row that hits a constraint is skipped instead of
 * failing.
 */
public final class DomainInsertAdapter extends androidx.room.h_2 {
    public DomainInsertAdapter(androidx.room.q_2 database) {
        super(database, 1);
    }

    @Override
    public final String b() {
        // nullif(?, 0) turns an id of 0 into NULL, so a Domain built with id 0 is not stored with
        // id 0.
        return "INSERT OR IGNORE INTO `domain` (`id`,`name`,`fk_user_id`,`fk_block_type_id`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public final void d(w0.f_2 statement, Object obj) {
        Domain domain = (Domain) obj;
        statement.E(domain.getId(), 1);
        if (domain.getName() == null) {
            statement.y(2);
        } else {
            statement.d0(domain.getName(), 2);
        }
        statement.E(domain.getUserID(), 3);
        t8.j_2.e("status", domain.getBlockType());
        // Only the block type's raw value is stored.
        statement.E(domain.getBlockType().getRawValue(), 4);
    }
}
