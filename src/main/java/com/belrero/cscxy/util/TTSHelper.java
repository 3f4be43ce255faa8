/*
 * Speaks a text aloud through a shared speech synthesizer and reports the outcome to the caller's
 * Handler. The synthesizer is created on the first call and kept in a static field for later
 * calls. Its parameters are set again before every speak request. On completion FINISH or FAILE is
 * posted to the handler. A nonzero start code or a failed init shows a toast instead.
 */
package com.belrero.cscxy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.belrero.util.DialogHelper;

public class TTSHelper {

    /**
     * Static and shared by every call; created on first use.
     */
    public static SpeechSynthesizer mTts;
    private static String mEngineType = "cloud";
    public static final int FINISH = 1;
    public static final int FAILE = 3;

    public static void TtsPlay(final Context context, String text, final Handler handler) {
        if (mTts == null) {
            mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
                @Override
                public void onInit(int code) {
                    // An init code of 0 counts as success; any other code shows the failure toast.
                    if (code == 0) {
                        DialogHelper.showTost(context, "成功初始化语音");
                    } else {
                        DialogHelper.showTost(context, "初始化语音失败");
                    }

                }
            });
        }
        // The parameters are applied again on every call, so a value changed elsewhere on the
        // shared synthesizer is overwritten here.
        setParam();
        int code = mTts.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onCompleted(SpeechError speechError) {
                // A non-null error posts FAILE (3); a clean finish posts FINISH (1). The handler
                // tells the two apart by the message's what value.
                if (speechError != null) {
                    handler.sendMessage(Message.obtain(handler, FAILE));
                } else {
                    handler.sendMessage(Message.obtain(handler, FINISH));
                }
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

            }


        });
        // The nonzero code is only shown in the toast; nothing is posted to the handler from here.
        if (code != 0) {
            DialogHelper.showTost(context, "语音合成失败,错误码: " + code);
        }
    }

    /**
     * 参数设置
     */
    private static void setParam() {

        // 根据合成引擎设置相应参数
        if (mEngineType.equals("cloud")) {
            // engine_type follows mEngineType, which is set to cloud where it is declared.
            mTts.setParameter("engine_type", "cloud");
        } else {
            mTts.setParameter("engine_type", "local");
        }
        // 设置在线合成发音人
        mTts.setParameter("voice_name", "xiaoyan");
        //设置合成语速
        mTts.setParameter("speed", "50");
        //设置合成音调
        mTts.setParameter("pitch", "50");
        //设置合成音量
        mTts.setParameter("volume", "50");


        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");

    }


}
