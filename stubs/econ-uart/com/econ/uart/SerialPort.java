// Stand-in for com.econ.uart.SerialPort, the UART library of a scanner device's vendor (no
// artifact anywhere; its member names are kept as the app's code calls them, shrunk, since the
// real names are unknown). It never claims a device: a() reports failure, so the app treats the
// port as not connected. Reads deliver nothing unless bytes were written with i(), which come
// back as on a looped-back line.
package com.econ.uart;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SerialPort {

    /** Returned by a() when no device is there. */
    private static final int NO_DEVICE = -1;

    /** How long c() waits for data before it returns nothing. */
    private static final long READ_TIMEOUT_MS = 100;

    private final int portNumber;
    private byte[] pending = new byte[0];

    /** The data of one read: its bytes are in the field a. */
    public static class a {
        public byte[] a;

        public a(byte[] bytes) {
            this.a = bytes;
        }
    }

    public SerialPort(int portNumber) {
        this.portNumber = portNumber;
    }

    /** Baud rate (the app's comment: setBandRate). */
    public void d(int baudRate) {
    }

    /** Data bits. */
    public void e(int dataBits) {
    }

    /** Parity: 0 none, 1 even, 2 odd. */
    public void g(int parity) {
    }

    /** Stop bits. */
    public void h(int stopBits) {
    }

    /** A further line setting whose meaning is unknown; the app passes 1. */
    public void f(int value) {
    }

    /** Opens the port: 0 when a device answers. There is none here. */
    public int a() {
        return NO_DEVICE;
    }

    /** Closes the port. */
    public void b() {
        synchronized (this) {
            pending = new byte[0];
            notifyAll();
        }
    }

    /** Writes a command; its bytes become readable, as on a looped-back line. */
    public synchronized void i(String command) {
        byte[] bytes = command.getBytes(StandardCharsets.UTF_8);
        byte[] joined = Arrays.copyOf(pending, pending.length + bytes.length);
        System.arraycopy(bytes, 0, joined, pending.length, bytes.length);
        pending = joined;
        notifyAll();
    }

    /** Reads what has arrived, waiting a little; null when nothing came. */
    public synchronized a c() {
        if (pending.length == 0) {
            try {
                wait(READ_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (pending.length == 0) {
            return null;
        }
        a data = new a(pending);
        pending = new byte[0];
        return data;
    }

    @Override
    public String toString() {
        return "SerialPort(UART" + portNumber + ", no device)";
    }
}
