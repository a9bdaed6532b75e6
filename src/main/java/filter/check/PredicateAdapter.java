package filter.check;

import java.util.function.Predicate;

/**
 * Lets an s8.l_2 function serve as a java.util.function.Predicate, for example in removeIf.
 */
public final class PredicateAdapter implements Predicate {
  public final int classId;
  public final s8.l_2 predicate;

  @Override
  public final boolean test(Object value) {
    // Both branches call the same function. Its result must be a non-null Boolean, or the cast or
    // unboxing throws.
    switch (classId) {
      case 0:
        return (Boolean) predicate.k(value);
      default:
        return (Boolean) predicate.k(value);
    }
  }

  public PredicateAdapter(s8.l_2 predicate, int classId) {
    this.classId = classId;
    this.predicate = predicate;
  }
}
