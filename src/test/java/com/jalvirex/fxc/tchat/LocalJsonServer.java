package com.jalvirex.fxc.tchat;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/** The video servers' HTTP side on this machine: answers each form post with the next queued JSON (or the fallback). */
public class LocalJsonServer implements Closeable {
    /**
     * Each request takes the next queued answer, in order. When the queue is empty the fallback
     * answers, so a test queues only the answers that differ.
     */
    public final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /** The form fields of each request, in order. */
    public final BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
    private final ServerSocket server;

    public LocalJsonServer(String fallback) throws IOException {
        // Port 0 picks a free port, so url() reads the port back from the socket. The socket is
        // bound to loopback only.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serve = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    int length = 0;
                    // Headers are read up to the blank line. If a connection closes before that
                    // line, readLine returns null and the catch below drops that connection.
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                    }
                    char[] buf = new char[length];
                    // read may return fewer chars than asked, so this loops until the whole body
                    // is in.
                    for (int n = 0; n < length; ) n += in.read(buf, n, length - n);
                    JSONObject form = new JSONObject();
                    // An empty body still gives one field, with an empty name and an empty value.
                    for (String pair : new String(buf).split("&")) {
                        String[] kv = pair.split("=", 2);
                        form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    }
                    // The form is recorded before the answer is sent.
                    requests.add(form);
                    String next = answers.poll();
                    byte[] answer = (next != null ? next : fallback).getBytes(StandardCharsets.UTF_8);
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + answer.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    out.write(answer);
                    out.flush();
                } catch (Exception ignored) {
                }
            }
        });
        // As a daemon, this thread never keeps the JVM alive after the tests end.
        serve.setDaemon(true);
        serve.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/servlet/json";
    }

    @Override
    public void close() throws IOException {
        // Closing the socket makes accept throw. The catch swallows that, and the loop ends
        // because isClosed is now true.
        server.close();
    }
}
