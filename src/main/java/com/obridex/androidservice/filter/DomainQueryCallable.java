package com.obridex.androidservice.filter;

import android.database.Cursor;

import androidx.room.x_2;

import com.obridex.androidservice.filter.BlockAllow.BlockType;
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain;

import java.util.concurrent.Callable;

/**
 * Returns the first matching Domain, or null when the query yields no row.
 */
public final class DomainQueryCallable implements Callable<Domain> {
    public final DomainDao_Impl dao;
    public final x_2 statement;

    public DomainQueryCallable(DomainDao_Impl domainDao_Impl, x_2 statement) {
        this.dao = domainDao_Impl;
        this.statement = statement;
    }

    @Override
    public final Domain call() {
        BlockType blockType;
        Domain domainInstance;
        androidx.room.q_2 database = this.dao.database;
        x_2 statement = this.statement;
        Cursor cursor = d5.a_2.I(database, statement);
        try {
            // Positions are looked up by name because the query uses SELECT *, whose column order
            // follows the table definition.
            int idIndex = d5.a_2.w(cursor, "id");
            int nameIndex = d5.a_2.w(cursor, "name");
            int userIdIndex = d5.a_2.w(cursor, "fk_user_id");
            int blockTypeIdIndex = d5.a_2.w(cursor, "fk_block_type_id");
            // Only the first row is read, and any further matches are ignored.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idIndex);
                String name = null;
                if (!cursor.isNull(nameIndex)) {
                    name = cursor.getString(nameIndex);
                }
                long userId = cursor.getLong(userIdIndex);
                int blockTypeId = cursor.getInt(blockTypeIdIndex);
                BlockType mappedBlockType = (BlockType) BlockType.access$getMap$cp().get(blockTypeId);
                // Unknown raw values fall back to Neutral
                if (mappedBlockType == null) {
                    blockType = BlockType.Neutral;
                } else {
                    blockType = mappedBlockType;
                }
                domainInstance = new Domain(id, name, userId, blockType);
            } else {
                domainInstance = null;
            }
            // Cursor and statement are closed on both paths, and the caught throwable is rethrown
            // afterwards.
            cursor.close();
            statement.o();
            return domainInstance;
        } catch (Throwable th) {
            cursor.close();
            statement.o();
            throw th;
        }
    }
}
