package sf.blacksun.util;

/**
 * Callback interface for TreeWalker to give enter/leave voting
 */

public interface TreeWalkerCallback {
  /**
   * All three receive the parent, the key the value is held under, and the value; only push
   * returns a vote.
   */
  boolean push  (Object parent, String key, Object value);
  void    pop   (Object parent, String key, Object value);
  void    leaf  (Object parent, String key, Object value);
}
