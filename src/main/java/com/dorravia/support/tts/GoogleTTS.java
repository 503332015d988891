/*
 * Wraps the Android TextToSpeech engine behind ITTS for one locale. start() creates the engine,
 * and its asynchronous init callback sets the language, applies the stored pitch and speech rate,
 * and reports a status code to the listener. The initOK flag gates every later speak and setter
 * call until stop() shuts the engine down.
 */
package com.dorravia.support.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class GoogleTTS implements ITTS {

    private static final String TAG = "GoogleTTS";

    private Locale locale;
    private TextToSpeech tts = null;

    private boolean initOK = false;

    private float pitch = 1.0F;
    private float speechRate = 1.9F;

    private OnTTSStatusListener onTTSStatusListener;

    /**
     * A null locale falls back to the device default, read here and not again at start().
     */
    public GoogleTTS(Locale locale) {
        if (locale == null)
            this.locale = Locale.getDefault();
        else
            this.locale = locale;
    }

    @Override
    public void start(Context ctx) {
        try {
            // The engine is usable only after onInit runs; speak calls made before then are logged
            // and dropped by checkInit.
            tts = new TextToSpeech(ctx, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(locale);
                        // Missing voice data or an unsupported language leaves initOK false, so
                        // speaking stays disabled and the listener gets STATUS_LANG_NOT_SUPPORTED.
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            initOK = false;
                            onStatus(ITTS.STATUS_LANG_NOT_SUPPORTED);
                        } else {
                            initOK = true;
                            // Pushes the stored pitch and rate into the new engine: 1.0 and 1.9 by
                            // default, or the values set during an earlier session.
                            tts.setPitch(getPitch());
                            tts.setSpeechRate(getSpeechRate());
                            onStatus(ITTS.STATUS_INIT_OK);
                        }
                    } else {
                        onStatus(ITTS.STATUS_INIT_FAIL);
                    }
                }
            });
        } catch (Exception ex) {
            // A failure in the constructor is reported with the same listener code as a failed
            // init.
            ex.printStackTrace();
            onStatus(ITTS.STATUS_INIT_FAIL);
        }
    }

    @Override
    public void stop(Context ctx) {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Clearing the flag turns speak and the setters into no-ops until start() succeeds again.
        initOK = false;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public void setPitch(float pitch) {
        // Before init succeeds, or after stop(), the call returns without storing the value.
        if (!checkInit())
            return;
        this.pitch = pitch;
        if (tts != null)
            tts.setPitch(pitch);
    }

    @Override
    public float getSpeechRate() {
        return speechRate;
    }

    @Override
    public void setSpeechRate(float speechRate) {
        if (!checkInit())
            return;
        this.speechRate = speechRate;
        if (tts != null)
            tts.setSpeechRate(speechRate);
    }

    @Override
    public void setOnTTSStatusListener(OnTTSStatusListener onTTSStatusChanged) {
        this.onTTSStatusListener = onTTSStatusChanged;
    }

    @Override
    public void speak(CharSequence sequence, boolean interrupted) {
        if (!checkInit()) {
            Log.w(TAG, "TTS is not init");
            return;
        }
        // QUEUE_ADD appends the text after whatever is already queued or playing.
        tts.speak(sequence.toString(), TextToSpeech.QUEUE_ADD, null);
    }

    @Override
    public void speak(CharSequence sequence) {
        if (!checkInit()) {
            Log.w(TAG, "TTS is not init");
            return;
        }
        // QUEUE_FLUSH drops pending and current speech, so this text plays at once.
        tts.speak(sequence.toString(), TextToSpeech.QUEUE_FLUSH, null);
    }

    private boolean checkInit() {
        return initOK && tts != null;
    }

    /**
     * The listener is optional; statuses are discarded when none is set.
     */
    private void onStatus(int status) {
        if (onTTSStatusListener != null)
            onTTSStatusListener.onStatus(this, status);
    }
}
