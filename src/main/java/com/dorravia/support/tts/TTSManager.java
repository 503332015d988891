/*
 * Picks a speech engine by language. A module registered for the default locale's language code
 * builds it, and otherwise GoogleTTS does. The engine is created on the first getDefault call and
 * reused after that, so modules registered later do not replace it.
 */
package com.dorravia.support.tts;

import java.util.HashMap;
import java.util.Locale;

public class TTSManager {

	private static HashMap<String, ITTSModule> mRegisterTTSModules = new HashMap<>();

	public static void registerModule(String lang, ITTSModule module) {
		mRegisterTTSModules.put(lang, module);
	}

	private static ITTS getTTS(Locale locale) {
		if (mRegisterTTSModules.containsKey(locale.getLanguage())) {
			return mRegisterTTSModules.get(locale.getLanguage()).createTTS();
		}
		return new GoogleTTS(locale);
	}

	/**
	 * Read once, when the class loads.
	 */
	private static Locale locale = Locale.getDefault();
	private static ITTS defaultTTS;

	public static ITTS getDefault() {
		if (defaultTTS == null)
			defaultTTS = getTTS(locale);
		return defaultTTS;
	}
}
