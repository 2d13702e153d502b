/*
 * Chooses the outgoing packet class for a queued socket request from its SocketType. This lets
 * SocketRequest send and track any request through the common IPacket interface.
 */
package com.android.thinkive.framework.network.socket;

import com.android.jalvirex.framework.network.socket.SocketType;

import com.android.jalvirex.framework.network.packet.COrderRequestPacket;
import com.android.thinkive.framework.network.packet.IPacket;
import com.android.thinkive.framework.network.packet.InfoRequestPacket;
import com.android.jalvirex.framework.network.packet.QuotationRequestPacket;
import com.android.jalvirex.framework.network.packet.TKSocketRequestPacket;
import com.android.jalvirex.framework.network.packet.TTradeRequestPacket;
import com.android.jalvirex.framework.network.packet.TradeRequestPacket;

public class RequestPacketFactory {


    public static IPacket createRequestPacket(ConnectManager manager, SocketRequestBean request){
        SocketType socketType = request.getSocketType();
        // The eight quotation market types all share one packet class.
        if (socketType == SocketType.A
                || socketType == SocketType.BF
                || socketType == SocketType.HK
                || socketType == SocketType.HK_2
                || socketType == SocketType.A_2
                || socketType == SocketType.BF_2
                || socketType == SocketType.BF_3
                || socketType == SocketType.INDEX) {
            return new QuotationRequestPacket(request);
        } else if (socketType == SocketType.INFO) {
            return new InfoRequestPacket(request);
        } else if (socketType == SocketType.TRADE) {
            return new TradeRequestPacket(request);
        } else if (socketType == SocketType.C_ORDER) {
            return new COrderRequestPacket(request);
        } else if (socketType == SocketType.T_TRADE) {
            // Only the T_TRADE and TK_SOCKET packets receive the connection manager as well as the
            // request.
            return new TTradeRequestPacket(manager, request);
        } else if (socketType == SocketType.TK_SOCKET){
            return new TKSocketRequestPacket(manager, request);
        } else {
            // Any other type, including null, yields null, since the == comparisons never
            // dereference the type. SocketRequest then reports the failure through its generic
            // catch when getFlowNo is called on the null packet.
            return null;
        }
    }

}
