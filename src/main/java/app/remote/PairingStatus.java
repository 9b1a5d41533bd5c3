package app.remote;

/** Whether the TV is paired: PairingState.INSTANCE (unpaired) or PairedState. */
public interface PairingStatus {
}
