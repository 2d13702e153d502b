/*
 * Turns one payload held in a ByteBuffer into a JSONObject and hands it to PushMangerHelper.
 * getWorkerProcess picks a DataParsingTools parser by the numeric code, reads the payload from the
 * buffer, and when the parser returns an object pushes it under the same code, so callbacks see
 * that code as the message's what value. A null parser result is dropped without notice. Code 101
 * only consumes four bytes, and a code with no case leaves the buffer untouched and pushes
 * nothing.
 */
package com.android.jalvirex.framework.push.workers;

import com.android.jalvirex.framework.push.utils.DataParsingTools;
import com.android.jalvirex.framework.push.utils.manger.PushMangerHelper;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * 描述：实际业务处理类，根据识别码找寻对应的工人进行数据处理分发
 */

public class WorkFactory {

    /**
     * 描述：根据识别码找寻对应的工人进行数据处理
     * @param code 识别码
     * @param buffer 数据缓冲流
     */
    public static void getWorkerProcess(int code,ByteBuffer buffer) {
        // How far the buffer's position moves depends on the parser each case calls; a code with
        // no case matches no label and reads nothing.
        switch (code){
            case 10025:
                // The code passed to push must match the case label, since callbacks tell payloads
                // apart only by that code.
                JSONObject jsonObject = DataParsingTools.parse10025(buffer);
                if (jsonObject!=null){
                    // push only queues the object and returns, so this method finishes before any
                    // callback runs; the first getInstance call also starts the delivery thread.
                    PushMangerHelper.getInstance().push(10025,jsonObject);
                }
                break;
            case 10035:
                // Go by the parse method and the pushed code, not the local variable's name, which
                // differs from case to case.
                JSONObject jSON4003 = DataParsingTools.parse10035(buffer);
                if (jSON4003!=null){
                    PushMangerHelper.getInstance().push(10035,jSON4003);
                }
                break;
            case 10034:
                JSONObject jSON4004 = DataParsingTools.parse10034(buffer);
                if (jSON4004!=null){
                    PushMangerHelper.getInstance().push(10034,jSON4004);
                }
                break;
            case 10000:
                JSONObject jSON10000 = DataParsingTools.parse10000(buffer);
                if (jSON10000!=null){
                    PushMangerHelper.getInstance().push(10000,jSON10000);
                }
                break;
            case 10001:
                JSONObject jSON10001 = DataParsingTools.parse10001(buffer);
                if (jSON10001!=null){
                    PushMangerHelper.getInstance().push(10001,jSON10001);
                }
                break;
            case 10014:
                JSONObject jSON10014 = DataParsingTools.parse10014(buffer);
                if (jSON10014!=null){
                    PushMangerHelper.getInstance().push(10014,jSON10014);
                }
                break;
            case 10015:
                JSONObject jSON10015 = DataParsingTools.parse10015(buffer);
                if (jSON10015!=null){
                    PushMangerHelper.getInstance().push(10015,jSON10015);
                }
                break;
            case 10037:
                JSONObject jSON10037 = DataParsingTools.parse10037(buffer);
                if (jSON10037!=null){
                    PushMangerHelper.getInstance().push(10037,jSON10037);
                }
                break;
            case 50003:
                JSONObject jSON50003 = DataParsingTools.parse50003(buffer);
                if (jSON50003!=null){
                    PushMangerHelper.getInstance().push(50003,jSON50003);
                }
                break;
            // Each four-digit case below follows the same steps: parse, skip on null, push under
            // its own label.
            case 1000:
                JSONObject jSON1000 = DataParsingTools.parse1000(buffer);
                if (jSON1000!=null){
                    PushMangerHelper.getInstance().push(1000,jSON1000);
                }
                break;
            case 1001:
                JSONObject jSON1001 = DataParsingTools.parse1001(buffer);
                if (jSON1001 != null) {
                    PushMangerHelper.getInstance().push(1001,jSON1001);
                }
                break;
            case 1002:
                // parse1002 is handled like the others; only its result variable is named
                // differently.
                JSONObject jsonTimePile = DataParsingTools.parse1002(buffer);
                if (jsonTimePile!=null){
                    PushMangerHelper.getInstance().push(1002,jsonTimePile);
                }
                break;
            case 1004:
                JSONObject est = DataParsingTools.parse1004(buffer);
                if (est != null) {
                    PushMangerHelper.getInstance().push(1004,est);
                }
                break;
            case 1008:
                JSONObject jsonObject1008 = DataParsingTools.parse1008(buffer);
                if (jsonObject1008!=null){
                    PushMangerHelper.getInstance().push(1008,jsonObject1008);
                }
                break;
            case 1011:
                JSONObject jSON1011 = DataParsingTools.parse1011(buffer);
                if (jSON1011 != null) {
                    PushMangerHelper.getInstance().push(1011,jSON1011);
                }
                break;
            case 1013:
                JSONObject jSON1013 = DataParsingTools.parse1013(buffer);
                if (jSON1013!=null){
                    PushMangerHelper.getInstance().push(1013,jSON1013);
                }
                break;
            // 50000 and 50001 sit here while 50003 appears earlier; case order has no effect in a
            // switch, so a new code can go anywhere as long as its label is unique.
            case 50000:
                JSONObject nEW_STOCK = DataParsingTools.parse50000(buffer);
                if (nEW_STOCK!=null){
                    PushMangerHelper.getInstance().push(50000,nEW_STOCK);
                }
                break;
            case 50001:
                JSONObject jSON50001 = DataParsingTools.parse50001(buffer);
                if (jSON50001!=null){
                    PushMangerHelper.getInstance().push(50001,jSON50001);
                }
                break;
            case 10003:
                JSONObject fUTURES_CURRENT_CASE = DataParsingTools.parse10003(buffer);
                if (fUTURES_CURRENT_CASE!=null){
                    PushMangerHelper.getInstance().push(10003,fUTURES_CURRENT_CASE);
                }
                break;
            case 10004:
                // 10004 and 10005 call IndexSZDataParsing and IndexSHDataParsing instead of a
                // parse method named after the code, yet are pushed under their own codes the same
                // way.
                JSONObject indexSZJSONObject = DataParsingTools.IndexSZDataParsing(buffer);
                if (indexSZJSONObject!=null){
                    PushMangerHelper.getInstance().push(10004,indexSZJSONObject);
                }
                break;
            case 10005:
                JSONObject indexSHJSONObject = DataParsingTools.IndexSHDataParsing(buffer);
                if (indexSHJSONObject!=null){
                    PushMangerHelper.getInstance().push(10005,indexSHJSONObject);
                }
                break;
            case 10008:
                // 10008 and 10012 call separate parsers, and each result keeps its own code when
                // pushed.
                JSONObject tAKEN_STOCKJSONObject = DataParsingTools.parse10008(buffer);
                if (tAKEN_STOCKJSONObject!=null){
                    PushMangerHelper.getInstance().push(10008,tAKEN_STOCKJSONObject);
                }
                break;
            case 10012:
                JSONObject tAKEN_STOCKJSONObject10012 = DataParsingTools.parse10012(buffer);
                if (tAKEN_STOCKJSONObject10012!=null){
                    PushMangerHelper.getInstance().push(10012,tAKEN_STOCKJSONObject10012);
                }
                break;
            case 10009:
                JSONObject bill = DataParsingTools.parse10009(buffer);
                if (bill!=null){
                    PushMangerHelper.getInstance().push(10009,bill);
                }
                break;
            case 10010:
                JSONObject jSON10010 = DataParsingTools.parse10010(buffer);
                if (jSON10010!=null){
                    PushMangerHelper.getInstance().push(10010,jSON10010);
                }
                break;
            case 10011:
                JSONObject recevieDetailList = DataParsingTools.parse10011(buffer);
                if (recevieDetailList!=null){
                    PushMangerHelper.getInstance().push(10011,recevieDetailList);
                }
                break;
            // Codes 20000 through 20006 form an unbroken run of cases, each with its own parser
            // method.
            case 20000:
                JSONObject jSON20000 = DataParsingTools.parse20000(buffer);
                if (jSON20000!=null){
                    PushMangerHelper.getInstance().push(20000,jSON20000);
                }
                break;
            case 20001:
                JSONObject jSON20001 = DataParsingTools.parse20001(buffer);
                if (jSON20001!=null){
                    PushMangerHelper.getInstance().push(20001,jSON20001);
                }
                break;
            case 20002:
                JSONObject jSON20002 = DataParsingTools.parse20002(buffer);
                if (jSON20002!=null){
                    PushMangerHelper.getInstance().push(20002,jSON20002);
                }
                break;
            case 20003:
                JSONObject jSON20003 = DataParsingTools.parse20003(buffer);
                if (jSON20003!=null){
                    PushMangerHelper.getInstance().push(20003,jSON20003);
                }
                break;
            case 20004:
                JSONObject jSON20004 = DataParsingTools.parse20004(buffer);
                if (jSON20004!=null){
                    PushMangerHelper.getInstance().push(20004,jSON20004);
                }
                break;
            case 20005:
                JSONObject jSON20005 = DataParsingTools.parse20005(buffer);
                if (jSON20005!=null){
                    PushMangerHelper.getInstance().push(20005,jSON20005);
                }
                break;
            case 20006:
                JSONObject jSON20006 = DataParsingTools.parse20006(buffer);
                if (jSON20006!=null){
                    PushMangerHelper.getInstance().push(20006,jSON20006);
                }
                break;
            case 101:
                // 只读取一个int，不做分发
                buffer.getInt();
                break;

        }
    }
}
