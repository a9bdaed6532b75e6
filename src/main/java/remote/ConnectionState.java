package remote;

/**
 * Where a RemoteBoundClient's binding to its service stands.
 */
public enum ConnectionState {
    UNBOUND,
    BINDING_IN_PROGRESS,
    BOUND
}
