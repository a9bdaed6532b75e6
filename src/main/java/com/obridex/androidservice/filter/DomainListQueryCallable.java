package com.obridex.androidservice.filter;

import android.database.Cursor;

import androidx.room.x_2;

import com.obridex.androidservice.filter.BlockAllow.BlockType;
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Turns the rows of findDomainsByNames into Domain objects. It returns an empty list when nothing
 * matches.
 */
public final class DomainListQueryCallable implements Callable<List<Domain>> {
    public final DomainDao_Impl dao;
    public final x_2 statement;

    public DomainListQueryCallable(DomainDao_Impl domainDao_Impl, x_2 statement) {
        this.dao = domainDao_Impl;
        this.statement = statement;
    }

    @Override
    public final List<Domain> call() {
        BlockType blockType;
        String name;
        androidx.room.q_2 database = this.dao.database;
        x_2 statement = this.statement;
        Cursor cursor = d5.a_2.I(database, statement);
        try {
            int count = cursor.getCount();
            ArrayList<Domain> arrayList = new ArrayList<>(count);
            while (cursor.moveToNext()) {
                // Columns are read by position, so they must follow the SELECT order in
                // findDomainsByNames: id, name, fk_user_id, fk_block_type_id.
                long id = cursor.getLong(0);
                boolean isNull = cursor.isNull(1);
                if (isNull) {
                    name = null;
                } else {
                    name = cursor.getString(1);
                }
                long userId = cursor.getLong(2);
                int blockTypeId = cursor.getInt(3);
                BlockType mappedBlockType = (BlockType) BlockType.access$getMap$cp().get(blockTypeId);
                // Unknown raw values fall back to Neutral
                if (mappedBlockType == null) {
                    blockType = BlockType.Neutral;
                } else {
                    blockType = mappedBlockType;
                }
                arrayList.add(new Domain(id, name, userId, blockType));
            }
            // Cursor and statement are closed on both the normal and the exception path; the
            // exception is then rethrown.
            cursor.close();
            statement.o();
            return arrayList;
        } catch (Throwable th) {
            cursor.close();
            statement.o();
            throw th;
        }
    }
}
