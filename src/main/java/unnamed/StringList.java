/*
 * A growable object array with index-checked get and remove. It starts with 8 slots, and add
 * doubles the backing array whenever it is full. items and size are public, so callers may touch
 * them directly, and only the first size slots hold entries.
 */
package unnamed;

public final class StringList {
    public Object[] items;
    public int size;

    public StringList() {
        this(8);
    }

    private StringList(int capacity) {
        this.items = new Object[capacity];
        this.size = 0;
    }

    public final Object get(int index) {
        if (index >= this.size || index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        } else {
            return this.items[index];
        }
    }

    public final void add(Object obj) {
        if (this.size >= this.items.length) {
            grow();
        }

        this.items[this.size++] = obj;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final void remove(int index) {
        if (index >= this.size || index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }

        --this.size;
        // Shifts the later entries left by one to close the gap.
        System.arraycopy(this.items, index + 1, this.items, index, this.size - index);
        // Clears the vacated last slot so the array no longer references the removed object.
        this.items[this.size] = null;
    }

    private void grow() {
        // Doubles the capacity, for example from 8 to 16, keeping the existing entries in order.
        Object[] newItems = new Object[this.items.length << 1];
        System.arraycopy(this.items, 0, newItems, 0, this.items.length);
        this.items = newItems;
    }
}
