/*
 * Measures TCP round-trip delay to a host and posts the result to a Handler as a READ_CARD_DELAY
 * message. It connects through DelayUtil, times count sends of the same buffer, then posts either
 * the average in milliseconds or a negative error code, and closes the socket. The socket, average
 * and failedTime are static fields of DelayUtil, so each run resets them first.
 */
package com.veltefen.idocr.util;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

final class DelayTask implements Runnable {
    private final String host;
    private final int port;
    private final Handler handler;
    private final int count;

    DelayTask(String host,int port,Handler handler,int count){
        this.host=host;
        this.port=port;
        this.handler=handler;
        this.count=count;
    }
    @Override
    public final void run() {
        DelayUtil.average = 0;
        byte [] buffer = HexConverter.hexToBytes("");
        long time = 0;
        int reresult = DelayUtil.tcpInit(host,port,handler);
        // A failed connect posts -20003 (timeout) or -20004 (other error) and ends the run before
        // any send.
        if (reresult<0){
            Message message = new Message();
            message.what = DelayUtil.READ_CARD_DELAY;
            message.arg1 = reresult;
            handler.sendMessage(message);
            return;
        }
        DelayUtil.failedTime = 0;
        for (int i = 0;i<count;i++){
            long singletime = DelayUtil.sendTCP(buffer);
            // Zero from a mismatched reply passes here but adds nothing to the total.
            if ( singletime>= 0) {
                time=time+singletime;
            }else {
                Message message = new Message();
                message.what = DelayUtil.READ_CARD_DELAY;
                message.arg1 = (int) singletime;
                handler.sendMessage(message);
                // The error is this run's only result: no average of the rounds before it.
                time = 0;
                break;
            }
        }
        // When every round was a mismatch, or a round errored, time is 0 and no average is posted.
        if (time>0){
            // Mismatched rounds are left out of the divisor: rounds of 40, 0 and 60 ms with one
            // failure give 100/(3-1) = 50 ms.
            if ( DelayUtil.failedTime != 0 && DelayUtil.failedTime <= count){
                DelayUtil.average = time/(count-DelayUtil.failedTime);
            }else {
                DelayUtil.average = time/count;
            }
            Message message = new Message();
            message.what = DelayUtil.READ_CARD_DELAY;
            message.arg1 = (int) DelayUtil.average;
            handler.sendMessage(message);
        }
        // Reached after both the average and the error path, so the socket is closed either way.
        try {
            DelayUtil.closeTcpsocket();
        }catch (IOException ex){
            ex.printStackTrace();
        }
    }
}
