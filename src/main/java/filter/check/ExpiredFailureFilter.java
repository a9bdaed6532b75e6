package filter.check;

import app.timestamp.Timestamp;

public final class ExpiredFailureFilter extends t8.k_2 implements s8.l_2 {
  public final Timestamp cutoff;

  @Override
  public final Object k(Object o) {
    Timestamp it = (Timestamp) o;
    // True for stamps at or before the cutoff, so removeIf drops exactly those.
    return it.compareTo(cutoff) <= 0;
  }

  public ExpiredFailureFilter(Timestamp cutoff) {
    super(1);
    this.cutoff = cutoff;
  }
}
