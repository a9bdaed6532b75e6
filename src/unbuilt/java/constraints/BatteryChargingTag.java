/*
 * Holds a logging tag string built once, at class initialization, from the name
 * "BatteryChrgTracker".
 */
package constraints;

public final class BatteryChargingTag {

  public static final String TAG;

  static {
    String tagWithPrefix = f1.l_2.f("BatteryChrgTracker");
    t8.j_2.d("tagWithPrefix(\"BatteryChrgTracker\")", tagWithPrefix);
    TAG = tagWithPrefix;
  }
}
