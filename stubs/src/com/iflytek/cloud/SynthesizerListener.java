package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's listener of one spoken text (see SpeechSynthesizer).
 */
public interface SynthesizerListener {
	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	/** error is null when the whole text was spoken. */
	void onCompleted(SpeechError error);

	void onBufferProgress(int percent, int beginPos, int endPos, String info);
}
