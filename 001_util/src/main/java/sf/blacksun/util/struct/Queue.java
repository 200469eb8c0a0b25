package sf.blacksun.util.struct;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A growable circular queue
 *
 * Unlike normal queues, multiplicity is allowed and the queue is ordered - this is
 * more of an array implementation than list - we also provide a push/pop as well
 * as the add/remove concept of a pure queue.
 */
public class Queue {
   private static final boolean DEBUG = false;

   protected Object[] elements;
   /**
    * head is the slot shift() reads and tail the slot push() writes next. head == tail means
    * empty, so one slot always stays free and capacity is elements.length - 1.
    */
   protected int head, tail;


   public Queue() {
      this(10);
   }


   public Queue(int size) {
      elements = new Object[size];
   }


   // starts with head and tail at the given position; used by the tests to exercise wrap-around
   Queue(int size, int start) {
      elements = new Object[size];
      head = tail = start;
   }


   public boolean isEmpty() {
      return tail == head;
   }


   public int size() {
      // Wrapped case, e.g. length 10, head 8, tail 3: 10 - 8 + 3 = 5 elements.
      return tail >= head ?
         tail - head :
         elements.length - head + tail;
   }


   public final void add(Object obj) {
      push(obj);
   }


   public final Object remove() {
      return shift();
   }


   public void push(Object obj) {
      int newTail = increment(tail);
      // Filling the last free slot would make the queue look empty, so grow first. grow() leaves
      // tail where it was with room after it.
      if (newTail == head) {
         grow();
         newTail = tail + 1;
      }
      elements[tail] = obj;
      tail = newTail;
   }


   public Object pop() {
      if (isEmpty()) return null;

      Object obj = peekTail();
      tail = decrement(tail);
      return obj;
   }


   public Object shift() {
      if (isEmpty()) return null;

      Object obj = peek();
      head = increment(head);
      return obj;
   }


   public void unshift(Object obj) {
      int newHead = decrement(head);
      // Same free-slot rule as push(), from the head side.
      if (newHead == tail) {
         grow();
         newHead = decrement(head);
      }
      elements[newHead] = obj;
      head = newHead;
   }


   // -----------------------------------------------------------
   // Accessors
   // -----------------------------------------------------------
   /**
    * Return the Object that will be returned by shift()
    */
   public Object peek() {
      return elements[head];
   }


   /**
    * Return the Object that will be returned by pop()
    */
   public Object peekTail() {
      return elements[decrement(tail)];
   }


   /**
    * Return the index'th element from shift()-order without adjusting the
    * internal structures.
    * Throws IndexOutOfBoundsException if index is out of bounds.
    */
   public Object peek(int index) {
      return elements[adjustHeadIndex(index)];
   }


   /**
    * Return the inverse index'th element from pop()-order without adjusting the
    * internal structures.
    * Throws IndexOutOfBoundsException if index is out of bounds.
    */
   public Object peekTail(int index) {
      // Index 1 is the tail element. Index 0 maps to size() and throws.
      return elements[adjustHeadIndex(size() - index)];
   }


   /**
    * Return true if obj is out in the queue somewhere.
    */
   public boolean contains(Object obj) {
      return find(obj) != null;
   }


   /**
    * Return a reference to an item in the Queue equal to
    * <code>obj</code> if one exists, null if not. (It is returned
    * since this is the only way to retrieve an item that is
    * .equals() but not .identical() to the argument.)
    */
   public Object find(Object obj) {
      for (int i = head; i != tail; i = increment(i)) {
         // Calls equals on each stored element, so a null stored in the queue throws here.
         if (elements[i].equals(obj)) {
            return elements[i];
         }
      }
      return null;
   }


