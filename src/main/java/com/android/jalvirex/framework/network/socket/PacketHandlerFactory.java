/*
 * Picks the ResponsePacketHandler for a connection by its SocketType and binds it to the given
 * ConnectManager: the eight quotation socket types share QuotationPacketHandler, and INFO, TRADE,
 * C_ORDER, T_TRADE and TK_SOCKET each get their own handler.
 */
package com.android.jalvirex.framework.network.socket;

import com.android.thinkive.framework.network.socket.ConnectManager;

import com.android.jalvirex.framework.network.packet.handler.COrderPacketHandler;
import com.android.jalvirex.framework.network.packet.handler.InfoPacketHandler;
import com.android.jalvirex.framework.network.packet.handler.QuotationPacketHandler;
import com.android.thinkive.framework.network.packet.handler.ResponsePacketHandler;
import com.android.thinkive.framework.network.packet.handler.TKSocketPacketHandler;
import com.android.thinkive.framework.network.packet.handler.TTradePacketHandler;
import com.android.thinkive.framework.network.packet.handler.TradePacketHandler;

/**
 * 数据包处理器工厂
 * 
 * 
 */
public class PacketHandlerFactory {
    
	public static ResponsePacketHandler createPacketHandler(ConnectManager connectManager,SocketType socketType) {
		ResponsePacketHandler responsePacketHandler = null;
		// HK_2, for example, matches here and gets the same QuotationPacketHandler class as
		// SocketType.A.
		if (socketType == SocketType.A
		        || socketType == SocketType.BF
		        || socketType == SocketType.HK
		        || socketType == SocketType.HK_2
		        || socketType == SocketType.A_2
		        || socketType == SocketType.BF_2
		        || socketType == SocketType.BF_3
		        || socketType == SocketType.INDEX) {
			responsePacketHandler = new QuotationPacketHandler();
			responsePacketHandler.setConnectManager(connectManager);
		} else if (socketType == SocketType.INFO) {
			responsePacketHandler = new InfoPacketHandler();
		} else if (socketType == SocketType.TRADE) {
			responsePacketHandler = new TradePacketHandler();
		} else if(socketType == SocketType.C_ORDER){
			responsePacketHandler = new COrderPacketHandler();
		}else if(socketType ==SocketType.T_TRADE){
			responsePacketHandler = new TTradePacketHandler(connectManager);
		}else if (socketType == SocketType.TK_SOCKET){
		    responsePacketHandler = new TKSocketPacketHandler(connectManager);
		}
		// A type not listed, or a null socketType, leaves the handler null and the method returns
		// null. Any handler that is created gets the manager here, so quotation handlers receive
		// it twice, as do T_TRADE and TK_SOCKET handlers, which also get it through their
		// constructors.
		if(null!=responsePacketHandler)
		   responsePacketHandler.setConnectManager(connectManager);
		return responsePacketHandler;
	}

}
