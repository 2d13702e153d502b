/*
 * Background thread that takes BusinessPackage requests from the shared TcpClient queue, packs
 * each one and writes it fully to the channel given at construction, until quit interrupts it.
 * Writes happen only while the ConnectManager is authed.
 */
package com.android.jalvirex.framework.network.socket;

import com.android.thinkive.framework.network.socket.ConnectManager;

import com.android.jalvirex.framework.push.TcpClient;
import com.android.jalvirex.framework.push.beans.BusinessPackage;
import com.android.jalvirex.framework.push.utils.PriceProtocolUtil;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class PushDataRequestThread extends Thread {
	private SocketChannel sSocketChannel;
	private ConnectManager connectManager;
	public PushDataRequestThread(ConnectManager  connectManager, SocketChannel socketChannel) {
			this.connectManager = connectManager;
			sSocketChannel = socketChannel;
	}

	private synchronized int writeData(ByteBuffer byteBuffer) throws Exception {
		return sSocketChannel.write(byteBuffer);
	}
	public void quit() {
		this.interrupt();
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (!isInterrupted()) {
			// poll removes the package even when it is not sent, so one taken while not authed is
			// dropped.
			BusinessPackage pack = TcpClient.sParameterQueue.poll();
			if(pack == null)
				continue;
			if (pack != null && connectManager.isAuthed()) {
				System.out.println("=======发送订阅数据=====");
				ByteBuffer byteBuffer = PriceProtocolUtil.packRequest(pack);
				try {
					while ((byteBuffer.hasRemaining()) && (writeData(byteBuffer) >= 0)) {
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					// A failed write discards every queued request, while the thread keeps
					// running.
					TcpClient.sParameterQueue.clear();
				}
			}
		}
	}

}
