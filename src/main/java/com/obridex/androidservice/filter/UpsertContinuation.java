/*
 * Holds the suspended state of the default block-type `upsert`. When resumed, it stores the result
 * and re-enters `upsert`, which continues from `label` using the saved `dao` and `type`.
 */
package com.obridex.androidservice.filter;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.jvm.internal.DebugMetadata;

/* compiled from: BlockAllowDatabaseWrapper.kt */
@DebugMetadata(c = "com.obridex.androidservice.filter.BlockAllowDatabaseWrapper$DBBlockTypeDao$DefaultImpls", f = "BlockAllowDatabaseWrapper.kt", l = {170, 172}, m = "upsert")
public final class UpsertContinuation extends ContinuationImpl {
    // The block type being upserted, kept across suspension points.
    public BlockAllowDatabaseWrapper.DBBlockType type;
    // The value the last suspended call resumed with.
    public Object result;
    // The resume point within `upsert`; its sign bit is set on re-entry.
    public int label;
    // The DAO the upsert operates on, saved because re-entry passes null.
    public BlockAllowDatabaseWrapper.DBBlockTypeDao dao;

    public UpsertContinuation(Continuation<? super UpsertContinuation> continuation) {
        super((Continuation<Object>)continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label = label | Integer.MIN_VALUE;
        // Both arguments are null because the real values are read back from this object's fields.
        return BlockAllowDatabaseWrapper.DBBlockTypeDao.DefaultImpls.upsert(null, null, this);
    }
}
