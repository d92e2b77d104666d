/*
 * Records 8 kHz mono 16-bit PCM from the microphone on a background thread and keeps the loudness
 * of the latest buffer as a 0-100 value. start launches the thread, and getVolume can be polled
 * from any thread. stop only clears the flag that the loop checks, after which the thread stops
 * and releases the AudioRecord itself.
 */
package com.example.ottweb.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 采集麦克风声音并计算当前音量(0-100), 用作演唱评分
 */
public class MP3Recorder {
	private static final int SAMPLE_RATE = 8000;
	/** 16位采样的最大分贝 */
	private static final double MAX_DB = 20 * Math.log10(Short.MAX_VALUE);

	private volatile boolean mIsRecording = false;
	private volatile int mVolume = 0;

	public void start() throws IOException {
		if (mIsRecording) {
			return;
		}
		// Raises the buffer to at least 1600 bytes (SAMPLE_RATE / 5), which is 800 samples or 0.1
		// s of audio per read.
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			throw new IOException("麦克风不可用");
		}
		// The flag is set before the thread starts so its loop runs, and a second start while
		// recording returns at the check above.
		mIsRecording = true;
		record.startRecording();
		new Thread(new Runnable() {
			@Override
			public void run() {
				short[] buffer = new short[bufferSize / 2];
				try {
					while (mIsRecording) {
						int read = record.read(buffer, 0, buffer.length);
						if (read > 0) {
							mVolume = volume(buffer, read);
						}
					}
				} finally {
					record.stop();
					record.release();
				}
			}
		}, "MP3Recorder").start();
	}

	/** 当前音量, 0-100 */
	public int getVolume() {
		return mVolume;
	}

	public void stop() {
		mIsRecording = false;
	}

	private static int volume(short[] buffer, int length) {
		double sum = 0;
		for (int i = 0; i < length; i++) {
			sum += (double) buffer[i] * buffer[i];
		}
		double rms = Math.sqrt(sum / length);
		// An RMS below 1 would give a negative or infinite log, so it counts as silence.
		if (rms < 1) {
			return 0;
		}
		// Converts RMS to decibels and scales by MAX_DB; e.g. RMS 1000 gives 60 dB, and
		// 60·100/90.3 rounds to 66.
		return (int) Math.min(100, Math.round(20 * Math.log10(rms) * 100 / MAX_DB));
	}
}
