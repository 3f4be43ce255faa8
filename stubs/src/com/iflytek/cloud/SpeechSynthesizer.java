package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech SDK's synthesizer (no package of it is served here, and it
 * speaks through iFlytek's cloud). It makes no sound: it calls its listener back on the main
 * thread as if it had spoken the text, begun at once and completed after as long as the text
 * takes at the set speed (200 ms a character at speed 50). What it speaks goes to the log under
 * the tag "SpeechSynthesizer".
 */
public class SpeechSynthesizer {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private SynthesizerListener speaking;
	private Runnable completion;

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			synthesizer.main.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	/** Starts speaking the text, in place of what was being spoken; 0 when started. */
	public synchronized int startSpeaking(String text, final SynthesizerListener listener) {
		cancel();
		int speed = 50;
		try {
			speed = Math.max(1, Integer.parseInt(params.get("speed")));
		} catch (NumberFormatException e) {
			// the default speed
		}
		Log.i("SpeechSynthesizer", "speak " + text);
		speaking = listener;
		completion = new Runnable() {
			@Override
			public void run() {
				synchronized (SpeechSynthesizer.this) {
					speaking = null;
					completion = null;
				}
				listener.onCompleted(null);
			}
		};
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeakBegin();
			}
		});
		// The listener gets only onSpeakBegin and then onCompleted. Unlike the iFlytek SDK, this
		// stub never calls onBufferProgress or onSpeakProgress in between.
		main.postDelayed(completion, (text == null ? 0 : text.length()) * 200L * 50 / speed);
		return 0;
	}

	/** Stops speaking; what was left unsaid is not completed. */
	public synchronized void pauseSpeaking() {
		final SynthesizerListener listener = speaking;
		cancel();
		if (listener != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onSpeakPaused();
				}
			});
		}
	}

	private void cancel() {
		if (completion != null) {
			main.removeCallbacks(completion);
		}
		speaking = null;
		completion = null;
	}
}
