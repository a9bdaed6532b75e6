package filter.check;

/**
 * Reachability and checking states of the external filter.
 */
public enum ExternalFilterState {
  /**
   * Initial state in ExternalFilterStats. reset() there does not restore it.
   */
  UNREACHABLE_NOT_CHECKING,
  UNREACHABLE_CHECKING,
  REACHABLE
}
