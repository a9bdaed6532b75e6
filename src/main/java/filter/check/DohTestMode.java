package filter.check;

/**
 * When set on DohUrlProvider.mode, it replaces the configured DoH URL with a test URL.
 */
public enum DohTestMode {
  /**
   * Uses a valid URL that answers only after a long delay.
   */
  TIMEOUT,

  /**
   * Uses a valid URL that answers with a server error.
   */
  ERROR
}
