/*
 * Decodes fixed-layout binary market push records from a ByteBuffer into JSONObjects, with one
 * static method per record kind and no state shared between calls. Each method reads its fields
 * strictly in wire order using relative gets in the buffer's current byte order, so the caller
 * must place the buffer's position at the start of the record body, and each successful call
 * advances it by a fixed byte count. Fixed-width text fields are turned into Strings with the
 * platform default charset. Every result carries an int "pushType" tag that the consumer uses to
 * tell record kinds apart, since many keys repeat across kinds. On any exception the stack trace
 * is printed; most methods then return null, but parse10014 and parse20000 through parse20006
 * return the object as filled so far.
 */
package com.android.jalvirex.framework.push.utils;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * Has no fields or instance state, so each method's result depends only on the bytes it reads and
 * the buffer position it starts from.
 */
public class DataParsingTools {

	/**
	 * Reads nine ints (36 bytes) as three up/down/same count groups, first the unprefixed group,
	 * then "a", then "b", and tags the result 10005; fewer than 36 remaining bytes raise
	 * BufferUnderflowException, which is caught and turns into a null return.
	 */
	public static JSONObject IndexSHDataParsing(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The order of these reads is the wire layout: swapping two of them silently moves a
			// count into the wrong key, because all nine fields are the same 4-byte width and no
			// error would be raised.
			int upNum = inData.getInt();
			int downNum = inData.getInt();
			int sameNum = inData.getInt();
			int aUpNum = inData.getInt();
			int aDownNum = inData.getInt();
			int aSameNum = inData.getInt();
			int bUpNum = inData.getInt();
			int bDownNum = inData.getInt();
			int bSameNum = inData.getInt();

			jsonObject.put("upNum", upNum);
			jsonObject.put("downNum", downNum);
			jsonObject.put("sameNum", sameNum);

			jsonObject.put("aUpNum", aUpNum);
			jsonObject.put("aDownNum", aDownNum);
			jsonObject.put("aSameNum", aSameNum);

			jsonObject.put("bUpNum", bUpNum);
			jsonObject.put("bDownNum", bDownNum);
			jsonObject.put("bSameNum", bSameNum);

			jsonObject.put("pushType", 10005);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same layout as IndexSHDataParsing plus a fourth "c" group, 12 ints or 48 bytes, tagged
	 * 10004; the first nine keys are identical in both, so only pushType and the presence of the c
	 * keys tell the two results apart.
	 */
	public static JSONObject IndexSZDataParsing(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			int upNum = inData.getInt();
			int downNum = inData.getInt();
			int sameNum = inData.getInt();
			int aUpNum = inData.getInt();
			int aDownNum = inData.getInt();
			int aSameNum = inData.getInt();
			int bUpNum = inData.getInt();
			int bDownNum = inData.getInt();
			int bSameNum = inData.getInt();
			int cUpNum = inData.getInt();
			int cDownNum = inData.getInt();
			int cSameNum = inData.getInt();

			jsonObject.put("upNum", upNum);
			jsonObject.put("downNum", downNum);
			jsonObject.put("sameNum", sameNum);

			jsonObject.put("aUpNum", aUpNum);
			jsonObject.put("aDownNum", aDownNum);
			jsonObject.put("aSameNum", aSameNum);

			jsonObject.put("bUpNum", bUpNum);
			jsonObject.put("bDownNum", bDownNum);
			jsonObject.put("bSameNum", bSameNum);

			jsonObject.put("cUpNum", cUpNum);
			jsonObject.put("cDownNum", cDownNum);
			jsonObject.put("cSameNum", cSameNum);

			jsonObject.put("pushType", 10004);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads an 8-byte code and a 4-byte float price, 12 bytes in all, tagged 1000.
	 */
	public static JSONObject parse1000(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		String mStockCode;
		float nowPrice;

		try {
			byte[] byteTemp12 = new byte[8];
			inData.get(byteTemp12, 0, 8);
			// The String keeps any padding bytes in the 8-byte field, so a shorter code padded
			// with NUL or spaces arrives with those characters attached unless the consumer trims
			// it.
			mStockCode = new String(byteTemp12);

			nowPrice = inData.getFloat();// 现价
			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("nowPrice", nowPrice);
			jsonObject.put("pushType", 1000);

			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes a 144-byte quote record: 8-byte code, five floats (20), five bid prices and five bid
	 * volumes (40), five ask prices and five ask volumes (40), six totals (24), a 2-byte minute
	 * and a 10-byte state text; tagged 10000.
	 */
	public static JSONObject parse10000(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			float high;
			float low;
			float now;
			float yclose;
			float lbprice;
			float buyprice1;
			float buyprice2;
			float buyprice3;
			float buyprice4;
			float buyprice5;
			float buyvol1;
			float buyvol2;
			float buyvol3;
			float buyvol4;
			float buyvol5;
			float sellprice1;
			float sellprice2;
			float sellprice3;
			float sellprice4;
			float sellprice5;
			float sellvol1;
			float sellvol2;
			float sellvol3;
			float sellvol4;
			float sellvol5;
			float volume;
			float amount;
			float thedeal;
			float inside;
			float outside;
			float thechange;
			short minute;
			String state;

			byte[] byteTemp = new byte[8];
			inData.get(byteTemp, 0, 8);
			mStockCode = new String(byteTemp); // 股票代码
			high = inData.getFloat();// 最高价
			low = inData.getFloat();// 最低价
			now = inData.getFloat();// 现价
			yclose = inData.getFloat();// 昨收
			// yclose is read to keep the position aligned for the fields behind it; it is not
			// placed in the result.
			lbprice = inData.getFloat();// 量比

			// Prices for all five bid levels come first, then all five volumes, so buyprice1 pairs
			// with buyvol1 by index rather than by adjacency on the wire.
			buyprice1 = inData.getFloat();
			buyprice2 = inData.getFloat();
			buyprice3 = inData.getFloat();
			buyprice4 = inData.getFloat();
			buyprice5 = inData.getFloat();
			buyvol1 = inData.getFloat();
			buyvol2 = inData.getFloat();
			buyvol3 = inData.getFloat();
			buyvol4 = inData.getFloat();
			buyvol5 = inData.getFloat();

			// The ask side repeats the bid layout: five prices then five volumes.
			sellprice1 = inData.getFloat();
			sellprice2 = inData.getFloat();
			sellprice3 = inData.getFloat();
			sellprice4 = inData.getFloat();
			sellprice5 = inData.getFloat();
			sellvol1 = inData.getFloat();
			sellvol2 = inData.getFloat();
			sellvol3 = inData.getFloat();
			sellvol4 = inData.getFloat();
			sellvol5 = inData.getFloat();

			volume = inData.getFloat();// 成交量
			amount = inData.getFloat();// 成交额
			thedeal = inData.getFloat();// 成交笔数
			inside = inData.getFloat();// 内盘
			outside = inData.getFloat();// 外盘
			thechange = inData.getFloat();// 涨幅
			// A 2-byte count the existing comment places relative to 9:30; it is adjusted only
			// when stored, further down.
			minute = inData.getShort();// 交易时间 相对于9点半

			byte[] byteTemp1 = new byte[10];
			inData.get(byteTemp1, 0, 10);
			// Ten bytes of state text, decoded without trimming, so padding stays in the stored
			// value.
			state = new String(byteTemp1);

			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("high", high);// 最高价
			jsonObject.put("low", low);// 最低价
			jsonObject.put("now", now);// 现价
			jsonObject.put("volume", volume);// 成交量
			jsonObject.put("amount", amount);// 成交额
			jsonObject.put("lbprice", lbprice);// 量比

			jsonObject.put("buyprice1", buyprice1);
			jsonObject.put("buyprice2", buyprice2);
			jsonObject.put("buyprice3", buyprice3);
			jsonObject.put("buyprice4", buyprice4);
			jsonObject.put("buyprice5", buyprice5);
			jsonObject.put("buyvol1", buyvol1);
			jsonObject.put("buyvol2", buyvol2);
			jsonObject.put("buyvol3", buyvol3);
			jsonObject.put("buyvol4", buyvol4);
			jsonObject.put("buyvol5", buyvol5);

			jsonObject.put("sellprice1", sellprice1);
			jsonObject.put("sellprice2", sellprice2);
			jsonObject.put("sellprice3", sellprice3);
			jsonObject.put("sellprice4", sellprice4);
			jsonObject.put("sellprice5", sellprice5);
			jsonObject.put("sellvol1", sellvol1);
			jsonObject.put("sellvol2", sellvol2);
			jsonObject.put("sellvol3", sellvol3);
			jsonObject.put("sellvol4", sellvol4);
			jsonObject.put("sellvol5", sellvol5);

			jsonObject.put("thedeal", thedeal);// 成交笔数
			jsonObject.put("inside", inside);// 内盘
			jsonObject.put("outside", outside);// 外盘
			jsonObject.put("thechange", thechange);// 涨幅
			// The short is promoted to int before the addition, so no short overflow occurs; 570
			// is 9×60+30, turning the 9:30-relative count into minutes since midnight, e.g. a wire
			// value of 15 gives 585, which is 09:45.
			jsonObject.put("minute", 570 + minute);// 时间偏移
			jsonObject.put("state", state);// 交易状态

			jsonObject.put("pushType", 10000);

			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes a 24-byte tick: 8-byte code, 2-byte minute, float price, int deal count, 2-byte flag
	 * and float previous close; tagged 10001. Unlike parse10000, the minute is stored exactly as
	 * received, with no 570 offset.
	 */
	public static JSONObject parse10001(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			int thedeal;
			short bsFlag;
			short minute;
			float now;
			float yesterday;

			byte[] byteTmp = new byte[8];
			inData.get(byteTmp, 0, 8);
			mStockCode = new String(byteTmp); // 股票代码
			minute = inData.getShort();// 交易时间
			now = inData.getFloat();// 现价
			thedeal = inData.getInt();// 成交单量
			bsFlag = inData.getShort();
			yesterday = inData.getFloat();// 昨收

			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("minute", minute);// 交易时间
			jsonObject.put("thedeal", thedeal);// 成交单量
			jsonObject.put("bsFlag", bsFlag);
			jsonObject.put("now", now);// 现价
			jsonObject.put("yesterday", yesterday);// 昨收
			jsonObject.put("pushType", 10001);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes a 26-byte record: 8-byte code, 2-byte minute, float price, int volume, float average
	 * and a trailing float; tagged 10003.
	 */
	public static JSONObject parse10003(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			// Declared as boxed Short, so the autoboxed value goes into the JSON object through
			// the Object overload of put and is held as a Short instead of an int.
			Short minute;
			float now;
			int thedeal;
			float avgPrice;
			float lead;// 领先指标

			byte[] byteTmp = new byte[8];
			inData.get(byteTmp, 0, 8);
			mStockCode = new String(byteTmp); // 股票代码
			minute = inData.getShort();// 交易时间
			now = inData.getFloat();// 现价
			thedeal = inData.getInt();// 成交量
			avgPrice = inData.getFloat();// 均价
			// This last float is consumed so that a full 26 bytes are read; only the other fields
			// reach the result.
			lead = inData.getFloat();// 领先指标
			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("minute", minute);// 交易时间
			jsonObject.put("thedeal", thedeal);
			jsonObject.put("avgPrice", avgPrice);// 均价
			jsonObject.put("now", now);// 现价
			jsonObject.put("pushType", 10003);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes 58 bytes: a 10-byte leading field, then four groups of three ints (up, down, equal)
	 * under the HSI, GQ, HC and GEM key prefixes; tagged 10008.
	 */
	public static JSONObject parse10008(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			byte[] byteCode = new byte[10];
			// These ten bytes are read only to move past them; nothing from them enters the
			// result, yet dropping the read would shift every count by ten bytes.
			inData.get(byteCode, 0, 10);

			int HSIUpNum;
			int HSIDownNum;
			int HSIEqualNum;

			int GQUpNum;// 国企
			int GQDownNum;
			int GQEqualNum;

			int HCUpNum;// 红筹
			int HCDownNum;
			int HCEqualNum;

			int GEMUpNum;// 创业板
			int GEMDownNum;
			int GEMEqualNum;

			HSIUpNum = inData.getInt();// 恒指上涨
			HSIDownNum = inData.getInt();// 恒指下跌
			HSIEqualNum = inData.getInt();// 恒指平

			GQUpNum = inData.getInt();
			GQDownNum = inData.getInt();
			GQEqualNum = inData.getInt();

			HCUpNum = inData.getInt();
			HCDownNum = inData.getInt();
			HCEqualNum = inData.getInt();

			GEMUpNum = inData.getInt();
			GEMDownNum = inData.getInt();
			GEMEqualNum = inData.getInt();

			jsonObject.put("HSIUpNum", HSIUpNum);
			jsonObject.put("HSIDownNum", HSIDownNum);
			jsonObject.put("HSIEqualNum", HSIEqualNum);

			jsonObject.put("GQUpNum", GQUpNum);
			jsonObject.put("GQDownNum", GQDownNum);
			jsonObject.put("GQEqualNum", GQEqualNum);

			jsonObject.put("HCUpNum", HCUpNum);
			jsonObject.put("HCDownNum", HCDownNum);
			jsonObject.put("HCEqualNum", HCEqualNum);

			jsonObject.put("GEMUpNum", GEMUpNum);
			jsonObject.put("GEMDownNum", GEMDownNum);
			jsonObject.put("GEMEqualNum", GEMEqualNum);

			jsonObject.put("pushType", 10008);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes 12 bytes: a 4-byte code, shorter than the 8-byte codes elsewhere, followed by two
	 * ints; tagged 10009.
	 */
	public static JSONObject parse10009(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			int tradingSessionSubID;
			int tradingSesStatus;
			byte[] byteCode = new byte[4];
			inData.get(byteCode, 0, 4);
			mStockCode = new String(byteCode);
			tradingSessionSubID = inData.getInt();
			tradingSesStatus = inData.getInt();

			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("tradingSessionSubID", tradingSessionSubID);
			jsonObject.put("tradingSesStatus", tradingSesStatus);
			jsonObject.put("pushType", 10009);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes an 89-byte quote that mixes widths: 8-byte code, six floats (24), long volume,
	 * double turnover, two longs, two floats, two doubles and a 1-byte state; tagged 1001.
	 */
	public static JSONObject parse1001(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			float highPrice;
			float lowPrice;
			float openPrice;
			float nowPrice;
			float changeRate;
			float changeValue;
			long volume;
			double turnover;
			long inside;
			long outside;
			float volumeRatio;
			float fivChg;
			double inCapital;
			double outCapital;
			String state;

			byte[] byteTemp12 = new byte[8];
			inData.get(byteTemp12, 0, 8);
			mStockCode = new String(byteTemp12);

			highPrice = inData.getFloat();
			lowPrice = inData.getFloat();
			openPrice = inData.getFloat();
			nowPrice = inData.getFloat();// 现价
			changeRate = inData.getFloat();// 涨跌幅
			changeValue = inData.getFloat();// 涨跌额

			// From here on, widths alternate among 8-byte longs, doubles and 4-byte floats;
			// reading any one with the wrong getter misaligns every field after it without raising
			// an error until the buffer runs short.
			volume = inData.getLong();// 总成交量
			turnover = inData.getDouble();// 成交金额
			inside = inData.getLong();// 内
			outside = inData.getLong();// 外
			volumeRatio = inData.getFloat();// 量比
			fivChg = inData.getFloat();// 5日涨幅
			inCapital = inData.getDouble();
			outCapital = inData.getDouble();

			// The single state byte is the last field, so a record truncated by one byte fails
			// here and the whole call returns null.
			byte[] byteTemp1 = new byte[1];
			inData.get(byteTemp1, 0, 1);
			state = new String(byteTemp1);// 交易状态

			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("nowPrice", nowPrice);
			jsonObject.put("highPrice", highPrice);
			jsonObject.put("lowPrice", lowPrice);
			jsonObject.put("openPrice", openPrice);
			jsonObject.put("changeRate", changeRate);// 涨跌幅
			jsonObject.put("changeValue", changeValue);// 涨跌额

			jsonObject.put("volume", volume);// 成交量
			jsonObject.put("turnover", turnover);// 成交额

			jsonObject.put("inside", inside);// 内盘
			jsonObject.put("outside", outside);// 外盘
			jsonObject.put("volumeRatio", volumeRatio);// 量比
			jsonObject.put("fivChg", fivChg);// 5日涨幅
			jsonObject.put("inCapital", inCapital);
			jsonObject.put("outCapital", outCapital);

			jsonObject.put("state", state);// 交易状态

			jsonObject.put("pushType", 1001);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads 19 bytes of text and stores them untrimmed under "mSZHQTime", tagged 10010.
	 */
	public static JSONObject parse10010(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String SZHQTime;
			byte[] byteTemp13 = new byte[19];
			inData.get(byteTemp13, 0, 19);
			SZHQTime = new String(byteTemp13);
			jsonObject.put("mSZHQTime", SZHQTime);
			jsonObject.put("pushType", 10010);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same 19-byte text layout as parse10010, stored under "mSHHQTime" and tagged 10011.
	 */
	public static JSONObject parse10011(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String SHHQTime;
			byte[] byteTemp13 = new byte[19];
			inData.get(byteTemp13, 0, 19);
			SHHQTime = new String(byteTemp13);
			jsonObject.put("mSHHQTime", SHHQTime);
			jsonObject.put("pushType", 10011);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same 19-byte text layout again, stored under "mGGTHQTime" and tagged 10012.
	 */
	public static JSONObject parse10012(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String GGTHQTime;
			byte[] byteTemp13 = new byte[19];
			inData.get(byteTemp13, 0, 19);
			GGTHQTime = new String(byteTemp13);
			jsonObject.put("mGGTHQTime", GGTHQTime);
			jsonObject.put("pushType", 10012);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same 19-byte text layout, stored under "mSGTHQTime" and tagged 10014, but on failure it
	 * returns an object rather than null.
	 */
	public static JSONObject parse10014(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String SGTHQTime;
			byte[] byteTemp13 = new byte[19];
			inData.get(byteTemp13, 0, 19);
			SGTHQTime = new String(byteTemp13);
			jsonObject.put("mSGTHQTime", SGTHQTime);
			jsonObject.put("pushType", 10014);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after success or a caught exception; if the read underflows, the object returned
		// is empty and has no pushType, so a caller that checks only for null cannot see the
		// failure.
		return jsonObject;
	}

	/**
	 * Reads a 20-byte text field, one byte wider than the 19-byte siblings, and stores it under
	 * "HKHQTime" with no "m" prefix; tagged 10015.
	 */
	public static JSONObject parse10015(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String HKHQTime;
			byte[] byteTemp13 = new byte[20];
			inData.get(byteTemp13, 0, 20);
			HKHQTime = new String(byteTemp13);
			jsonObject.put("HKHQTime", HKHQTime);
			jsonObject.put("pushType", 10015);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes 89 bytes: 8-byte code, a 1-byte side marker, ten float prices (40) and ten int
	 * volumes (40); tagged 1002. priceN and volumeN belong together by their index N.
	 */
	public static JSONObject parse1002(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			String orderSide;
			float price1;
			float price2;
			float price3;
			float price4;
			float price5;
			float price6;
			float price7;
			float price8;
			float price9;
			float price10;

			int volume1;
			int volume2;
			int volume3;
			int volume4;
			int volume5;
			int volume6;
			int volume7;
			int volume8;
			int volume9;
			int volume10;

			byte[] byteTemp = new byte[8];
			inData.get(byteTemp, 0, 8);
			mStockCode = new String(byteTemp);
			byte[] byteTemp1 = new byte[1];
			inData.get(byteTemp1, 0, 1);
			// The side marker is a single byte turned into a one-character String via the default
			// charset.
			orderSide = new String(byteTemp1);
			price1 = inData.getFloat();
			price2 = inData.getFloat();
			price3 = inData.getFloat();
			price4 = inData.getFloat();
			price5 = inData.getFloat();
			price6 = inData.getFloat();
			price7 = inData.getFloat();
			price8 = inData.getFloat();
			price9 = inData.getFloat();
			price10 = inData.getFloat();

			// Volumes are 4-byte ints here, while prices are floats; both widths are 4, so a
			// mix-up would go unnoticed at read time.
			volume1 = inData.getInt();
			volume2 = inData.getInt();
			volume3 = inData.getInt();
			volume4 = inData.getInt();
			volume5 = inData.getInt();
			volume6 = inData.getInt();
			volume7 = inData.getInt();
			volume8 = inData.getInt();
			volume9 = inData.getInt();
			volume10 = inData.getInt();

			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("orderSide", orderSide);

			jsonObject.put("price1", price1);
			jsonObject.put("price2", price2);
			jsonObject.put("price3", price3);
			jsonObject.put("price4", price4);
			jsonObject.put("price5", price5);
			jsonObject.put("price6", price6);
			jsonObject.put("price7", price7);
			jsonObject.put("price8", price8);
			jsonObject.put("price9", price9);
			jsonObject.put("price10", price10);

			jsonObject.put("volume1", volume1);
			jsonObject.put("volume2", volume2);
			jsonObject.put("volume3", volume3);
			jsonObject.put("volume4", volume4);
			jsonObject.put("volume5", volume5);
			jsonObject.put("volume6", volume6);
			jsonObject.put("volume7", volume7);
			jsonObject.put("volume8", volume8);
			jsonObject.put("volume9", volume9);
			jsonObject.put("volume10", volume10);

			jsonObject.put("pushType", 1002);
			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes 20 bytes: 8-byte code, 2-byte minute, two floats and a 2-byte flag; tagged 10025.
	 */
	public static JSONObject parse10025(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			float lxvalue;
			float risetend;
			short minute;
			short flag;

			byte[] byteTemp = new byte[8];
			inData.get(byteTemp, 0, 8);
			mStockCode = new String(byteTemp);

			minute = inData.getShort();
			lxvalue = inData.getFloat();
			risetend = inData.getFloat();
			flag = inData.getShort();
			jsonObject.put("mStockCode", mStockCode);

			jsonObject.put("minute", minute);// 时间
			jsonObject.put("lxvalue", lxvalue);// 流向
			jsonObject.put("risetend", risetend);// 涨跌幅

			jsonObject.put("flag", flag);

			jsonObject.put("pushType", 10025);
			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes 40 bytes: 8-byte code, a double total value (8), then int volume and float/int
	 * price-volume pairs for buy and sell, and a closing float; tagged 10034.
	 */
	public static JSONObject parse10034(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			double totalValueTraded;
			int tradeVolume;
			float buyPrice;
			int buyVol;
			float sellPrice;
			int sellVol;
			float closePrice;

			byte[] byteTemp = new byte[8];
			inData.get(byteTemp, 0, 8);
			mStockCode = new String(byteTemp);

			totalValueTraded = inData.getDouble();// 成交金额
			tradeVolume = inData.getInt();// 成交股数
			buyPrice = inData.getFloat();// 买入价格
			buyVol = inData.getInt();// 买入股数
			sellPrice = inData.getFloat();// 卖出价格
			sellVol = inData.getInt();// 卖出股数
			closePrice = inData.getFloat();// 收盘价

			jsonObject.put("mStockCode", mStockCode);

			jsonObject.put("totalValueTraded", totalValueTraded);
			jsonObject.put("tradeVolume", tradeVolume);
			jsonObject.put("buyPrice", buyPrice);
			jsonObject.put("buyVol", buyVol);
			jsonObject.put("sellPrice", sellPrice);
			jsonObject.put("sellVol", sellVol);
			jsonObject.put("closePrice", closePrice);

			jsonObject.put("pushType", 10034);
			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes 26 bytes: 8-byte code, 2-byte minute, then float price, int volume, float average
	 * and float amount in that order; tagged 10035.
	 */
	public static JSONObject parse10035(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			short minute;
			float now;
			int thedeal;
			float avgPrice;
			float amount;

			byte[] byteTemp = new byte[8];
			inData.get(byteTemp, 0, 8);
			mStockCode = new String(byteTemp);

			minute = inData.getShort();// 时间
			now = inData.getFloat(); // 现价
			thedeal = inData.getInt();// 成交量
			avgPrice = inData.getFloat();// 均价
			amount = inData.getFloat();// 成交金额
			jsonObject.put("mStockCode", mStockCode);

			jsonObject.put("minute", minute);
			jsonObject.put("now", now);
			jsonObject.put("thedeal", thedeal);
			jsonObject.put("avgPrice", avgPrice);
			jsonObject.put("amount", amount);
			jsonObject.put("pushType", 10035);
			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same 26-byte size and result keys as parse10035, but on the wire the average price comes
	 * before the volume.
	 */
	public static JSONObject parse10037(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			short minute;
			float now;
			float avgPrice;
			int thedeal;
			float amount;

			byte[] byteTemp = new byte[8];
			inData.get(byteTemp, 0, 8);
			mStockCode = new String(byteTemp);

			minute = inData.getShort();// 时间
			now = inData.getFloat(); // 现价
			// This read order differs from parse10035; since float and int are both 4 bytes, using
			// the other method's order would put each value in the wrong field with no exception.
			avgPrice = inData.getFloat();// 均价
			thedeal = inData.getInt();// 成交量
			amount = inData.getFloat();// 成交金额

			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("minute", minute);
			jsonObject.put("now", now);
			jsonObject.put("thedeal", thedeal);
			jsonObject.put("avgPrice", avgPrice);
			jsonObject.put("amount", amount);

			jsonObject.put("pushType", 10037);
			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes 22 bytes: 8-byte code, three shorts (6), an int deal count and a float price; tagged
	 * 1004.
	 */
	public static JSONObject parse1004(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			short sFlag;
			short sPubTradeType;
			short sTime;
			int theDeal;
			float nowPrice;

			byte[] byteTemp = new byte[8];
			inData.get(byteTemp, 0, 8);
			mStockCode = new String(byteTemp);

			sFlag = inData.getShort();
			sPubTradeType = inData.getShort();
			sTime = inData.getShort();// 交易时间
			theDeal = inData.getInt();
			nowPrice = inData.getFloat();

			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("sFlag", sFlag);
			jsonObject.put("sPubTradeType", sPubTradeType);
			jsonObject.put("sTime", sTime);
			jsonObject.put("theDeal", theDeal);

			jsonObject.put("nowPrice", nowPrice);
			jsonObject.put("pushType", 1004);
			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes 42 bytes: 8-byte code, 2-byte minute, three floats and an int (16), then a long and
	 * a double (16); tagged 1008.
	 */
	public static JSONObject parse1008(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			short minute;
			float now;
			float avgPrice;
			int thedeal;
			float turnover;
			long totalTurnover;
			double totalAmount;

			byte[] byteTemp = new byte[8];
			inData.get(byteTemp, 0, 8);
			mStockCode = new String(byteTemp);

			minute = inData.getShort();
			now = inData.getFloat();// 现价
			avgPrice = inData.getFloat();// 均价
			thedeal = inData.getInt();// 成交量
			turnover = inData.getFloat();// 换手率
			totalTurnover = inData.getLong();// 总手

			totalAmount = inData.getDouble();// 总金额

			jsonObject.put("mStockCode", mStockCode);

			jsonObject.put("minute", minute);
			jsonObject.put("now", now);
			jsonObject.put("avgPrice", avgPrice);
			jsonObject.put("thedeal", thedeal);
			jsonObject.put("turnover", turnover);

			jsonObject.put("totalTurnover", totalTurnover);
			jsonObject.put("totalAmount", totalAmount);

			jsonObject.put("pushType", 1008);

			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes 36 bytes: 8-byte code, two shorts for day and minute, three float prices, a long
	 * volume and a float amount; tagged 1011.
	 */
	public static JSONObject parse1011(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			short day;
			short minute;
			float openPrice;
			float highPrice;
			float lowPrice;
			long volume;
			float amount;

			byte[] byteTemp = new byte[8];
			inData.get(byteTemp, 0, 8);
			mStockCode = new String(byteTemp);

			day = inData.getShort();
			minute = inData.getShort();
			openPrice = inData.getFloat();
			highPrice = inData.getFloat();
			lowPrice = inData.getFloat();
			// The volume is the only 8-byte field here, sitting between 4-byte floats.
			volume = inData.getLong();
			amount = inData.getFloat();

			jsonObject.put("mStockCode", mStockCode);

			jsonObject.put("day", day);
			jsonObject.put("minute", minute);
			jsonObject.put("openPrice", openPrice);
			jsonObject.put("highPrice", highPrice);
			jsonObject.put("lowPrice", lowPrice);
			jsonObject.put("volume", volume);
			jsonObject.put("amount", amount);
			jsonObject.put("pushType", 1011);
			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes 56 bytes: 8-byte code followed by six doubles (48) of inflow and outflow amounts;
	 * tagged 1013.
	 */
	public static JSONObject parse1013(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			double netInflowOfFunds;
			double netOutflowOfFunds;
			double largeSingleInflow;
			double largeSingleOutflow;
			double smallSingleInflow;
			double smallSingleOutflow;

			byte[] byteTemp = new byte[8];
			inData.get(byteTemp, 0, 8);
			mStockCode = new String(byteTemp);

			netInflowOfFunds = inData.getDouble();
			netOutflowOfFunds = inData.getDouble();
			largeSingleInflow = inData.getDouble();
			largeSingleOutflow = inData.getDouble();
			smallSingleInflow = inData.getDouble();
			smallSingleOutflow = inData.getDouble();

			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("netInflowOfFunds", netInflowOfFunds);

			jsonObject.put("netOutflowOfFunds", netOutflowOfFunds);
			jsonObject.put("largeSingleInflow", largeSingleInflow);
			jsonObject.put("largeSingleOutflow", largeSingleOutflow);
			jsonObject.put("smallSingleInflow", smallSingleInflow);
			jsonObject.put("smallSingleOutflow", smallSingleOutflow);
			jsonObject.put("pushType", 1013);
			return jsonObject;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes a 351-byte record: a 2+8-byte code, 6-byte and 9-byte texts, ten 8-byte totals and
	 * prices (80), five depth levels of 32 bytes each (160), an 8-byte settlement price, 5- and
	 * 13-byte texts, three longs (24), four 4-byte fields (16), a long and three floats (12);
	 * tagged 20000.
	 */
	public static JSONObject parse20000(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			// 2
			byte[] byteTemp2 = new byte[2];
			inData.get(byteTemp2, 0, 2);
			// 8
			byte[] byteTemp8 = new byte[8];
			inData.get(byteTemp8, 0, 8);

			String mStockCode1 = new String(byteTemp2);
			String mStockCode2 = new String(byteTemp8);
			// The two pieces are joined without a separator, e.g. "AB" and "12345678" give
			// "AB12345678", with any padding in either part kept inside the result.
			mStockCode = mStockCode1 + mStockCode2;
			//交易合约、股票
			byte[] byteDStreamID = new byte[6];
			inData.get(byteDStreamID, 0, 6);
			String mSDStreamID = new String(byteDStreamID);
			//证券代码
			byte[] bytesecurityID = new byte[9];
			inData.get(bytesecurityID, 0, 9);
			String securityID = new String(bytesecurityID);
			
			long totalLongPosition = inData.getLong();//总持仓量
			long tradeVolume = inData.getLong();//成交总量
			double totalValueTraded = inData.getDouble();//成交总金额
			double preSettlPrice = inData.getDouble();//前结算价
			double openPrice = inData.getDouble();//开盘价
			double auctionPrice = inData.getDouble();//匹配价格
			double auctionQty = inData.getDouble();//匹配数量
			double heightPrice = inData.getDouble();//最高价
			double lowPrice = inData.getDouble();//最低价
			double tradePrice = inData.getDouble();//最新价
			// Each depth level is interleaved as bid price, bid volume, ask price, ask volume,
			// unlike parse10000, which groups all prices before all volumes.
			double buyPrice1 = inData.getDouble();//委托买一
			long buyVolume1 = inData.getLong();//委托买一数量
			double sellPrice1 = inData.getDouble();//委托卖一
			long sellVolume1 = inData.getLong();//委托卖一数量
			double buyPrice2 = inData.getDouble();//委托买二
			long buyVolume2 = inData.getLong();//委托买二数量
			double sellPrice2 = inData.getDouble();//委托卖二
			long sellVolume2 = inData.getLong();//委托卖二数量
			double buyPrice3 = inData.getDouble();//委托买三
			long buyVolume3 = inData.getLong();//委托买三数量
			double sellPrice3 = inData.getDouble();//委托卖三
			long sellVolume3 = inData.getLong();//委托卖三数量
			double buyPrice4 = inData.getDouble();//委托买四
			long buyVolume4 = inData.getLong();//委托买四数量
			double sellPrice4 = inData.getDouble();//委托卖四
			long sellVolume4 = inData.getLong();//委托卖四数量
			double buyPrice5 = inData.getDouble();//委托买五
			long buyVolume5 = inData.getLong();//委托买五数量
			double sellPrice5 = inData.getDouble();//委托卖五
			long sellVolume5 = inData.getLong();//委托卖五数量
			double settPrice = inData.getDouble();//本次结算价
			
			//交易阶段5
			byte[] bytetradingPhase = new byte[5];
			// Five bytes of phase text and then 13 bytes of timestamp text, both stored untrimmed.
			inData.get(bytetradingPhase, 0, 5);
			String tradingPhase = new String(bytetradingPhase);
			//13
			byte[] bytetimestamp = new byte[13];
			inData.get(bytetimestamp, 0, 13);
			String timestamp = new String(bytetimestamp);
			
			long theDeal = inData.getLong();
			long inside =inData.getLong();
			long outside = inData.getLong();
			int inoutFlag = inData.getInt();
			float theChange = inData.getFloat();
			int dealNo = inData.getInt();
			int serNo =inData.getInt();
			long  iRoundLot = inData.getLong();
			float underChange = inData.getFloat();
			float priceChange = inData.getFloat();
			float volRate = inData.getFloat();
			
			
			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("mDStreamID", mSDStreamID);
			jsonObject.put("securityID", securityID);
			jsonObject.put("totalLongPosition", totalLongPosition);
			jsonObject.put("tradeVolume", tradeVolume);
			jsonObject.put("totalValueTraded", totalValueTraded);
			jsonObject.put("preSettlPrice", preSettlPrice);
			jsonObject.put("openPrice", openPrice);
			jsonObject.put("auctionPrice", auctionPrice);
			jsonObject.put("auctionQty", auctionQty);
			jsonObject.put("heightPrice", heightPrice);
			jsonObject.put("lowPrice", lowPrice);
			jsonObject.put("tradePrice", tradePrice);
			jsonObject.put("buyPrice1", buyPrice1);
			jsonObject.put("buyVolume1", buyVolume1);
			jsonObject.put("sellPrice1", sellPrice1);
			jsonObject.put("sellVolume1", sellVolume1);
			jsonObject.put("buyPrice2", buyPrice2);
			jsonObject.put("buyVolume2", buyVolume2);
			jsonObject.put("sellPrice2", sellPrice2);
			jsonObject.put("sellVolume2", sellVolume2);
			jsonObject.put("buyPrice3", buyPrice3);
			jsonObject.put("buyVolume3", buyVolume3);
			jsonObject.put("sellPrice3", sellPrice3);
			jsonObject.put("sellVolume3", sellVolume3);
			jsonObject.put("buyPrice4", buyPrice4);
			jsonObject.put("buyVolume4", buyVolume4);
			jsonObject.put("sellPrice4", sellPrice4);
			jsonObject.put("sellVolume4", sellVolume4);
			jsonObject.put("buyPrice5", buyPrice5);
			jsonObject.put("buyVolume5", buyVolume5);
			jsonObject.put("sellPrice5", sellPrice5);
			jsonObject.put("sellVolume5", sellVolume5);
			jsonObject.put("settPrice", settPrice);
			jsonObject.put("tradingPhase", tradingPhase);
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("theDeal", theDeal);
			jsonObject.put("inside", inside);
			jsonObject.put("outside", outside);
			jsonObject.put("inoutFlag", inoutFlag);
			jsonObject.put("theChange", theChange);
			jsonObject.put("dealNo", dealNo);
			jsonObject.put("serNo", serNo);
			jsonObject.put("iRoundLot", iRoundLot);
			jsonObject.put("underChange", underChange);
			jsonObject.put("priceChange", priceChange);
			jsonObject.put("volRate", volRate);
			jsonObject.put("pushType", 20000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned whether or not parsing succeeded; since every put follows all the reads, an
		// underflow yields an empty object, while a JSONException from put, for example on a NaN
		// double, leaves only the keys added before it.
		return jsonObject;
	}

	/**
	 * Decodes 38 bytes: 2+8-byte code, 8-byte time text, float price, two ints, float previous
	 * settlement price and two shorts; tagged 20001. On failure it returns the object as filled so
	 * far rather than null.
	 */
	public static JSONObject parse20001(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			// 2
			byte[] byteTemp2 = new byte[2];
			inData.get(byteTemp2, 0, 2);
			// 8
			byte[] byteTemp8 = new byte[8];
			inData.get(byteTemp8, 0, 8);

			String mStockCode1 = new String(byteTemp2);
			String mStockCode2 = new String(byteTemp8);
			mStockCode = mStockCode1 + mStockCode2;
			//成交时间
			byte[] bytetime = new byte[8];
			// The trade time is carried as eight bytes of text, not as a number, and is stored as
			// that String.
			inData.get(bytetime, 0, 8);
			String time = new String(bytetime);
			float tradePrice = inData.getFloat();
			int theDeal = inData.getInt();
			int addPosition = inData.getInt();
			float preSettlePrice = inData.getFloat();
			
			short iStatus = inData.getShort();
			short inoutFlag =inData.getShort();

			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("time", time);
			jsonObject.put("tradePrice", tradePrice);
			jsonObject.put("theDeal", theDeal);
			jsonObject.put("addPosition", addPosition);
			jsonObject.put("preSettlePrice", preSettlePrice);
			jsonObject.put("iStatus", iStatus);
			jsonObject.put("inoutFlag", inoutFlag);
			jsonObject.put("pushType", 20001);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Decodes 42 bytes: 2+8-byte code, two shorts for day and minute, then seven floats (28) for
	 * open, high, low, close, amount, volume and total volume; tagged 20002, returning the partly
	 * filled object on failure.
	 */
	public static JSONObject parse20002(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			// 2
			byte[] byteTemp2 = new byte[2];
			inData.get(byteTemp2, 0, 2);
			// 8
			byte[] byteTemp8 = new byte[8];
			inData.get(byteTemp8, 0, 8);

			String mStockCode1 = new String(byteTemp2);
			String mStockCode2 = new String(byteTemp8);
			mStockCode = mStockCode1 + mStockCode2;
			
			short day = inData.getShort();
			short minute = inData.getShort();
			float open = inData.getFloat();
			float high = inData.getFloat();
			float low = inData.getFloat();
			float close = inData.getFloat();
			float amount = inData.getFloat();
			float volume = inData.getFloat();
			float totalVol = inData.getFloat();

			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("day", day);
			jsonObject.put("minute", minute);
			jsonObject.put("open", open);
			jsonObject.put("high", high);
			jsonObject.put("low", low);
			jsonObject.put("close", close);
			jsonObject.put("amount", amount);
			jsonObject.put("volume", volume);
			jsonObject.put("totalVol", totalVol);
			jsonObject.put("pushType", 20002);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Decodes 40 bytes: 2+8-byte code, 2-byte minute, float price, int deal count, three floats
	 * and a long; tagged 20003, returning the partly filled object on failure.
	 */
	public static JSONObject parse20003(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			// 2
			byte[] byteTemp2 = new byte[2];
			inData.get(byteTemp2, 0, 2);
			// 8
			byte[] byteTemp8 = new byte[8];
			inData.get(byteTemp8, 0, 8);

			String mStockCode1 = new String(byteTemp2);
			String mStockCode2 = new String(byteTemp8);
			mStockCode = mStockCode1 + mStockCode2;
			
			short minute = inData.getShort();
			float now = inData.getFloat();
			int theDeal = inData.getInt();
			float average = inData.getFloat();
			float lead = inData.getFloat();
			float yesterday = inData.getFloat();
			long totalLongPosition = inData.getLong();
			
			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("minute", minute);
			jsonObject.put("now", now);
			jsonObject.put("theDeal", theDeal);
			jsonObject.put("average", average);
			jsonObject.put("lead", lead);
			jsonObject.put("yesterday", yesterday);
			jsonObject.put("totalLongPosition", totalLongPosition);
			jsonObject.put("pushType", 20003);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Decodes 66 bytes: 2+8-byte code, a 40-byte symbol text kept with its padding, and four
	 * floats; tagged 20004, returning the partly filled object on failure.
	 */
	public static JSONObject parse20004(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			// 2
			byte[] byteTemp2 = new byte[2];
			inData.get(byteTemp2, 0, 2);
			// 8
			byte[] byteTemp8 = new byte[8];
			inData.get(byteTemp8, 0, 8);

			String mStockCode1 = new String(byteTemp2);
			String mStockCode2 = new String(byteTemp8);
			mStockCode = mStockCode1 + mStockCode2;
			
			byte[] bytesymbol = new byte[40];
			inData.get(bytesymbol, 0, 40);
			String symbol = new String(bytesymbol);
			float exercisePrice = inData.getFloat();
			float tradePrice = inData.getFloat();
			float upDown = inData.getFloat();
			float chg = inData.getFloat();

			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("symbol", symbol);
			jsonObject.put("exercisePrice", exercisePrice);
			jsonObject.put("tradePrice", tradePrice);
			jsonObject.put("upDown", upDown);
			jsonObject.put("chg", chg);

			jsonObject.put("pushType", 20004);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Reads four ints (16 bytes), two date/time pairs, with no code field, and stores them under
	 * upper-case keys; tagged 20005, returning the partly filled object on failure.
	 */
	public static JSONObject parse20005(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			
			int opshDate = inData.getInt();
			int opshTime = inData.getInt();
			int opszDate = inData.getInt();
			int opszTime = inData.getInt();
			jsonObject.put("OPSHDate", opshDate);
			jsonObject.put("OPSHTime", opshTime);
			jsonObject.put("OPSZDate", opszDate);
			jsonObject.put("OPSZTime", opszTime);

			jsonObject.put("pushType", 20005);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Decodes 130 bytes: 2+8-byte code followed by fifteen doubles (120); tagged 20006, returning
	 * the partly filled object on failure.
	 */
	public static JSONObject parse20006(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			// 2
			byte[] byteTemp2 = new byte[2];
			inData.get(byteTemp2, 0, 2);
			// 8
			byte[] byteTemp8 = new byte[8];
			inData.get(byteTemp8, 0, 8);

			String mStockCode1 = new String(byteTemp2);
			String mStockCode2 = new String(byteTemp8);
			mStockCode = mStockCode1 + mStockCode2;
			double dGGRate = inData.getDouble();
			double dRealGGRate = inData.getDouble();
			double dInValue = inData.getDouble();
			double dTimeValue = inData.getDouble();
			double dVirtualVale = inData.getDouble();
			double dYJRate = inData.getDouble();
			double dVirtualPer = inData.getDouble();
			double dGammaValue = inData.getDouble();
			double dDeletaValue = inData.getDouble();
			double dRhoValue = inData.getDouble();
			double dThetaValue = inData.getDouble();
			double dVegaValue = inData.getDouble();
			double dZFValue = inData.getDouble();
			double dYHBDRate = inData.getDouble();
			double dVolatility = inData.getDouble();//波动率Volatility
			
			jsonObject.put("mStockCode", mStockCode);
			jsonObject.put("dGGRate", dGGRate);
			jsonObject.put("dRealGGRate", dRealGGRate);
			jsonObject.put("dInValue", dInValue);
			jsonObject.put("dTimeValue", dTimeValue);
			jsonObject.put("dVirtualVale", dVirtualVale);
			jsonObject.put("dYJRate", dYJRate);
			jsonObject.put("dVirtualPer", dVirtualPer);
			jsonObject.put("dGammaValue", dGammaValue);
			jsonObject.put("dDeletaValue", dDeletaValue);
			jsonObject.put("dRhoValue", dRhoValue);
			jsonObject.put("dThetaValue", dThetaValue);
			jsonObject.put("dVegaValue", dVegaValue);
			jsonObject.put("dZFValue", dZFValue);
			jsonObject.put("dYHBDRate", dYHBDRate);
			jsonObject.put("dVolatility", dVolatility);
			jsonObject.put("pushType", 20006);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Decodes a 239-byte record: a 31-byte code, nine doubles (72), int volume, double turnover,
	 * five double bid prices, five int bid volumes, five double ask prices, five int ask volumes
	 * and an int deal count; tagged 50000.
	 */
	public static JSONObject parse50000(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			byte[] byteTemp31 = new byte[31];
			inData.get(byteTemp31, 0, 31);
			mStockCode = new String(byteTemp31);
			
			double preClosePrice = inData.getDouble();//昨收盘价preClosePrice
			double closePrice = inData.getDouble();//收盘价closePrice
			double preSettlementPrice = inData.getDouble();//昨结算价preSettlementPrice
			double settlementPrice = inData.getDouble();//结算价settlementPrice
			double openPrice = inData.getDouble();//开盘价Price
			double lastPrice = inData.getDouble();//最新价Price
			double highestPrice = inData.getDouble();//最高价Price
			double lowestPrice = inData.getDouble();//最低价Price
			double openInterest = inData.getDouble();//持仓量openInterest
			// Volume is a 4-byte int placed among 8-byte doubles, so it shifts the alignment of
			// all later fields by four bytes relative to an all-double layout.
			int volume = inData.getInt();//成交总量volume
			double turnover = inData.getDouble();//成交总金额turnover
			double buyprice1 = inData.getDouble();//buyprice1买一
			double buyprice2 = inData.getDouble();//buyprice2买二
			double buyprice3 = inData.getDouble();//buyprice3买三
			double buyprice4 = inData.getDouble();//buyprice4买四
			double buyprice5 = inData.getDouble();//buyprice5买五
			int buyvol1 = inData.getInt();//买一量
			int buyvol2 = inData.getInt();//买二量
			int buyvol3 = inData.getInt();//买三量
			int buyvol4 = inData.getInt();//买四量
			int buyvol5 = inData.getInt();//买五量
			double sellprice1 = inData.getDouble();//卖一
			double sellprice2 = inData.getDouble();//卖二
			double sellprice3 = inData.getDouble();//卖三
			double sellprice4 = inData.getDouble();//卖四
			double sellprice5 = inData.getDouble();//卖五
			int sellvol1 = inData.getInt();//卖一量
			int sellvol2 = inData.getInt();//卖二量
			int sellvol3 = inData.getInt();//卖三量
			int sellvol4 = inData.getInt();//卖四量
			int sellvol5 = inData.getInt();//卖五量
			int thedeal = inData.getInt();//thedeal成交笔数
			
			
			// trim removes leading and trailing characters at or below U+0020, which includes NUL
			// padding, so "ABC" followed by 28 NUL bytes is stored as "ABC"; the 8-byte code
			// methods store their codes without this step.
			jsonObject.put("mStockCode", mStockCode.trim());
			jsonObject.put("preClosePrice", preClosePrice);
			jsonObject.put("closePrice", closePrice);
			jsonObject.put("preSettlementPrice", preSettlementPrice);
			jsonObject.put("settlementPrice", settlementPrice);
			jsonObject.put("openPrice", openPrice);//开盘价Price
			jsonObject.put("lastPrice", lastPrice);//最新价Price
			jsonObject.put("highestPrice",highestPrice);//最高价Price
			jsonObject.put("lowestPrice", lowestPrice);//最低价Price
			jsonObject.put("highestPrice", highestPrice);//最高价Price
			jsonObject.put("openInterest", openInterest);
			jsonObject.put("volume", volume);
			jsonObject.put("turnover", turnover);
			// JSONObject keys are unordered, so putting thedeal here, before the depth fields it
			// follows on the wire, does not change the result.
			jsonObject.put("thedeal", thedeal);
			jsonObject.put("buyprice1", buyprice1);
			jsonObject.put("buyprice2", buyprice2);
			jsonObject.put("buyprice3", buyprice3);
			jsonObject.put("buyprice4", buyprice4);
			jsonObject.put("buyprice5", buyprice5);
			jsonObject.put("buyvol1", buyvol1);
			jsonObject.put("buyvol2", buyvol2);
			jsonObject.put("buyvol3", buyvol3);
			jsonObject.put("buyvol4", buyvol4);
			jsonObject.put("buyvol5", buyvol5);
			jsonObject.put("sellprice1", sellprice1);
			jsonObject.put("sellprice2", sellprice2);
			jsonObject.put("sellprice3", sellprice3);
			jsonObject.put("sellprice4", sellprice4);
			jsonObject.put("sellprice5", sellprice5);
			jsonObject.put("sellvol1", sellvol1);
			jsonObject.put("sellvol2", sellvol2);
			jsonObject.put("sellvol3", sellvol3);
			jsonObject.put("sellvol4", sellvol4);
			jsonObject.put("sellvol5", sellvol5);
			jsonObject.put("pushType", 50000);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Decodes 55 bytes in the same field order as parse10001, but with a 31-byte code and both
	 * prices as 8-byte doubles; the code is trimmed and the result tagged 50001.
	 */
	public static JSONObject parse50001(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			byte[] byteTemp31 = new byte[31];
			inData.get(byteTemp31, 0, 31);
			mStockCode = new String(byteTemp31);
			
			short minute = inData.getShort();// 交易时间
			double now = inData.getDouble();// 现价
			int thedeal = inData.getInt();// 成交单量
			short bsFlag = inData.getShort();
			double yesterday = inData.getDouble();// 昨收
			jsonObject.put("mStockCode", mStockCode.trim());
			jsonObject.put("minute", minute);// 交易时间
			jsonObject.put("thedeal", thedeal);// 成交单量
			jsonObject.put("bsFlag", bsFlag);
			jsonObject.put("now", now);// 现价
			jsonObject.put("yesterday", yesterday);// 昨收
			jsonObject.put("pushType", 50001);
			
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Decodes 69 bytes in the same order as parse10003, using a 31-byte code, doubles for the
	 * prices, and one more trailing double for the previous close; the code is trimmed and the
	 * result tagged 50003.
	 */
	public static JSONObject parse50003(ByteBuffer inData) {
		JSONObject jsonObject = new JSONObject();
		try {
			String mStockCode;
			byte[] byteTmp = new byte[31];
			inData.get(byteTmp, 0, 31);
			mStockCode = new String(byteTmp); // 股票代码
			Short minute = inData.getShort();// 交易时间
			double now = inData.getDouble();// 现价
			int thedeal = inData.getInt();// 成交量
			double avgPrice = inData.getDouble();// 均价
			// This double is consumed so that the previous close after it is read from the right
			// offset; only the other values reach the result.
			double lead = inData.getDouble();// 领先指标
			double yesterday = inData.getDouble();// 昨收
			jsonObject.put("mStockCode", mStockCode.trim());
			jsonObject.put("minute", minute);// 交易时间
			jsonObject.put("thedeal", thedeal);
			jsonObject.put("avgPrice", avgPrice);// 均价
			jsonObject.put("now", now);// 现价
			jsonObject.put("yesterday", yesterday);// 昨收
			
			jsonObject.put("pushType", 50003);
			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
