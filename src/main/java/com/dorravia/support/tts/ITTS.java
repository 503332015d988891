/*
 * Engine-neutral text-to-speech contract. Callers start the engine before speaking and stop it to
 * release it, and an optional listener receives one of the STATUS constants after start.
 */
package com.dorravia.support.tts;

import android.content.Context;

public interface ITTS {

	/**
	 * A positive code means ready, and negative codes are failures.
	 */
	public static final int STATUS_INIT_OK = 1;
	public static final int STATUS_INIT_FAIL = -1;
	public static final int STATUS_LANG_NOT_SUPPORTED = -2;

	void start(Context ctx);

	void stop(Context ctx);

	void speak(CharSequence sequence);

	void speak(CharSequence sequence, boolean interrupted);

	float getPitch();

	void setPitch(float pitch);

	float getSpeechRate();

	void setSpeechRate(float speechRate);

	void setOnTTSStatusListener(OnTTSStatusListener onTTSStatusChanged);

	public static interface OnTTSStatusListener {

		void onStatus(ITTS tts, int state);
	}
}
