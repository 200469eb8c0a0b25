package sf.blacksun.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses instances of one type; new instances need an accessible no-argument constructor, and a
 * capacity of 0 or less means no limit.
 */
public class ObjectPool {

  protected Class  type;
  protected int    capacity;
  protected int    size;
  protected List   pool;
  
  public ObjectPool (Class type) {
    this (type, 0);
  }

  public ObjectPool (Class type, int capacity) {
    this.type     = type;
    this.capacity = capacity;
    this.size     = 0;
    // An unbounded pool starts with room for 8.
    this.pool     = new ArrayList (capacity>0? capacity: 8);
  }
  
  /**
   * Return a pooled instance if one is available, otherwise a new instance
   * of this class
   */
  public Object getInstance () {
    Object object = null;
    if (size>0) {
      // Takes from the end, so the most recently returned object comes back first and nothing
      // shifts.
      object = pool.remove(--size);
    } else {
      try {
        object = type.newInstance ();
      } catch (InstantiationException   |
               IllegalAccessException e) {
        throw new RuntimeException ("Fail to create new instance for: "+
                                    "type="+type.getName  ()
                                   );
      }
    }
    return object;
  }
  
  /**
   * Return object tobe added into this holder for reusing
   */
  public void ungetInstance (Object object) {
    // Once the pool is at capacity, returned objects are simply dropped.
    if (capacity<=0 || size<capacity) {
      pool.add (object);
      size++;
    }
  }
  
  public void clear () {
    pool.clear();
    size = 0;
  }

}
