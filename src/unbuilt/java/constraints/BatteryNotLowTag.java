/*
 * Holds a logging tag string built once, at class initialization, from the name
 * "BatteryNotLowTracker".
 */
package constraints;

public final class BatteryNotLowTag {

  public static final String TAG;

  static {
    String tagWithPrefix = f1.l_2.f("BatteryNotLowTracker");
    t8.j_2.d("tagWithPrefix(\"BatteryNotLowTracker\")", tagWithPrefix);
    TAG = tagWithPrefix;
  }
}
