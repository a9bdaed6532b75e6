/*
 * Three constants naming a connection kind: WIFI, MOBILE or NONE.
 */
package network;

public enum ConnectionType {
    WIFI,
    MOBILE,
    NONE
}
