/*
 * Manages one shared serial connection with a single listener. connect turns text settings into
 * numbers, opens and configures the port, and on success notifies the listener and starts a
 * ten-second countdown that disconnects when it ends. startReading then polls the open port from a
 * task submitted to TaskExecutor until one reading arrives, and passes it to the listener with the
 * caller's port index. Every event goes through the notify methods, which drop it when no listener
 * is set.
 */
package app.serial;

import android.os.CountDownTimer;

import com.econ.uart.SerialPort;

import app.core.callbacks.TaskExecutor;
import app.serial.listener.SerialListener;

public class SerialController {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static SerialController instance;

    public static SerialController getInstance() {
        if (instance == null) {
            instance = new SerialController();
        }
        return instance;
    }

    /**
     * It is volatile because the startReading task reads this field while connect and disconnect
     * replace it.
     */
    private volatile SerialPort port;

    public SerialListener listener;

    private boolean connected;

    /**
     * It is volatile so the polling loop in startReading sees the flag, which is cleared after the
     * first reading.
     */
    private volatile boolean reading;

    private CountDownTimer timer;

    /**
     * Each parser maps a setting string to its number, or to -1, which connect treats as invalid.
     * Matching is exact and case-sensitive: UART2 gives 2 but uart2 gives -1. A null setting
     * throws in these switches.
     */
    private int parsePortName(String portName) {
        switch (portName) {
            case "UART0":
                return 0;
            case "UART1":
                return 1;
            case "UART2":
                return 2;
            case "UART3":
                return 3;
            case "UART4":
                return 4;
            default:
                return -1;
        }
    }

    /**
     * For example, 9600 gives 9600. Text that is not a number, including null, is caught, logged
     * and gives -1, and so do 0 and negative values.
     */
    private int parseBaudRate(String baudrate) {
        int rate = -1;
        try {
            rate = Integer.parseInt(baudrate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rate > 0) {
            return rate;
        } else {
            return -1;
        }

    }

    private int parseDataBits(String dataBits) {

        switch (dataBits) {
            case "5": // 5 Bit(s)
                return 5;
            case "6": // 6 Bit(s)
                return 6;
            case "7": // 7 Bit(s)
                return 7;
            case "8": // 8 Bit(s)
                return 8;
            default:
                return -1;
        }
    }

    private int parseParity(String parity) {
        switch (parity) {
            case "No Parity": //none
                return 0;
            case "Even": //even
                return 1;
            case "Odd": //Odd
                return 2;
            default:
                return -1;
        }
    }


    private int parseStopBits(String stopBits) {
        switch (stopBits) {
            case "1 Bit": //1 Bit(s)
                return 1;
            case "2 Bit":  //2 Bit(s)
                return 2;
            default:
                return -1;
        }
    }


    /**
     * Any failure while creating or configuring the port tells the listener and returns null.
     * UnsatisfiedLinkError and NoClassDefFoundError are Errors rather than Exceptions, so they
     * need their own catches to get the unsupported-device message.
     */
    private SerialPort openPort(int portNo, int baudrate, int dataBits, int parity, int stopBits) {
        SerialPort port;
        try {
            port = new com.econ.uart.SerialPort(portNo);
            port.d(baudrate);//setBandRate
            port.e(dataBits);//setDataBits
            port.g(parity);//setParity
            port.h(stopBits);//setStopBits
            port.f(1);
        } catch (Exception e) {
            notifyError("Could not connect to device.");
            port = null;
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            port = null;
            e.printStackTrace();
            notifyError("External barcode scanner is not supported by this device.");
        } catch (NoClassDefFoundError e) {
            port = null;
            notifyError("External barcode scanner is not supported by this device.");
            e.printStackTrace();
        }
        return port;
    }

    private boolean updateConnected(SerialPort portTemp) {
        // The connection counts as up only when a() returns 0, and the result is also stored in
        // the field.
        connected = portTemp.a() == 0;
        return connected;
    }

    private void startTimer(int port) {
        // Any earlier countdown is cancelled first, so only one countdown can call disconnect.
        cancelTimer();
        // Ticks about once a second for 10 seconds and passes the whole seconds left, so 9500 ms
        // left gives 9. Then it disconnects the port index it was started with. CountDownTimer
        // needs a thread with a Looper, so connect must run on such a thread.
        timer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
                notifyTick(millisUntilFinished / 1000, port);
            }

            public void onFinish() {
                disconnect(port);
            }
        }.start();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Settings are checked in order and only the first invalid one is reported, so an invalid port
     * and baud rate give just Invalid Port Number. On a validation failure the port is left
     * untouched and the current connected flag is returned unchanged. The int port argument only
     * labels callbacks and the timer; the device opened comes from portSetting.
     */
    public boolean connect(String portSetting, String baudRateSetting, String dataBitsSetting, String paritySetting, String stopBitsSetting, int port) {
        SerialPort portTemp;

        int portName = parsePortName(portSetting);
        int baudrate = parseBaudRate(baudRateSetting);
        int dataBits = parseDataBits(dataBitsSetting);
        int parity = parseParity(paritySetting);
        int stopBits = parseStopBits(stopBitsSetting);

        if (portName == -1) {
            notifyError("Invalid Port Number");
        } else if (baudrate == -1) {
            notifyError("Invalid Baud Rate");
        } else if (dataBits == -1) {
            notifyError("Invalid Char Length");
        } else if (parity == -1) {
            notifyError("Invalid Parity");
        } else if (stopBits == -1) {
            notifyError("Invalid Stop Bits");
        } else {
            connected = false;
            // Any port already open has b() called on it before it is replaced, and no
            // onDisconnected is sent for it.
            if (this.port != null) {
                this.port.b();
            }
            portTemp = openPort(portName, baudrate, dataBits, parity, stopBits);
            // The field is assigned even when openPort failed, so a failed attempt leaves it null.
            this.port = portTemp;
            if (portTemp != null) {
                connected = updateConnected(portTemp);
                if (connected) {
                    notifyConnected(port);
                    startTimer(port);
                    notifyError("Connected");
                } else {
                    // A port that opened but did not report a connection is closed through
                    // disconnect, which sends onDisconnected.
                    disconnect(port);
                }
            } else {
                connected = false;
            }
        }
        return connected;
    }

