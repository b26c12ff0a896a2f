/*
 * Stand-in for a network receipt printer (raw TCP, as on port 9100), not a real printer: it listens
 * on 127.0.0.1 and keeps every byte it receives, in order, so a test can read what the app sent.
 * Tests start and close it; the app never does.
 */
package com.taldavik.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PrinterStub {

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int connections = 0;

    /** Listens on 127.0.0.1:port (0 takes a free port, see getPort). */
    public PrinterStub(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread accept = new Thread() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = server.accept();
                        synchronized (PrinterStub.this) {
                            connections++;
                        }
                        Thread read = new Thread() {
                            public void run() {
                                read(socket);
                            }
                        };
                        read.setDaemon(true);
                        read.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    private void read(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                synchronized (this) {
                    received.write(buf, 0, n);
                }
            }
            socket.close();
        } catch (IOException e) {
            // the client went away
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Every byte received so far, over all connections. */
    public synchronized byte[] getBytes() {
        return received.toByteArray();
    }

    /** The bytes received so far read as ISO-8859-1, one char a byte (ASCII text reads as is). */
    public String getText() {
        return new String(getBytes(), StandardCharsets.ISO_8859_1);
    }

    public synchronized int getConnections() {
        return connections;
    }

    public synchronized void clear() {
        received.reset();
    }

    public boolean contains(byte[] pattern) {
        return indexOf(getBytes(), pattern) >= 0;
    }

    /** Waits until the bytes received hold pattern, at most timeoutMs. */
    public boolean waitFor(byte[] pattern, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!contains(pattern)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    public static int indexOf(byte[] data, byte[] pattern) {
        for (int i = 0; i + pattern.length <= data.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    public void close() throws IOException {
        server.close();
    }

}
