package com.obridex.androidservice.filter;

import android.os.CancellationSignal;

import androidx.room.x_2;

import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain;

import java.util.List;

import filter.check.ApiListToDbDeleteListContinuation;
import check.DomainDeleteByUserIdCallable;
import check.DomainDeleteCallable;
import check.DomainInsertCallable;
import filter.check.GetBlockTypeForDomainContinuation;

/**
 * Writes hand their callable to d5.a_2.s on this database. Reads build a bound statement and run
 * it through d5.a_2.r with a fresh CancellationSignal.
 */
public final class DomainDao_Impl implements BlockAllowDatabaseWrapper.DomainDao {
    public final androidx.room.q_2 database;
    public final DomainInsertAdapter insertAdapter;
    public final DomainDeleteAdapter deleteAdapter;
    public final DomainDeleteByUserQuery deleteByUserQuery;

    public DomainDao_Impl(final androidx.room.q_2 database) {
        this.database = database;
        this.insertAdapter = new DomainInsertAdapter(database);
        this.deleteAdapter = new DomainDeleteAdapter(database);
        this.deleteByUserQuery = new DomainDeleteByUserQuery(database);
    }

    @Override
    public final Object insertDomains(final List<Domain> domains, l8.d $completion) {
        return d5.a_2.s(this.database, new DomainInsertCallable(this, domains), $completion);
    }

    @Override
    public final Object deleteDomains(final List<Domain> domains, l8.d $completion) {
        return d5.a_2.s(this.database, new DomainDeleteCallable(this, domains),
                $completion);
    }

    @Override
    public final Object deleteDomainsForUser(final long userID, l8.d $completion) {
        return d5.a_2.s(this.database, new DomainDeleteByUserIdCallable(this, userID),
                $completion);
    }

    @Override
    public final Object findDomain(final String name, final long userID,
            final int blockTypeID, GetBlockTypeForDomainContinuation $completion) {
        // Placeholders are 1-based, in the order name, userID, blockTypeID, and the count 3 must
        // match them.
        final x_2 _statement = x_2.c("\n                SELECT * FROM domain\n                WHERE domain.name = ?\n                    AND domain.fk_user_id = ?\n                    AND domain.fk_block_type_id = ?;\n            ", 3);
        if (name == null) {
            _statement.y(1);
        } else {
            _statement.d0(name, 1);
        }
        _statement.E(userID, 2);
        _statement.E(blockTypeID, 3);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return d5.a_2.r(this.database, _cancellationSignal, new DomainQueryCallable(this, _statement), $completion);
    }

    @Override
    public final Object findDomainsByNames(final List<String> names, final String username,
            ApiListToDbDeleteListContinuation $completion) {
        StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("                SELECT domain.id, domain.name, fk_user_id, fk_block_type_id\n");
        _stringBuilder.append("                FROM domain\n");
        _stringBuilder.append("                INNER JOIN block_type ON block_type.enum_id = domain.fk_block_type_id\n");
        _stringBuilder.append("                INNER JOIN user ON user.id = domain.fk_user_id\n");
        // Rows of the named user and rows of the shared 'ObriDexGlobalBlockAllowListUser' are
        // both returned.
        _stringBuilder.append("                WHERE (user.username = ? OR user.username = 'ObriDexGlobalBlockAllowListUser')\n");
        // Stored names are lowercased but the given names are not, so callers must pass lowercase
        // names for a match.
        _stringBuilder.append("                    AND LOWER(domain.name) in (");
        // An empty list produces "IN ()". SQLite accepts this and it matches no row.
        final int _inputSize = names.size();
        // One placeholder per name, comma separated
        for (int i = 0; i < _inputSize; i++) {
            _stringBuilder.append("?");
            if (i < _inputSize - 1) {
                _stringBuilder.append(",");
            }
        }
        _stringBuilder.append(");");
        final String _sql = _stringBuilder.toString();
        // One slot for username plus one per name. For example, three names give four arguments:
        // username at 1, names at 2 to 4.
        final x_2 _statement = x_2.c(_sql, _inputSize + 1);
        int _argIndex = 1;
        if (username == null) {
            _statement.y(_argIndex);
        } else {
            _statement.d0(username, _argIndex);
        }
        // Names start at 2 because slot 1 holds the username.
        _argIndex = 2;
        for (String _item : names) {
            if (_item == null) {
                _statement.y(_argIndex);
            } else {
                _statement.d0(_item, _argIndex);
            }
            _argIndex++;
        }
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return d5.a_2.r(this.database, _cancellationSignal, new DomainListQueryCallable(this, _statement), $completion);
    }
}
