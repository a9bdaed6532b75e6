/*
 * Reads a table laid out in a ByteBuffer. init finds the table's offset table (vtable) and its
 * size from the table's position. __offset then looks up a field's stored offset in that vtable.
 * The buffer and positions are public fields that callers read directly.
 */
package buffer;

import kotlinx.coroutines.c0_2;

import java.nio.ByteBuffer;

public class Table {
    public ByteBuffer bb;
    public int bb_pos;

    public int vtable_size;
    public int vtable;

    public Table() {
        // Creates the shared default instance the first time a table is built.
        if (c0_2.o == null) {
            c0_2.o = new c0_2();
        }
    }

    /**
     * Example: i = 100 with int 12 stored at 100 gives vtable = 88, and vtable_size is the short
     * stored at 88. A negative stored int places the vtable after the table.
     */
    public final void init(int i, ByteBuffer byteBuffer) {
        this.bb = byteBuffer;
        if (byteBuffer != null) {
            this.bb_pos = i;
            int i2 = i - byteBuffer.getInt(i);
            this.vtable = i2;
            this.vtable_size = this.bb.getShort(i2);
            return;
        }
        // With a null buffer every position is zeroed, so __offset returns 0 for any non-negative
        // i without reading bb.
        this.bb_pos = 0;
        this.vtable = 0;
        this.vtable_size = 0;
    }

    public final int __offset(int i) {
        // i is a byte offset into the vtable, and anything at or past vtable_size yields 0.
        // Example: with vtable_size 8, i = 4 reads the short at vtable + 4, while i = 10 returns
        // 0.
        return i < this.vtable_size ? this.bb.getShort(this.vtable + i) : 0;
    }
}
