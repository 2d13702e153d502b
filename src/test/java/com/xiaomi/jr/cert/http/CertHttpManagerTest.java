package com.xiaomi.jr.cert.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.account.PassportAccounts;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class CertHttpManagerTest {

    @Test
    public void expiredServiceTokenIsRefreshedAndTheRequestRetried() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The account whose service token the client sends as a cookie.
        XiaomiAccountManager.setup(context, false).addAccountEntered("alice", "pass-token");
        AccountManager2.setAccountManagerApi(new PassportAccounts(context));

        final List<String> tokens = new ArrayList<>();
        // Port 0 picks a free port; the backlog is 4, bound to loopback only.
        final ServerSocket server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        Thread serving = new Thread(() -> {
            Pattern token = Pattern.compile("serviceToken=([^;]+)");
            // Serves exactly two connections: 401 first, then 200. A third try would find no
            // server.
            for (int i = 0; i < 2; i++) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                    String line;
                    // Reads headers up to the blank line; the request body is never read.
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        Matcher m = token.matcher(line);
                        // Only Cookie headers count. The name check ignores case; the match runs
                        // on the original line.
                        if (line.toLowerCase().startsWith("cookie:") && m.find()) {
                            tokens.add(m.group(1));
                        }
                    }
                    // The bodies are ASCII, so the length in chars equals the length in bytes.
                    String body = i == 0 ? "" : "{\"errCode\":0}";
                    OutputStream out = socket.getOutputStream();
                    // With Connection: close, each try opens a new connection and is seen by
                    // accept.
                    out.write(((i == 0 ? "HTTP/1.1 401 Unauthorized" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
                            + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes("utf-8"));
                    out.flush();
                } catch (Exception ignored) {
                    // Any I/O error stops the server; the test then fails on the response or the
                    // token count.
                    return;
                }
            }
        });
        serving.start();

        Request request = new Request.Builder().url("http://127.0.0.1:" + server.getLocalPort() + "/face/route").build();
        try (Response response = CertHttpManager.getInstance(context).getClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        } finally {
            // The join has a limit so a missing second try can't hang the test. Closing the server
            // ends a pending accept.
            serving.join(5000);
            server.close();
        }

        // both tries carried the account's token; the 401 made the second one a fresh token
        assertEquals(2, tokens.size());
        // The tokens are read only after the join, since the serving thread fills them.
        assertTrue(tokens.get(0).length() > 0);
        assertNotEquals(tokens.get(0), tokens.get(1));
    }
}
