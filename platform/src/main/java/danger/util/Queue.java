package danger.util;

import java.util.LinkedList;

/**
 * A general queue implementation.  The Queue object allows addition or
 * insertion at the "top" of the queue, or addition at the back (or end) of
 * the queue.
 */
public class Queue
{
    /**
     * The list head is the "top". push and pop both work at the head and append adds at the tail,
     * so append with pop is FIFO and push with pop is LIFO.
     */
    private LinkedList mQueue;

    /**
     * Construct a queue with no arguments
     */
    public Queue()
    {
        mQueue = new LinkedList();
    }

    /**
     * Returns True if the queue is empty, False if it isn't.
     *
     * @return True if the queue is empty, False if it is not
     */
    public boolean isEmpty()
    {
        return (mQueue.size() == 0);
    }

    /**
     * Returns the number of items in the queue.
     *
     * @return The number of items in the queue
     */
    public int size()
    {
        return mQueue.size();
    }

    /**
     * Clears the queue of all entries.
     */
    public void clear()
    {
        mQueue.clear();
    }

    /**
     * Appends an object to the end of the queue
     *
     * @param inObject The object to place on the queue
     */
    public void append(final Object inObject)
    {
        mQueue.add(inObject);
    }

    /**
     * Pushes the specified object to the top of the queue
     *
     * @param inObject The object to push
     */
    public void push(final Object inObject)
    {
        mQueue.addFirst(inObject);
    }

    /**
     * Removes and returns the object from the top of the queue.
     *
     * @return The object from the top of the queue, or null if empty
     */
    public Object pop()
    {
        // A queued null looks the same as an empty queue here; check isEmpty() when nulls may be
        // stored.
        if (mQueue.size() == 0) {
            return null;
        }

        return mQueue.removeFirst();
    }

    /**
     * Peeks into the top of the queue, but doesn't remove the object.
     *
     * @return The object at the top of the queue, or null if empty
     */
    public Object peek()
    {
        if (mQueue.size() == 0) {
            return null;
        }

        return mQueue.getFirst();
    }

    /**
     * Remove an object from the queue.
     *
     * @param inObject Object to remove
     * @return Object removed or null if object not found
     */
    public Object remove(final Object inObject)
    {
        // Only the first element equal to the argument is removed, and the argument itself is
        // returned, not the stored element.
        return mQueue.remove(inObject) ? inObject : null;
    }

    /**
     * Get an item from the queue
     *
     * @param index Index to retrieve from 0 to size() - 1
     * @return The requested object or null on error
     */
    public Object get(final int index)
    {
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= mQueue.size()) {
            return null;
        }

        return mQueue.get(index);
    }
}
