/*
 * An immutable value pairing a required block type with an optional IP address. Equality, hashing
 * and the printed form all use both fields, so equal pairs act as one key in hash-based
 * collections.
 */
package com.obridex.androidservice.filter;

import com.obridex.androidservice.filter.BlockAllowListRepository.BlockType;

import java.net.InetAddress;

import kotlin.jvm.internal.Intrinsics;

public final class BlockAllowResult {

    public final BlockType blockType;

    public final InetAddress ipAddress;

    /**
     * blockType is checked and a null one throws; ipAddr may be null, and a null address equals
     * only another null address.
     */
    public BlockAllowResult(BlockType b, InetAddress ipAddr) {
        Intrinsics.checkNotNullParameter(b, "blockType");
        blockType = b;
        ipAddress = ipAddr;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof BlockAllowResult) {
            BlockAllowResult that = (BlockAllowResult) object;
            return blockType == that.blockType && Intrinsics.areEqual(ipAddress, that.ipAddress);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result;
        int temp;
        temp = blockType.hashCode();
        result = temp * 31;
        InetAddress inetAddress;
        inetAddress = ipAddress;
        // A null address adds 0, so the hash is then just 31 times the block type's hash.
        return result + (inetAddress == null ? 0 : inetAddress.hashCode());
    }

    @Override
    public String toString() {
        return "BlockAllowResult(blockType=" + blockType
                + ", ipAddress=" + ipAddress + ")";
    }
}
