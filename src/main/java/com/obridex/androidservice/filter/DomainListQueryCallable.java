/*
 * Runs one prepared domain query and turns every result row into a Domain. It reads columns by
 * position rather than by name, so the SQL must select id, name, user id and block type id in that
 * order. Unknown block type ids become Neutral instead of failing.
 */
package com.obridex.androidservice.filter;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.obridex.androidservice.filter.BlockAllowListRepository.BlockType;
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DomainListQueryCallable implements Callable<List<Domain>> {
    public final DomainDao_Impl dao;
    public final RoomSQLiteQuery statement;

    public DomainListQueryCallable(DomainDao_Impl domainDao_Impl, RoomSQLiteQuery statement) {
        this.dao = domainDao_Impl;
        this.statement = statement;
    }

    @Override
    public final List<Domain> call() {
        BlockType blockType;
        String name;
        Cursor cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            int count = cursor.getCount();
            // The list is sized from the row count; an empty result yields an empty list, never
            // null.
            ArrayList<Domain> arrayList = new ArrayList<>(count);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                boolean isNull = cursor.isNull(1);
                if (isNull) {
                    name = null;
                } else {
                    name = cursor.getString(1);
                }
                long userId = cursor.getLong(2);
                int blockTypeId = cursor.getInt(3);
                BlockType mappedBlockType = BlockType.map.get(blockTypeId);
                // Unknown raw values fall back to Neutral
                if (mappedBlockType == null) {
                    blockType = BlockType.Neutral;
                } else {
                    blockType = mappedBlockType;
                }
                arrayList.add(new Domain(id, name, userId, blockType));
            }
            // Cursor and statement are released on both the success and the failure path. The
            // statement goes back to Room's pool, so each instance serves a single call.
            cursor.close();
            statement.release();
            return arrayList;
        } catch (Throwable th) {
            cursor.close();
            statement.release();
            throw th;
        }
    }
}
