/*
 * Runs one prepared domain query and maps only its first row to a Domain, returning null when no
 * row matches. Columns are found by name, so the query works with SELECT * in any column order.
 * Stored block type ids missing from the enum map become Neutral.
 */
package com.obridex.androidservice.filter;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

import com.obridex.androidservice.filter.BlockAllowListRepository.BlockType;
import com.obridex.androidservice.filter.BlockAllowDatabaseWrapper.Domain;

import java.util.concurrent.Callable;

public final class DomainQueryCallable implements Callable<Domain> {
    public final DomainDao_Impl dao;
    public final RoomSQLiteQuery statement;

    public DomainQueryCallable(DomainDao_Impl domainDao_Impl, RoomSQLiteQuery statement) {
        this.dao = domainDao_Impl;
        this.statement = statement;
    }

    @Override
    public final Domain call() {
        BlockType blockType;
        Domain domainInstance;
        Cursor cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            // Column lookups happen before the cursor moves, so a result missing any of the four
            // columns throws even when it has no rows.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fk_user_id");
            int blockTypeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fk_block_type_id");
            // Rows after the first are ignored.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(idIndex);
                String name = null;
                if (!cursor.isNull(nameIndex)) {
                    name = cursor.getString(nameIndex);
                }
                long userId = cursor.getLong(userIdIndex);
                int blockTypeId = cursor.getInt(blockTypeIdIndex);
                BlockType mappedBlockType = BlockType.map.get(blockTypeId);
                // Unknown raw values fall back to Neutral
                if (mappedBlockType == null) {
                    blockType = BlockType.Neutral;
                } else {
                    blockType = mappedBlockType;
                }
                domainInstance = new Domain(id, name, userId, blockType);
            } else {
                // Null is the "not found" answer, for example when getDomain was given a null
                // name.
                domainInstance = null;
            }
            // Cursor and statement are released on both paths; the statement returns to Room's
            // pool, so each instance is used once.
            cursor.close();
            statement.release();
            return domainInstance;
        } catch (Throwable th) {
            cursor.close();
            statement.release();
            throw th;
        }
    }
}
