/*
 * Speaks text through Android's TextToSpeech and falls back to the iFlytek SpeechSynthesizer when
 * the system engine lacks Chinese. The constructor creates both engines. The system engine's
 * asynchronous init callback sets the isXFYUN flag, which speechText and stopSpeech read to choose
 * an engine. onDestroy releases both engines and nulls them, so the shared instance cannot speak
 * afterwards.
 */
package com.branolor.woxiao.util;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.util.Locale;

public class TTSUtil {

	private static TTSUtil instance;

	private TextToSpeech speech;

	private SpeechSynthesizer mTts; // 讯飞语音
	private Context mContext;

	/**
	 * Lazily builds one shared instance with double-checked locking. The context from the first
	 * call is kept and later contexts are ignored.
	 */
	public static TTSUtil getInstance(Context mContext) {
		if (instance == null) {
			synchronized (TTSUtil.class) {
				if (instance == null) {
					instance = new TTSUtil(mContext);
				}
			}
		}
		return instance;
	}

	// 系统 TTS 不支持中文时改用讯飞
	private boolean isXFYUN = false;

	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};

	public TTSUtil(Context context) {
		this.mContext = context;
		mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
		// Initialisation is asynchronous, so until onInit runs isXFYUN stays false and speechText
		// routes to the system engine.
		speech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					Locale locale = Locale.CHINESE;
					int result = speech.setLanguage(locale);
					speech.setSpeechRate(0.5f);
					// Only a missing or unsupported Chinese voice switches to iFlytek; a failed
					// init status leaves the flag false.
					if (result == TextToSpeech.LANG_MISSING_DATA
							|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
						isXFYUN = true;
					}
				}
			}
		});
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		onDestroy();
	}

	/**
	 * 播放
	 */
	public void speechText(String text) {
		// setParam is applied again before each iFlytek utterance. The system path uses
		// QUEUE_FLUSH, so a new call drops anything still queued or playing.
		if (isXFYUN) {
			setParam();
			mTts.startSpeaking(text, mTtsListener);
		} else
			speech.speak(text, TextToSpeech.QUEUE_FLUSH, null);

	}


	/**
	 * Stops only the engine that isXFYUN currently selects, and only when that engine reports it
	 * is speaking. The null checks cover calls made after onDestroy.
	 */
	public void stopSpeech() {
		if (isXFYUN) {
			if (mTts != null && mTts.isSpeaking())
				mTts.stopSpeaking();
		} else {
			if (speech != null && speech.isSpeaking()) {
				speech.stop();
			}
		}
	}


	/**
	 * 退出时释放连接
	 */
	public void onDestroy() {
		// Each engine is stopped before it is released and its field is then nulled, so a second
		// call does nothing.
		if (mTts != null) {
			mTts.stopSpeaking();
			// 退出时释放连接
			mTts.destroy();
			mTts = null;
		}
		if (speech != null) {
			// 退出时释放连接
			speech.stop(); // Stops the current speech synthesis, if any.
			speech.shutdown(); // Releases the resources used by the
								// TextToSpeech engine.
			speech = null;
		}

	}

	public static void createXF_SDK_Utility(Context context) {
		SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
	}

	/**
	 * 参数设置
	 */
	private void setParam() {
		// 清空参数
		mTts.setParameter("params", null);
		// 根据合成引擎设置相应参数
		mTts.setParameter("engine_type", "cloud");
		// 设置在线合成发音人
		mTts.setParameter("voice_name", "xiaoqi");
		// 设置合成语速
		mTts.setParameter("speed", "50");
		// 设置合成音调
		mTts.setParameter("pitch", "50");
		// 设置合成音量
		mTts.setParameter("volume", "80");

		// 设置播放器音频流类型
		mTts.setParameter("stream_type", "3");
		// 设置播放合成音频打断音乐播放
		mTts.setParameter("request_audio_focus", "true");
	}

	private SynthesizerListener mTtsListener = new SynthesizerListener() {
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
		public void onBufferProgress(int percent, int beginPos, int endPos,
									 String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

}
