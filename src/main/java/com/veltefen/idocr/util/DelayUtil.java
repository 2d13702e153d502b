/*
 * Holds the one static socket and its streams that DelayTask uses. getDelayTime checks the round
 * count and starts a thread running DelayTask; that task calls tcpInit, then sendTCP once per
 * round, then closeTcpsocket. Results reach the handler as READ_CARD_DELAY messages whose arg1 is
 * either a delay in milliseconds or a negative code.
 */
package com.veltefen.idocr.util;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class DelayUtil {

    public static final int READ_CARD_DELAY = 40000004;
    private static Socket msocket;
    private static OutputStream socketOut;
    private static InputStream socketIn;

    /**
     * Mean delay in ms of the latest run, reset by DelayTask when a run starts.
     */
    static long average = 0;
    /**
     * Rounds of the current run whose reply did not match, counted by sendTCP.
     */
    static int failedTime = 0;

    /**
     * The streams close before the socket; if one close throws, the later ones are skipped.
     */
    static void closeTcpsocket() throws IOException {
        if ( socketIn != null) {
            socketIn.close();
        }
        if ( socketOut != null) {
            socketOut.close();
        }
        if ( msocket != null) {
            msocket.close();
        }
    }

    public static void getDelayTime(Handler handler ,int delayNum,String hostname,int port){
        // Only 1 to 5 rounds are allowed; 0 or 6 posts -13011 and starts no thread.
        if (delayNum>0&& delayNum<=5){
            new Thread(new DelayTask(hostname, port, handler, delayNum)).start();
        }else {
            Message message = new Message();
            message.what = READ_CARD_DELAY;
            message.arg1 = -13011;
            handler.sendMessage(message);
        }

    }
    /**
     * Times one write plus a two-byte read, so the figure includes the host's reply time; 0 means
     * a mismatched reply, -20003 a five-second read timeout, -20004 any other failure.
     */
    static long sendTCP( byte[] senddata) {
        long time=0;
        byte[] recvdata = new byte[2];
        try {
            long starttime =  System.currentTimeMillis();
            sendcardtran(socketOut, senddata);

            msocket.setSoTimeout(5000);
            // A short read or end of stream (-1) makes len differ from 2, which counts as a
            // failure.
            int len = socketIn.read( recvdata);
            String data = HexConverter.bytesToHex( recvdata);
            if(!"".equals(data)||len!=2){
                failedTime++;
            }else {
                long endtime =  System.currentTimeMillis();
                time=endtime-starttime;
            }
            return time;
        } catch (SocketTimeoutException ex) {
            return -20003;
        } catch (Exception ex) {
            return -20004;
        }

    }
    private static void  sendcardtran(OutputStream os, byte[] sndBuf) throws IOException {
        // A null buffer or stream writes nothing, and the caller still waits for a reply.
        if (sndBuf == null || os == null) {
            return;
        }
        os.write(sndBuf, 0, sndBuf.length);
        os.flush();
    }
    /**
     * Returns 0 once connected and both streams are stored, or -20003 or -20004 on failure.
     */
    static int tcpInit(String hostname,int port,Handler handler )  {
        try {
            msocket = new Socket();
            msocket.connect(new InetSocketAddress(hostname, port), 3 * 1000);
            if (!msocket.isConnected()) {
                msocket.connect(new InetSocketAddress(hostname, port), 2 * 1000);
            }
            // Without a read timeout a silent host would block the read in sendTCP indefinitely.
            msocket.setSoTimeout(5000);
            // Turns off Nagle's algorithm so each small write leaves at once instead of waiting to
            // be merged, which would inflate the measured time.
            msocket.setTcpNoDelay(true);
            socketOut = msocket.getOutputStream();
            socketIn = msocket.getInputStream();

        }catch (SocketTimeoutException ex){
            return -20003;
        } catch (Exception e) {
            return -20004;
        }
        return 0;
    }
}