   /**
    * Return the array index of <code>obj</code> in the queue.
    * If obj is not in the queue, return -1.
    */
   public int indexOf(Object obj) {
      // Returns a raw array index, not a position from head. It matches elementAt(), not
      // peek(int).
      int i;
      if (tail >= head) {
         for (i = head; i < tail; i++) {
            if (obj.equals(elements[i])) return i;
         }
         return -1;
      }

      for (i = head; i < elements.length; i++) {
         if (obj.equals(elements[i])) return i;
      }

      for (i = 0; i < tail; i++) {
         if (obj.equals(elements[i])) return i;
      }
      return -1;
   }


   /**
    * Truncate the Queue to length by moving the tail.
    * Throws IndexOutOfBoundsException if length is greater than size().
    */
   public void setLength(int length) {
      if (length == size()) return;
      // Only lengths below size() are accepted: equal returns early, larger throws in
      // adjustHeadIndex(). Dropped slots keep their references.
      tail = adjustHeadIndex(length);
   }


   public java.util.Iterator getIterator() {
      return new IteratorImpl();
   }


   /**
    * Return a dense copy of the elements in the Queue.
    * The array length equals size().
    * The elements are in removal-order so that ret[0]=shift().
    */
   public Object[] elements() {
      if (isEmpty()) return new Object[0];
      Object[] ret = new Object[size()];
      if (tail > head) {
         System.arraycopy(elements, head, ret, 0, ret.length);
         return ret;
      }
      // Wrapped copy, e.g. length 10, head 8, tail 3 copies slots 8 and 9, then 0 to 2.
      int topSize = elements.length - head;
      System.arraycopy(elements, head, ret, 0, topSize);
      System.arraycopy(elements, 0, ret, topSize, tail);
      return ret;
   }


   public void reset() {
      // Unlike clear(), this leaves old references in the array.
      head = 0;
      tail = 0;
   }


   public void clear() {
      java.util.Arrays.fill(elements, null);
      head = 0;
      tail = 0;
   }


   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append("[");
      for (int i = head; i != tail; i = increment(i)) {
         if (i != head) sb.append(", ");
         sb.append(elements[i]);
      }
      sb.append("]");
      return sb.toString();
   }


   /**
    * Return the element at raw array index thisHead.
    */
   protected Object elementAt(int thisHead) {
      return elements[thisHead];
   }


   protected void grow() {
      // Enlarge the array by half, keeping elements at their positions;
      // when wrapped, the head part moves to the end of the new array.
      int size = elements.length * 3 / 2 + 1;
      Object[] newElements = new Object[size];
      if (tail >= head) {
         // Positions are kept. size() still uses the old length here, which gives the right count
         // when unwrapped.
         System.arraycopy(elements, head, newElements, head, size());
      } else {
         // The head part keeps its distance from the end: length 10 grown to 16 with head 8 gives
         // newHead 14. The first copy also takes the free slot at tail.
         int newHead = size - (elements.length - head);
         System.arraycopy(elements, 0, newElements, 0, tail + 1);
         System.arraycopy(elements, head, newElements, newHead, size - newHead);
         head = newHead;
      }
      elements = newElements;
   }


   /**
    * Wraps at the array end, so results stay in [0, elements.length).
    */
   protected final int increment(int pos) {
      return pos == elements.length - 1 ? 0 : pos + 1;
   }


   protected final int decrement(int pos) {
      return pos == 0 ? elements.length - 1 : pos - 1;
   }


   protected final int adjustHeadIndex(int pos) {
      if (pos >= size()) throw new IndexOutOfBoundsException();
      // Example: length 10, head 8, pos 3 gives 11, wrapped to 1.
      int ret = head + pos;
      if (ret >= elements.length) {
         ret -= elements.length;
      }
      return ret;
   }


   private class IteratorImpl implements java.util.Iterator {
      private int fOffset;


      public IteratorImpl() {
         fOffset = head;
      }


      public boolean hasNext() {
         // Compares against the current tail, so changes made during iteration show up.
         return fOffset != tail;
      }


      public Object next() {
         Object ret = elements[fOffset];
         fOffset = increment(fOffset);
         return ret;
      }


      public void remove() {}
   }
}
