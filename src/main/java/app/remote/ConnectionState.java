package app.remote;

/** The device link's state as HOME shows it. */
public interface ConnectionState {
}
