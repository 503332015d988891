/*
 * Factory that builds an ITTS, registered per language with TTSManager.
 */
package com.dorravia.support.tts;

public interface ITTSModule {

	ITTS createTTS();
}