    /**
     * It acts only when a port is open, so a second call sends no second onDisconnected.
     * Cancelling the countdown also stops its pending onFinish.
     */
    public void disconnect(int portNumber) {
        if (port != null) {
            port.b();
            port = null;
            connected = false;
            notifyDisconnected(portNumber);

            cancelTimer();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void notifyConnected(int port) {
        if (listener != null) {
            listener.onConnected(port);
        }
    }

    public void notifyDisconnected(int port) {
        if (listener != null) {
            listener.onDisconnected(port);
        }
    }

    public void notifyError(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }

    public void notifyTick(long time, int port) {
        if (listener != null) {
            listener.onTick(time, port);
        }
    }

    public void setListener(SerialListener listener) {
        this.listener = listener;
    }

    /**
     * An open port is needed when the task runs; if none is open, the task ends without a
     * callback. The task calls i() with the command and then polls c() until a non-empty byte
     * array arrives or the port field becomes null. The first reading is delivered once and
     * reading is cleared, so each call gives at most one result, on whatever thread runs the task.
     */
    public void startReading(String command, int port) {
        reading = true;
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                SerialPort first = SerialController.this.port;
                if (first != null) {
                    first.i(command);

                    while (reading) {
                        // The field is read again on each pass, so a disconnect, which sets it to
                        // null, ends the loop.
                        SerialPort current = SerialController.this.port;
                        if (current == null) {
                            break;
                        } else {
                            SerialPort.a data = current.c();
                            if (data != null && data.a != null && data.a.length > 0) {
                                String barcode = "";
                                for (int i = 0; i < data.a.length; i++) {
                                    barcode += (char) data.a[i];
                                }
                                // new String(byte[]) decodes the bytes with the platform's default
                                // charset.
                                String v = new String(data.a);
                                if (listener != null) {
                                    // Here port is the int argument of startReading, which hides
                                    // the field; the field is reached only as
                                    // SerialController.this.port.
                                    listener.onDataReceived(v, port);
                                }
                                reading = false;
                                break;
                            }
                        }
                    }
                }
            }
        });
    }
}
