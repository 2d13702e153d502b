/*
 * Holds one block of audio data attributed to a user, together with its format: channel count,
 * sample rate and bits per sample. Every field is set by the constructor and can be replaced by a
 * setter, so the object is a plain mutable carrier with no logic of its own.
 */
package com.jalvirex.tchat.event;

/**
 * 音频数据上抛事件
 */
public class AudioDataEvent {

    // 用户ID
    int userid;
    // 数据
    byte buf[];
    // 数据的字节数
    int len;
    // # 通道数
    int channels;
    // # 每秒采样次数
    int samples_per_sec;
    // # 采样位数
    int bits_per_sample;

    /**
     * Stores the array reference as given, so later writes by the producer to that array show
     * through getBuf; len is not checked against buf.length or against the format fields.
     */
    public AudioDataEvent(int userid, byte[] buf, int len, int channels, int samples_per_sec, int bits_per_sample) {
        this.userid = userid;
        this.buf = buf;
        this.len = len;
        this.channels = channels;
        this.samples_per_sec = samples_per_sec;
        this.bits_per_sample = bits_per_sample;
    }

    public int getBitsPerSample() {
        return bits_per_sample;
    }

    public byte[] getBuf() {
        return buf;
    }

    public int getChannels() {
        return channels;
    }

    public int getLen() {
        return len;
    }

    public int getSamplesPerSec() {
        return samples_per_sec;
    }

    public int getUserid() {
        return userid;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bits_per_sample = bitsPerSample;
    }

    public void setBuf(byte[] buf) {
        this.buf = buf;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setSamplesPerSec(int samplesPerSec) {
        this.samples_per_sec = samplesPerSec;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        // Prints only the metadata; the sample bytes and bits_per_sample are left out.
        return "AudioDataEvent{" +
                "userid=" + userid +
                ", samples_per_sec=" + samples_per_sec +
                ", channels=" + channels +
                ", len=" + len +
                '}';
    }
}
