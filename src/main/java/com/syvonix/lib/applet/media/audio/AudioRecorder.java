/*
 * Records raw PCM from the microphone and passes each filled buffer to a listener on a background
 * thread. startRecording sizes the buffer with getMinBufferSize, creates and starts an
 * AudioRecord, then launches RecordingLoop, which keeps reading until stopRequested turns true.
 * stop() raises that flag, interrupts the thread, stops and releases the recorder and drops the
 * listener, so setListener must be called again before a later recording delivers data.
 */
package com.syvonix.lib.applet.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

public class AudioRecorder {
	
	private AudioRecord recorder;

	private OnAudioDataListener listener ;
	private int bufferSize=AudioRecord.getMinBufferSize(44100,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
	private volatile boolean recording = false;//标记是否在执行
	private volatile boolean stopRequested = false;//标记是否已请求停止
	private Thread thread;
  
	private boolean ready = true;
	
	public  void start() {
		startRecording(MediaRecorder.AudioSource.MIC,44100,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
	}
	
	
	public  void stop() {
		if(!recording)return;
        // Set first so RecordingLoop leaves its loop instead of reading from the recorder that is
        // released below.
        stopRequested = true;
        try{
        	thread.interrupt();
			recorder.stop();
			recorder.release();
        	}catch(Exception e){}
        recording = false;
        listener = null;
	}

	/**
	 * @param audioSource 采音源,实际固定使用MediaRecorder.AudioSource.MIC
	 * @param sampleRate 采样频率,默认为44100
	 * @param channels 声道数,默认为AudioFormat.CHANNEL_IN_MONO
	 * @param encoding 数据格式,默认为AudioFormat.ENCODING_PCM_16BIT
	 */
	public  void startRecording(int audioSource,int sampleRate,int channels,int encoding) {
		//已初始化了录音对象，且当前正在录音，直接返回
		if(recording && ready) return;
		bufferSize = AudioRecord.getMinBufferSize(sampleRate,channels,encoding);
		//参数不被支持，直接返回
		if(bufferSize==AudioRecord.ERROR_BAD_VALUE&& ready)return;
		if(ready) recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,sampleRate,channels,encoding,bufferSize);
		try{
			recorder.startRecording();
		}catch(Throwable t){
			t.printStackTrace();
			return ;
		}
		stopRequested = false;
		thread = new Thread(new RecordingLoop());
		thread.start();
		recording = true;
	}
	
	public void setListener(OnAudioDataListener listener){
		this.listener = listener;
	}
	
	public  interface OnAudioDataListener {
		public  void onAudioData(byte[] data,int size);
	}
	
	/**录音循环线程*/
	private class RecordingLoop implements Runnable{
		@Override
		public void run() {
			byte[] data;
			int len;
			while(!stopRequested){
				// A fresh array is made on each pass, so a listener may keep the array it received
				// without the next read overwriting it.
				data = new byte[bufferSize];
				len = recorder.read(data, 0, bufferSize);
				// read returns a negative error code on failure; those results and empty reads are
				// dropped, and the loop keeps going.
				if(len>0){
					if(listener!=null) listener.onAudioData(data, len);
				}
				// 每次读取后短暂休眠
				SystemClock.sleep(10);
			}
		}
	};

}
