/*
 * Immutable pair of a name and an action string that forms one list entry, compared and hashed by
 * both fields.
 */
package app.blocklist;

import kotlin.jvm.internal.Intrinsics;

public final class BlockAllowListItem {

    public final String name;

    public final String action;

    public BlockAllowListItem(String name, String action) {
        this.name = name;
        this.action = action;
    }

    public final String toString() {
        return "BlockAllowListItem(name=" +
                this.name +
                ", action=" +
                action +
                ')';
    }

    public final boolean equals(final Object otherObj) {
        BlockAllowListItem other;

        if (this == otherObj) {
            return true;
        }

        if (!(otherObj instanceof BlockAllowListItem)) {
            return false;
        }

        other = (BlockAllowListItem) otherObj;
        String otherName = other.name;

        // Two null names count as equal here; hashCode, by contrast, needs both fields to be
        // non-null.
        if (!Intrinsics.areEqual(this.name, otherName)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.action, other.action)) {
            return false;
        }

        return true;
    }

    public final int hashCode() {
        int hash;
        // Example: name "a" (hash 97) and action "b" (hash 98) give 97*31 + 98 = 3105.
        hash = name.hashCode() * 31;
        hash = hash + action.hashCode();
        return hash;
    }
}
