/*
 * Stores a timestamp for each request outcome in two lists and reports how many fall within a
 * recent window, as counts and as a failure percentage. recordSuccess and recordFailure first
 * prune entries five minutes old or older, then append the current time and log. countsSince and
 * failurePercent read a window, and reset empties both lists. The lists are guarded by locking the
 * map, while state is guarded by the object's own monitor in getState and setState, so the two
 * locks are separate.
 */
package filter.check;

import app.preferences.PreferenceRepository;
import app.timestamp.Timestamp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import clock.ResultFactory;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import timber.log.Timber;

/**
 * Keeps a rolling record of recent DoH request successes and failures, and the
 * current {@link ExternalFilterState}.
 */
@Singleton
public final class ExternalFilterStats {
  /**
   * Gives the current time through ResultFactory.now. Pruning, counting and recording each read it
   * afresh.
   */
  public final PreferenceRepository preferenceRepository;
  public ExternalFilterState state = ExternalFilterState.UNREACHABLE_NOT_CHECKING;
  /**
   * The constructor creates this map with the keys SUCCESS and FAILURE, each mapped to its own
   * ArrayList of Timestamps. The map object itself is the lock for both lists.
   */
  public final LinkedHashMap statsByOutcome;

  @Inject
  public ExternalFilterStats(PreferenceRepository preferenceRepository) {
    this.preferenceRepository = preferenceRepository;
    Pair[] pairs = new Pair[2];
    pairs[0] = new Pair("SUCCESS", new ArrayList<>());
    pairs[1] = new Pair("FAILURE", new ArrayList<>());
    LinkedHashMap map = new LinkedHashMap<>(MapsKt.mapCapacity(2));
    for (int i = 0; i < 2; i++) {
      map.put(pairs[i].getFirst(), pairs[i].getSecond());
    }
    statsByOutcome = map;
  }

  /**
   * Removes entries older than five minutes.
   */
  public final void pruneOldEntries() {
    Timestamp now = ResultFactory.now(preferenceRepository);
    // 300000 ms is five minutes. The cutoff keeps the offset of now and moves only the instant
    // back, so an instant of 1000000 gives a cutoff instant of 700000.
    Timestamp cutoff = new Timestamp(now.instantMillis - 300000L, now.offsetMillis);

    synchronized (statsByOutcome) {
      var successList = (List<Timestamp>) statsByOutcome.get("SUCCESS");
      if (successList != null) {
        // Entries that compare at or before the cutoff are removed, so an entry exactly at the
        // cutoff is dropped.
        successList.removeIf(new PredicateAdapter(new ExpiredSuccessFilter(cutoff), 0));
      }
      var failureList = (List<Timestamp>) statsByOutcome.get("FAILURE");
      if (failureList != null) {
        failureList.removeIf(new PredicateAdapter(new ExpiredFailureFilter(cutoff), 1));
      }
    }
  }

  public final void logStats() {
    List successes = (List) statsByOutcome.get("SUCCESS");
    int successCount = successes != null ? successes.size() : 0;
    List failures = (List) statsByOutcome.get("FAILURE");
    // Each percent below calls countsSince, which takes the lock and reads the time again for its
    // own window.
    int totalStatsSize = successCount + (failures != null ? failures.size() : 0);
    Timber.d(
        "External Filter Stats Updated: totalStatsSize=%s, failurePercentInLastMillis(30s)=%s%% failurePercentInLastMillis(25s)=%s%%",
        new Object[] {totalStatsSize, failurePercent(30000L), failurePercent(25000L)});
  }

  public final synchronized ExternalFilterState getState() {
    return state;
  }

  /**
   * Holds the success and failure counts for one window, compared and hashed by both fields.
   */
  public static final class StatCounts {
    public final int successes;
    public final int failures;

    public StatCounts(int successes, int failures) {
      this.successes = successes;
      this.failures = failures;
    }

    @Override
    public final String toString() {
      return "StatCounts(successes=" + successes + ", failures=" + failures + ")";
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof StatCounts)) return false;
      StatCounts that = (StatCounts) o;
      return successes == that.successes && failures == that.failures;
    }

    @Override
    public final int hashCode() {
      int result = Integer.hashCode(successes);
      result = 31 * result + Integer.hashCode(failures);
      return result;
    }
  }

  /**
   * Counts entries that compare at or after now minus the window, so an entry equal to the cutoff
   * is counted. With an instant of 100000 and a 30000 window, the cutoff instant is 70000.
   */
  public final StatCounts countsSince(long millisBackFromNow) {
    synchronized (statsByOutcome) {
      Timestamp now = ResultFactory.now(preferenceRepository);
      Timestamp cutoff = new Timestamp(now.instantMillis - millisBackFromNow,
          now.offsetMillis);

      var successCount = 0;
      var successStats = (List<Timestamp>) statsByOutcome.get("SUCCESS");
      if (successStats != null) {
        var successes = new ArrayList<Timestamp>();
        for (Timestamp stat : successStats) {
          if (stat.compareTo(cutoff) >= 0) {
            successes.add(stat);
          }
        }
        successCount = successes.size();
      }

      var failureCount = 0;
      var failureStats = (List<Timestamp>) statsByOutcome.get("FAILURE");
      if (failureStats != null) {
        var failures = new ArrayList<Timestamp>();
        for (Timestamp stat : failureStats) {
          if (stat.compareTo(cutoff) >= 0) {
            failures.add(stat);
          }
        }
        failureCount = failures.size();
      }

      return new StatCounts(successCount, failureCount);
    }
  }

  /**
   * Gives the share of failures among the entries in the window, truncated toward zero. One
   * failure with two successes gives 33.33 and returns 33, and no entries returns 0.
   */
  public final int failurePercent(long millisBackFromNow) {
    StatCounts result = countsSince(millisBackFromNow);
    int total = result.successes + result.failures;
    if (total == 0) {
      return 0;
    }
    return (int) (((double) result.failures / total) * 100);
  }

  public final synchronized void setState(ExternalFilterState state) {
    this.state = state;
  }

  public final void recordSuccess() {
    // Pruning holds the lock on its own, then the append takes the lock again, so the new entry's
    // time is read after pruning.
    pruneOldEntries();
    synchronized (statsByOutcome) {
      List<Timestamp> successes = (List<Timestamp>) statsByOutcome.get("SUCCESS");
      if (successes != null) {
        // A missing key skips the append. The constructor puts both keys in place.
        successes.add(ResultFactory.now(preferenceRepository));
      }
    }
    logStats();
  }

  public final void recordFailure() {
    pruneOldEntries();
    synchronized (statsByOutcome) {
      List<Timestamp> failures = (List<Timestamp>) statsByOutcome.get("FAILURE");
      if (failures != null) {
        failures.add(ResultFactory.now(preferenceRepository));
      }
    }
    logStats();
  }

  /**
   * Empties both lists but leaves state unchanged.
   */
  public final void reset() {
    synchronized (statsByOutcome) {
      List<Timestamp> successes = (List<Timestamp>) statsByOutcome.get("SUCCESS");
      if (successes != null) {
        successes.clear();
      }
      List<Timestamp> failures = (List<Timestamp>) statsByOutcome.get("FAILURE");
      if (failures != null) {
        failures.clear();
      }
    }
  }
}
