/*
 * Three constants for reachability: REACHABLE, UNREACHABLE or UNDETERMINED.
 */
package network;

public enum ReachabilityStatus {
    REACHABLE,
    UNREACHABLE,
    UNDETERMINED
}
