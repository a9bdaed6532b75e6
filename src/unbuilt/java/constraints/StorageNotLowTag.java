/*
 * Holds a logging tag string built once, at class initialization, from the name
 * "StorageNotLowTracker".
 */
package constraints;

public final class StorageNotLowTag {

  public static final String TAG;

  static {
    String tagWithPrefix = f1.l_2.f("StorageNotLowTracker");
    t8.j_2.d("tagWithPrefix(\"StorageNotLowTracker\")", tagWithPrefix);
    TAG = tagWithPrefix;
  }

}
