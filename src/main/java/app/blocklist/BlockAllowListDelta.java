/*
 * Holds one change set between two list versions: the version it starts from, the version it
 * reaches, and the items to add and to remove. Two instances are equal when all four values match.
 */
package app.blocklist;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BlockAllowListDelta {

    public final int fromVersion;

    public final int currentVersion;

    public final List<BlockAllowListItem> toAdd;

    public final List<BlockAllowListItem> toRemove;

    /**
     * Keeps both lists exactly as passed in, without copying, so later changes by the caller show
     * up in this object and in its hash.
     */
    public BlockAllowListDelta(int fromVersion, int currentVersion, ArrayList<BlockAllowListItem> toAdd, final ArrayList<BlockAllowListItem> toRemove) {
        this.fromVersion = fromVersion;
        this.currentVersion = currentVersion;
        this.toAdd = toAdd;
        this.toRemove = toRemove;
    }

    @Override
    public final boolean equals(final Object otherObj) {
        if (this == otherObj) {
            return true;
        }

        if (!(otherObj instanceof BlockAllowListDelta)) {
            return false;
        }

        BlockAllowListDelta other = (BlockAllowListDelta) otherObj;
        int otherFromVersion = other.fromVersion;

        if (fromVersion != otherFromVersion) {
            return false;
        }

        if (currentVersion != other.currentVersion) {
            return false;
        }

        // Intrinsics.areEqual treats two nulls as equal and otherwise uses List.equals, which
        // compares elements in order with BlockAllowListItem.equals, so [a, b] and [b, a] differ.
        if (!Intrinsics.areEqual(toAdd, other.toAdd)) {
            return false;
        }

        if (!Intrinsics.areEqual(toRemove, other.toRemove)) {
            return false;
        }

        return true;
    }

    public final int hashCode() {
        // Example: versions 1 and 2 with two empty lists (each hashing to 1) give ((1*31 + 2)*31 +
        // 1)*31 + 1 = 31745. Both lists must be non-null here.
        int base = Integer.hashCode(fromVersion) * 31;
        base = (base + Integer.hashCode(currentVersion)) * 31;
        base = (base + toAdd.hashCode()) * 31;
        base = base + toRemove.hashCode();
        return base;
    }

    public final String toString() {
        return "BlockAllowListDelta(fromVersion=" +
                fromVersion +
                ", currentVersion=" +
                currentVersion +
                ", toAdd=" +
                toAdd +
                ", toRemove=" +
                toRemove +
                ')';
    }

}
