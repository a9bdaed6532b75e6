package vpn;

/**
 * The VPN service as the host handed to native TMS with the tunnel fd
 * (ManticoreTMSNativeWrapper.startTMS). Native code receives it as a plain Object.
 */
public interface VpnHost {
}
