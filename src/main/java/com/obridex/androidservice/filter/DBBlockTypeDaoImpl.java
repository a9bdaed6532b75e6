/*
 * Implements the block-type DAO against the `block_type` table. `insert` and `update` hand a
 * callable to Room's coroutine executor inside a transaction. `upsert` runs the interface's
 * default upsert body inside one database transaction. The two adapters hold the SQL and the
 * binding of a `DBBlockType` into it, and both are built once per DAO from the same database.
 */
package com.obridex.androidservice.filter;

import androidx.room.CoroutinesRoom;

import androidx.room.EntityDeletionOrUpdateAdapter;

import androidx.room.EntityInsertionAdapter;

import androidx.room.RoomDatabase;

import androidx.room.RoomDatabaseKt;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

public final class DBBlockTypeDaoImpl implements BlockAllowDatabaseWrapper.DBBlockTypeDao {
    public final RoomDatabase __db;

    public final DBBlockTypeDaoImpl.InsertAdapter __insertionAdapterOfDBBlockType;

    public final DBBlockTypeDaoImpl.UpdateAdapter __updateAdapterOfDBBlockType;

    public DBBlockTypeDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Both adapters are bound to the same database, so statements they prepare run on its
        // connections.
        __insertionAdapterOfDBBlockType = new DBBlockTypeDaoImpl.InsertAdapter(__db);
        __updateAdapterOfDBBlockType = new DBBlockTypeDaoImpl.UpdateAdapter(__db);
    }

    @Override
    public final Object update(BlockAllowDatabaseWrapper.DBBlockType type,
                               Continuation continuation) {
        return CoroutinesRoom.execute(__db, true, new DeleteBlockTypeCallable(this, type), continuation);
    }

    @Override
    public final Object upsert(BlockAllowDatabaseWrapper.DBBlockType type,
                               Continuation continuation) {
        return RoomDatabaseKt.withTransaction(__db,
                (Function1<Continuation<? super Unit>, Object>) (__cont) -> BlockAllowDatabaseWrapper.DBBlockTypeDao.DefaultImpls.upsert(DBBlockTypeDaoImpl.this, type, __cont), continuation);
    }

    @Override
    public final Object insert(BlockAllowDatabaseWrapper.DBBlockType type,
                               Continuation continuation) {
        return CoroutinesRoom.execute(__db, true, new InsertBlockTypeCallable(this, type), continuation);
    }

    public static final class InsertAdapter extends EntityInsertionAdapter {
        @Override
        public final void bind(SupportSQLiteStatement statementObj, Object obj) {
            BlockAllowDatabaseWrapper.DBBlockType type = (BlockAllowDatabaseWrapper.DBBlockType) obj;
            statementObj.bindLong(1, (long) type.getEnumId());
            statementObj.bindLong(2, (long) type.getPrecedence());
        }

        public InsertAdapter(RoomDatabase db) {
            super(db);
        }

        @Override
        public final String createQuery() {
            // OR IGNORE silently skips a row that collides on `enum_id` or on the unique
            // `precedence`. With (1,10) stored, inserting (1,30) or (2,10) changes nothing.
            return "INSERT OR IGNORE INTO `block_type` (`enum_id`,`precedence`) VALUES (?,?)";
        }
    }

    public static final class UpdateAdapter extends EntityDeletionOrUpdateAdapter {
        @Override
        public final void bind(SupportSQLiteStatement statementObj, Object obj) {
            BlockAllowDatabaseWrapper.DBBlockType type = (BlockAllowDatabaseWrapper.DBBlockType) obj;
            statementObj.bindLong(1, (long) type.getEnumId());
            statementObj.bindLong(2, (long) type.getPrecedence());
            statementObj.bindLong(3, (long) type.getEnumId());
        }

        public UpdateAdapter(RoomDatabase db) {
            super(db);
        }

        @Override
        public final String createQuery() {
            // OR IGNORE drops an update that would break the unique `precedence`. With rows (1,10)
            // and (2,20), updating type 1 to precedence 20 leaves (1,10) unchanged.
            return "UPDATE OR IGNORE `block_type` SET `enum_id` = ?,`precedence` = ? WHERE `enum_id` = ?";
        }
    }

}
