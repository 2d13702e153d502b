/*
 * Worker thread that drains the connection manager's request queue one request at a time. For each
 * request it builds a packet via RequestPacketFactory, registers the request under the packet's
 * flow number, writes the packet to the manager's output stream and starts a timeout timer. On
 * failure, the registration is removed and the request's listener gets a SocketException. The
 * thread runs until quit() is called.
 */
package com.android.thinkive.framework.network.socket;

import com.android.jalvirex.framework.network.NetWorkTipsManager;
import com.android.thinkive.framework.network.packet.IPacket;
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.util.logger.LogBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;

public class SocketRequest extends Thread {

    /**
     * The queue object the manager returned at construction; the thread blocks on it between
     * requests.
     */
    private final BlockingQueue<SocketRequestBean> mQueue;

    /**
     * volatile, so the flag written by quit() on another thread is seen once take() is
     * interrupted.
     */
    private volatile boolean mQuit = false;

    private ConnectManager mConnectManager;

    private OutputStream mOut;


    public SocketRequest(ConnectManager connectManager) {
        mQueue = connectManager.getRequestQueue();
        mConnectManager = connectManager;
    }

    /**
     * The flag must be set before interrupting, otherwise the interrupted take() would just loop
     * back to waiting.
     */
    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            SocketRequestBean request;
            SocketResponseListener listener;
            try {
                request = mQueue.take();
                listener = request.getListener();
            } catch (InterruptedException e) {
                // An interrupt without quit() is ignored, and the thread waits for the next
                // request.
                if (mQuit) {
                    return;
                }
                continue;
            }
            // Set anew for each request: if packet creation fails, the catch removes 0, not the
            // flowNo of the previous request, which may still be awaiting its answer.
            int flowNo = 0;
            try {
                // The stream is fetched per request, so each send uses whatever stream the manager
                // currently holds.
                mOut = mConnectManager.getOutputStream();
                IPacket iPacket = RequestPacketFactory.createRequestPacket(mConnectManager, request);
                flowNo = iPacket.getFlowNo();
                if (Log.isDebug) {
                    LogBuilder sb = new LogBuilder();
                    sb.appendln("Network-Request | " + "开始请求：+ + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +");
                    sb.append("Network-Request | " + request.getUrlName() + "_");
                    sb.append("funcNo:" + request.getParam().get("funcno") + "_");
                    sb.append("flowNo:" + flowNo + "_请求_");
                    sb.appendln(request.getUrlAddress());
                    sb.appendln("Network-Request | " + "-------请求URL---------");
                    sb.append("Network-Request | " + request.getUrlName() + ":");
                    sb.appendln(request.getUrlAddress());
                    sb.appendln("Network-Request | " + "-------请求流水号-------");
                    sb.appendln("Network-Request | " + "flowNo:" + flowNo);
                    sb.appendln("Network-Request | " + "-------请求参数begin-------");
                    sb.appendln("Network-Request | " + "请求头:");
                    sb.appendln("Network-Request | " + request.getHeader());
                    sb.appendln("Network-Request | " + "请求入参:");
                    sb.appendln("Network-Request | " + request.getParam());
                    sb.appendln("Network-Request | " + "-------请求参数end--------");
                    sb.appendln("Network-Request | " + "结束请求：- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");
                    // Splits the maps' string form onto prefixed lines, so "{a=1, b=2}" prints as
                    // "{", "a=1", " b=2" and "}", each after the prefix. Commas anywhere else in
                    // the text are split the same way.
                    String logStr = sb.toString().trim().replace(",", "\n" + "Network-Request | ");
                    logStr = logStr.replace("{", "{\n" + "Network-Request | ");
                    logStr = logStr.replace("}", "\n" + "Network-Request | " + "}");
                    Log.d(logStr);
                }

                // The request is registered before the write, so the entry exists by the time the
                // bytes are sent; the timer starts only after a successful write.
                mConnectManager.putRequest(flowNo, request);
                // Locks on the stream object, so this write does not interleave with any other
                // code synchronizing on the same stream.
                synchronized (mOut) {
                    iPacket.sendPacket(mOut);
                }
                mConnectManager.putRequestTimer(flowNo, System.currentTimeMillis(), request.getTimeOut());

            } catch (IOException e) {
                // Write or stream failures become a NETWORK-type error; removeRequest is called
                // only when a listener exists.
                e.printStackTrace();
                if (listener != null) {
                    Log.d("==========tk===SocketRequest 1");
                    mConnectManager.removeRequest(flowNo);
                    listener.onErrorResponse(new SocketException(NetWorkTipsManager.getInstance().getTip("-100000"), SocketException.ExceptionType.NETWORK));
                }
            } catch (Exception e) {
                // Any other failure, including a null packet from the factory, keeps the cause;
                // flowNo is still 0 if the failure came before getFlowNo returned.
                e.printStackTrace();
                if (listener != null) {
                    Log.d("==========tk===SocketRequest 2");
                    mConnectManager.removeRequest(flowNo);
                    listener.onErrorResponse(new SocketException(NetWorkTipsManager.getInstance().getTip("-100000"), e));
                }
            }
        }
    }
}
