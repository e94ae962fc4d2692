/*
 * A growable array of objects that are appended at the end. It starts with 16 slots and grows by
 * 64 slots each time it fills.
 */
package unnamed;

public final class ObjectList {

    private Object[] items;
    private int capacity;
    /**
     * Number of stored items. get checks only against the array, so an index from count up to
     * capacity returns null.
     */
    public int count;
    private int growStep;

    public ObjectList() {
        init(16,64);
    }

    private void init(int defaultCapacity,int defaultGrowStep) {
        growStep=defaultGrowStep;
        allocate(defaultCapacity);
        count=0;
    }

    public final void add(Object objectToAdd) {
        ensureCapacity(count + 1);
        items[count]=objectToAdd;
        count++;
    }

    public final Object get(int index) {
        return items[index];
    }

    private void ensureCapacity(int minCapacity) {
        // One growth step is enough because add asks for only one more slot at a time.
        if(capacity<minCapacity)
                allocate(capacity+growStep);
    }

    private void allocate(int newCapacity) {
        Object[] newItems=new Object[newCapacity];
        if(items!=null)
        {
                // Only the first count entries are copied into the new array.
                System.arraycopy(items, 0, newItems, 0, count);
        }
        items=newItems;
        capacity=newCapacity;
    }

}
