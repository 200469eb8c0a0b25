package sf.blacksun.util.struct;

import java.util.LinkedList;
import java.util.List;

import sf.blacksun.util.Msg;
import sf.blacksun.util.Sprint;

/**
 * Elements live in the inherited list with the top at the end. marks holds list sizes recorded by
 * mark(), newest last.
 */
public class MarkStack extends LinkedList {

   private List marks = new LinkedList();


   /**
    * Mark the top of the stack - upto this point in the stack can be
    * folded into one unit</p>
    * @return    the current top mark
    */
   public int mark() {
      // The mark is the current size, so elements pushed after it sit at indices mark and up.
      marks.add(new Integer(size()));
      return size();
   }


   /**
    * Remove the top mark and everything above it, return the first element
    * after the mark, or null if nothing was above the mark </p>
    */
   public Object unmark() {
      // pms is the count above the popped mark. For example, size 7 and mark 4 give pms 3, so this
      // returns get(4) and removes indices 4 to 6.
      int size = size();
      int pms = popMark();
      // A zero count, no marks, or a mark beyond the end all give pms <= 0 and leave the elements
      // untouched. Any mark present is still consumed.
      if (pms <= 0) return null;
      Object retval = get(size-pms);
      removeRange(size-pms, size);
      int  here = size-pms;
      return retval;
   }


   /**
    * Remove the top mark, return the number of elements above it </p>
    */
   public int popMark () {
   	// With no marks this warns and returns 0, the same as an empty marked region.
   	if ( marks.size() <= 0 ) {
         Msg.warn("MarkStack.markedSize(): mark stack is empty.");
         return 0;
      }
      int size = size();
      int mark = ((Integer)marks.remove(marks.size() - 1)).intValue();
      // A mark past the end only warns, and the negative count is still returned.
      if ( mark > size ) Msg.warn("MarkStack.unmark(): mark is beyond end of stack: "+mark);
      return size - mark;
   }


   /**
    * Return the top mark without removing it </p>
    */
   public int peekMark() {
      // Throws if there are no marks.
      return ((Integer)marks.get(marks.size() - 1)).intValue();
   }


   /**
    * Return the number of elements above the top mark, -1 on error </p>
    */
   public int markedSize() {
      // Unlike popMark(), this reports both errors as -1 and never removes the mark.
      if ( marks.size() <= 0 ) {
         Msg.warn("MarkStack.markedSize(): mark stack is empty.");
         return -1;
      }
      int mark = ((Integer)marks.get(marks.size() - 1)).intValue();
      int size = size();
      if ( mark > size ) {
         Msg.warn("MarkStack.markedSize(): mark is beyond end of stack: "+mark);
         return -1;
      }
      return size - mark;
   }


   public void push(Object val) {
      add(val);
   }


   public Object pop() {
      // Throws on an empty stack.
      return remove(size() - 1);
   }


   /**
    * Remove the top offset elements and return the lowest of them </p>
    * @param offset              number of elements to remove, 1 is the top element
    * @return                    the removed element at depth offset
    */
   public Object pop(int offset) {
      // An offset above size() is not caught here and makes get() throw.
      if ( offset <= 0 ) {
         Msg.err("MarkStack.pop(int): underflow");
         return null;
      }
      // Offset 1 is the top: with size 3, pop(1) returns and removes index 2.
      Object elem = get(size() - offset);
      removeRange(size() - offset, size());
      return elem;
   }


   public String toString() {
      StringBuffer sb = new StringBuffer("### MarkStack:\n\t");
      for ( int i = size() - 1; i >= 0; i-- )
         sb.append(get(i) + "\n\t");
      return sb.toString();
   }


   public static void main(String[] args) {
      int res = test(args);
      System.out.println("### exitcode= " + res);
      System.exit(res);
   }


   private static int ntest = 0;


   private static boolean fail(boolean b, String msg) {
      boolean pass = b;
      System.err.println(Sprint.f("%04d...%s (" + msg + ")").a(ntest).a(pass ? "pass" : "fail").end());
      ntest++;
      return !b;
   }


   private static boolean check(boolean b, String msg) {
      return !fail(b, msg);
   }


   private static int test(String[] args) {
      MarkStack st = new MarkStack();
      boolean verbose = args.length > 0;
      // to get verbose, give any arg -- any at all
      int trouble = 0, tmp;
      st.mark();
      st.push("1");
      st.push("2");
      st.push("3");
      st.push("4");
      st.mark();          // force a null mark
      st.mark();
      st.push("5");
      st.push("6");
      st.push("7");
      st.mark();
      // Marks are now 0, 4, 4, 7 over seven elements, and the top mark has nothing above it.
      if ( fail((tmp = st.popMark()) == 0, "popMark: " + tmp) ) ++trouble;
      if ( fail((tmp = st.popMark()) == 3, "popMark: " + tmp) ) ++trouble;
      if ( fail((tmp = st.markedSize()) == 3, "markedSize: " + tmp) ) ++trouble;
      st.unmark();     // forget the null mark and the 567
      if ( fail((tmp = st.size()) == 4, "size: " + tmp) ) ++trouble;
      st.pop();     	// forget the last 4
      st.mark();
      if ( fail((tmp = st.size()) == 3, "size: " + tmp) ) ++trouble;
      st.push("100");
      st.mark();
      st.mark();
      // Discards the empty top mark, returning null and removing nothing.
      st.unmark();
      if ( fail((tmp = st.peekMark()) == 4, "peekMark: " + tmp) ) ++trouble;
      if ( fail((tmp = st.size()) == 4, "size: " + tmp) ) ++trouble;
      if ( fail(((String)st.unmark()) == null, "unmark==null") ) ++trouble;
      if ( fail(((String)st.unmark()).equals("100"), "unmark==100") ) ++trouble;
      if ( fail((tmp = st.size()) == 3, "size: " + tmp) ) ++trouble;

      if ( fail(((String)st.pop(1)).equals("3"), "pop(1)") ) ++trouble;
      if ( fail((tmp = st.size()) == 2, "size: " + tmp) ) ++trouble;
      // Only the base mark at 0 remains, so this returns the bottom element and empties the stack.
      if ( fail(((String)st.unmark()).equals("1"), "unmark==1") ) ++trouble;
      if ( fail((tmp = st.size()) == 0, "size: " + tmp) ) ++trouble;
      if ( verbose ) System.err.println("" + st);
      return trouble;
   }
}
