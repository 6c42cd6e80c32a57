/*
 * Callbacks through which SerialController reports errors and status text, connection changes,
 * countdown ticks in whole seconds, and received data, each tagged with the caller's port index.
 */
package app.serial.listener;

public interface SerialListener {
    void onError(String message);

    void onDataReceived(String data, int port);

    void onDisconnected(int port);

    void onConnected(int port);

    void onTick(long millisUntilFinished, int port);
}
