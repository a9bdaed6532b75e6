package status;

/**
 * The filtering VPN service's status (CoroutinePoweredVpnService), as its clients read it through
 * VpnServiceClient.
 */
public enum VpnStatus {
    STARTING,
    STARTED,
    STOPPING,
    STOPPED
}
