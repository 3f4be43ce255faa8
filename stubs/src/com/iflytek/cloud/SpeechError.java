package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's error of a spoken text (see SpeechSynthesizer, which
 * never fails).
 */
public class SpeechError extends Exception {
}
