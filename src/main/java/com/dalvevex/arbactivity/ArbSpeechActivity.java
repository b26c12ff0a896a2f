/*
 * Adds text-to-speech to the language activity with two engines: tts1 speaks the main language and
 * tts2 the translation language. Both engines are created in onCreate with this activity as their
 * init listener. Each successful onInit sets the languages of both engines through loadSpeechLang
 * and records whether each is usable. speakOut picks an engine by its translate flag and speaks
 * only if that engine's language was found. onDestroy stops and shuts down both engines, and
 * downloadSpeech opens the system screen for installing voice data.
 */
package com.dalvevex.arbactivity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

/**
 * Activity for speech text used device engine audio.
 */
public class ArbSpeechActivity extends ArbLangActivity implements
        TextToSpeech.OnInitListener {

    //SpeechType
    public enum TLanguage {
        /**
         * With None, loadSpeechLang sets nothing and returns false, so the engine stays silent.
         */
        None,
        English,
        Arabic,
        French,
        German,
        Italian,
        Spanish,
        Turkish,
        Swedish
    }

    //Variable
    public TextToSpeech tts1;
    /**
     * Engine for translated text, used by speakOut when translate is true.
     */
    private TextToSpeech tts2;

    /**
     * Speech rate in tenths: speakOut divides it by 10, so 10 is normal speed and 20 is double.
     */
    public int rateSpeak = 10;
    /**
     * Set in onInit. speakOut checks these before speaking, so an engine whose language failed is
     * skipped without any message.
     */
    public boolean isFindSpeech1 = false;
    public boolean isFindSpeech2 = false;
    /**
     * Read only in onInit, so changing them later has no effect until loadSpeechLang is called
     * again.
     */
    public TLanguage typeLang1 = TLanguage.English;
    public TLanguage typeLang2 = TLanguage.None;


    //Method for creation page.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation is asynchronous. onInit is called once for each engine, and each call
        // reloads the languages of both.
        tts1 = new TextToSpeech(this, this);
        tts2 = new TextToSpeech(this, this);
    }

    //Method for close page.
    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        if (tts1 != null) {
            // stop ends any current utterance before shutdown releases the engine; super.onDestroy
            // is called only after both engines are released.
            tts1.stop();
            tts1.shutdown();
        }
        if (tts2 != null) {
            tts2.stop();
            tts2.shutdown();
        }
        super.onDestroy();
    }


    //Method for load selected language in the given speech engine.
    public boolean loadSpeechLang(TextToSpeech speech, TLanguage typeLang) {
        int result;
        Locale locale;

        boolean isFind = false;
        // Each branch tries a first locale and, if the engine reports missing data or no support,
        // a second one; any other result counts as found, and a toast then names the language.
        // Example: English tries Locale.US, then Locale.UK; if both return LANG_NOT_SUPPORTED the
        // result is false and no toast is shown.
        if (typeLang == TLanguage.English) {
            result = speech.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                result = speech.setLanguage(Locale.UK);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    isFind = false;
                } else {
                    isFind = true;
                }
            } else {
                isFind = true;
            }
            if (isFind)
                showSpeechMes(R.string.arb_english);
        } else if (typeLang == TLanguage.Arabic) {
            locale = new Locale("ar", "Ar");
            result = speech.setLanguage(locale);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                locale = new Locale("ar", "Ar");
                result = speech.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    isFind = false;
                } else {
                    isFind = true;
                }
            } else {
                isFind = true;
            }
            if (isFind)
                showSpeechMes(R.string.arb_arabic);
        } else if (typeLang == TLanguage.French) {
            result = speech.setLanguage(Locale.FRENCH);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                result = speech.setLanguage(Locale.FRANCE);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    isFind = false;
                } else {
                    isFind = true;
                }
            } else {
                isFind = true;
            }
            if (isFind)
                showSpeechMes(R.string.arb_french);
        } else if (typeLang == TLanguage.German) {
            result = speech.setLanguage(Locale.GERMAN);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                result = speech.setLanguage(Locale.GERMANY);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    isFind = false;
                } else {
                    isFind = true;
                }
            } else {
                isFind = true;
            }
            if (isFind)
                showSpeechMes(R.string.arb_german);
        } else if (typeLang == TLanguage.Italian) {
            result = speech.setLanguage(Locale.ITALIAN);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                result = speech.setLanguage(Locale.ITALY);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    isFind = false;
                } else {
                    isFind = true;
                }
            } else {
                isFind = true;
            }
            if (isFind)
                showSpeechMes(R.string.arb_italian);
        } else if (typeLang == TLanguage.Spanish) {
            // Spanish falls back to a locale built from three-letter language and country codes.
            locale = new Locale("es", "ES");
            result = speech.setLanguage(locale);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                locale = new Locale("spa", "ESP");
                result = speech.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    isFind = false;
                } else {
                    isFind = true;
                }
            } else {
                isFind = true;
            }
            if (isFind)
                showSpeechMes(R.string.arb_spanish);
        } else if (typeLang == TLanguage.Turkish) {
            locale = new Locale("tr", "TR");
            result = speech.setLanguage(locale);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                locale = new Locale("tr", "TR");
                result = speech.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    isFind = false;
                } else {
                    isFind = true;
                }
            } else {
                isFind = true;
            }
            if (isFind)
                showSpeechMes(R.string.arb_turkish);
        } else if (typeLang == TLanguage.Swedish) {
            locale = new Locale("sv", "SE");
            result = speech.setLanguage(locale);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // Swedish falls back to a language-only locale with no country.
                locale = new Locale("sv");
                result = speech.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    isFind = false;
                } else {
                    isFind = true;
                }
            } else {
                isFind = true;
            }
            if (isFind)
                showSpeechMes(R.string.arb_swedish);
        }
        // Stays false when typeLang is None or no branch matched it.
        return isFind;
    }
    @Override
    public void onInit(int status) {
        // On a failed status neither flag is changed, so both keep their previous values, which
        // are false at start.
        if (status == TextToSpeech.SUCCESS) {
            isFindSpeech1 = loadSpeechLang(tts1, typeLang1);
            isFindSpeech2 = loadSpeechLang(tts2, typeLang2);
        }
    }
    /**
     * Shows the load message followed by the language name for a short time.
     */
    private void showSpeechMes(int idLang) {
        Toast.makeText(this,
                getString(R.string.arb_load_audio_files) + " "
                        + getString(idLang), Toast.LENGTH_SHORT).show();
    }

    //Method for speech out text to device audio.
    @SuppressWarnings("deprecation")
    public void speakOut(String word, boolean translate) {
        float speech = (float) (rateSpeak);
        // A zero rate is turned into 1 before scaling. Example: rateSpeak 15 gives 1.5, and
        // rateSpeak 0 gives 0.1.
        if (speech == 0)
            speech = 1;
        speech = speech / 10;
        if (translate) {
            if (isFindSpeech2) {
                // The rate is set on every call, so 10 restores normal speed.
                tts2.setSpeechRate(speech);
                // QUEUE_FLUSH drops anything still queued on this engine, so a new word interrupts
                // the previous one.
                tts2.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            }
        } else {
            if (isFindSpeech1) {
                tts1.setSpeechRate(speech);
                tts1.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }
    /**
     * Speaks with the main engine, tts1.
     */
    public void speakOut(String word) {
        speakOut(word,false);
    }

    //Method for download language speech files.
    public void downloadSpeech() {
        try {
            // If no installed app handles the install action, startActivity throws, and the error
            // is logged instead of ending the activity.
            Intent installTTSIntent = new Intent();
            installTTSIntent
                    .setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(installTTSIntent);
        } catch (Exception ex) {
            ArbLangGlobal.addError("ArbActivity 005", ex);
        }

    }

}
