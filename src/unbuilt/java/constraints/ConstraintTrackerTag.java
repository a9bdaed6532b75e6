/*
 * Holds a logging tag string built once, at class initialization, from the name
 * "ConstraintTracker".
 */
package constraints;

public final class ConstraintTrackerTag {

  public static final String TAG;

  static {
    String tagWithPrefix = f1.l_2.f("ConstraintTracker");
    t8.j_2.d("tagWithPrefix(\"ConstraintTracker\")", tagWithPrefix);
    TAG = tagWithPrefix;
  }
}
