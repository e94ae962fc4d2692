/*
 * An array-backed stack with push, indexed get and clear. It starts with 4 slots and grows by 4 at
 * a time.
 */
package unnamed;

public final class ObjectStack {

   public Object[] items;
   public int size;

   public ObjectStack() {
      this(4);
   }

   private ObjectStack(int initialSize) {
      items = new Object[initialSize];
   }

   public final void clear() {
      // clear swaps in a fresh four-slot array instead of nulling the old entries.
      items = new Object[4];
      size = 0;
   }

   /**
    * @return the object pushed on the stack, or null if it was null
    */
   public final Object push(Object o) {
      // Null is never stored, and size stays unchanged.
      if(o == null) return null;
      // The array grows while one slot is still free, so its last slot is never filled. With 4
      // slots, the fourth push grows the array to 8 first.
      if (size >= items.length - 1) {
         grow();
      }
      items[size] = o;
      size++;
      return o;
   }

   public final Object get(int i) {
      // get checks the index against size, not against the array length.
      if (i < 0 || i >= size)
         throw new ArrayIndexOutOfBoundsException();
      return items[i];
   }

   private final void grow() {
      int newLength = items.length;
      newLength += 4;
      Object[] newItems = new Object[newLength];
      System.arraycopy(items, 0, newItems, 0, items.length);
      items = null;
      items = newItems;
   } // grow()
}; // class ObjectStack
