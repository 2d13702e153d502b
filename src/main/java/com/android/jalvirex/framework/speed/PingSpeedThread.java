/*
 * Probes an address by running the system ping once against its host. It reports success only when
 * ping printed output and exited with code 0. Output is drained before waitFor is called.
 */
package com.android.jalvirex.framework.speed;

import android.text.TextUtils;

import com.android.jalvirex.framework.util.FormatUtil;
import com.android.jalvirex.framework.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class PingSpeedThread extends BaseSpeedThread {

    /**
     * Sends one echo request (-c 1) with a two-second overall deadline (-w 2). The extra space
     * added at exec has no effect, because exec splits the command on whitespace.
     */
    private static final String PING_COMMAND = "ping -c 1 -w 2 ";

    PingSpeedThread(String address, IOnHttpSpeedThreadResponse response
            , IOnHttpSpeedThreadFailedResponse failedResponse) {
        super(address, response, failedResponse);
    }

    @Override
    public void run() {
        super.run();
        Process process;
        InputStream iStream = null;
        String serverAddr = FormatUtil.formatUrlToHost(mAddress);
        BufferedReader bufferedReader = null;
        try {

            Log.d("start ping serverAddr  = " + serverAddr);

            process = Runtime.getRuntime().exec(PING_COMMAND + " " + serverAddr);
            iStream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(iStream));
            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            int exitCode = process.waitFor();
            // Success needs both output and a zero exit code from ping.
            synchronized (this) {
                Log.i("ping response  = " + buffer);
                if (TextUtils.isEmpty(buffer) || exitCode != 0) {
                    onSpeedFailed();
                } else {
                    onSpeedSuccess();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            onSpeedFailed();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports failure. Once the flag is set,
            // onSpeedSuccess would drop a success anyway.
            Thread.currentThread().interrupt();
            onSpeedFailed();
        } finally {
            try {
                if (iStream != null) {
                    iStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
