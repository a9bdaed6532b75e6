/*
 * Marks a failure Timestamp as expired when it compares at or before the cutoff.
 * ExternalFilterStats passes it to removeIf to prune the failure list.
 */
package filter.check;

import app.timestamp.Timestamp;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ExpiredFailureFilter extends Lambda implements Function1 {
  public final Timestamp cutoff;

  @Override
  public final Object invoke(Object o) {
    Timestamp it = (Timestamp) o;
    return it.compareTo(cutoff) <= 0;
  }

  public ExpiredFailureFilter(Timestamp cutoff) {
    super(1);
    this.cutoff = cutoff;
  }
}
