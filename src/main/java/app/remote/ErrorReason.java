/*
 * Reasons handed to resetToPairing or emitted on the container's disconnect events.
 */
package app.remote;

public enum ErrorReason {
   DEVICE_REMOVED,
   DISCONNECTED,
   CREDENTIAL_REVOKED,
   DISCONNECT_FAILED,
   SUBTITLE_UNAVAILABLE;
}
