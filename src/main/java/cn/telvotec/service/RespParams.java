/*
 * Carries one call's result across the binder as a long resultCode and a String resultDetail,
 * written to a Parcel in that order and read back in the same order by the Parcel constructor that
 * CREATOR calls. The no-argument constructor keeps the defaults 1 and the literal "resultDetail",
 * which the field comments tie to an object built locally rather than a processed reply.
 */
package cn.telvotec.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 响应数据类
 */
public class RespParams implements Parcelable {

    /**
     * 结果码：  1 --- 构造器构造对象
     *      0 --- 正常业务处理
     *    负数 --- 错误数据码
     */
    private long resultCode = 1;

    /**
     * 默认为只有本地对象才会走该逻辑
     */
    private String resultDetail = "resultDetail";


    public RespParams() {
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getResultDetail() {
        return resultDetail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(resultCode);
        dest.writeString(resultDetail);
    }


    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDetail(String resultDetail) {
        this.resultDetail = resultDetail;
    }


    public RespParams(long resultCode, String resultDetail) {
        this.resultCode = resultCode;
        this.resultDetail = resultDetail;
    }

    public static final Creator<RespParams> CREATOR = new Creator<RespParams>() {
        @Override
        public RespParams createFromParcel(Parcel in) {
            return new RespParams(in);
        }

        @Override
        public RespParams[] newArray(int size) {
            return new RespParams[size];
        }
    };

    /**
     * Reads must mirror writeToParcel: long first, then string. Swapping them would misread the
     * bytes of every field that follows.
     */
    protected RespParams(Parcel in) {
        resultCode = in.readLong();
        resultDetail = in.readString();
    }
}
