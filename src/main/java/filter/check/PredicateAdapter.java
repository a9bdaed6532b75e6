/*
 * Lets a Function1 be used with removeIf, as ExternalFilterStats does with classId 0 and 1.
 */
package filter.check;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Lets a Function1 serve as a java.util.function.Predicate, for example in removeIf.
 */
public final class PredicateAdapter implements Predicate {
  public final int classId;
  public final Function1 predicate;

  @Override
  public final boolean test(Object value) {
    // Both branches make the same call, so classId does not change the result. A non-Boolean
    // result fails the cast, and a null one fails unboxing.
    switch (classId) {
      case 0:
        return (Boolean) predicate.invoke(value);
      default:
        return (Boolean) predicate.invoke(value);
    }
  }

  public PredicateAdapter(Function1 predicate, int classId) {
    this.classId = classId;
    this.predicate = predicate;
  }
}
