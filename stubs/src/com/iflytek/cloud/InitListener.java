package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's listener of the synthesizer's start (see
 * SpeechSynthesizer); code 0 is success.
 */
public interface InitListener {
	void onInit(int code);
}
