/*
 * Loads two translation tables from JSON, a main one and a ws one, into static maps of language
 * code to key-to-text map. get looks up a key in the current language from Configuracion, first in
 * the main table and then in the ws table. getInstance(String, String) must run first, and
 * Configuracion must be built before any lookup. Otherwise the lookups print the exception and
 * give null.
 */
package torsarel.pisos.appclient.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

public class Translation {

    public static final String TAG = "Translation";
    /**
     * The outer keys must match the codes returned by Configuracion.getIdiomaActual, or lookups
     * find no inner map.
     */
    private static LinkedHashMap<String, LinkedHashMap<String, String>> mTranslations;
    private static LinkedHashMap<String, LinkedHashMap<String, String>> mTranslationws;

    private static Translation mInstance;

    private Translation(String translations, String translationws) {

        // The anonymous TypeToken subclass keeps the nested generic type, so Gson builds
        // LinkedHashMaps of strings.
        Type type = new TypeToken<LinkedHashMap<String, LinkedHashMap<String, String>>>() {
        }.getType();
        mTranslations = new Gson().fromJson(translations, type);
        mTranslationws = new Gson().fromJson(translationws, type);

    }

    public synchronized static Translation getInstance(String translations, String translationWs) {
        if (mInstance == null) {
            mInstance = new Translation(translations, translationWs);
        }
        return mInstance;
    }

    /**
     * Throws only when no instance exists, checking the main table first and then the ws table.
     */
    public synchronized static Translation getInstance() throws Exception {
        if (mInstance == null) {
            if (mTranslations == null) {
                throw new Exception("No info translations");
            }
            if (mTranslationws == null) {
                throw new Exception("No info translations ws");
            }
        }

        return mInstance;
    }


    /**
     * Any failure, such as no Configuracion, a table not loaded, or a language with no inner map
     * (hm null), is caught and printed, and the method returns null.
     */
    public static String getTranslationsByKey(String key) {
        String translation = null;
        try {
            String idioma = Configuracion.getInstance().getIdiomaActual();
            LinkedHashMap<String, String> hm = mTranslations.get(idioma);
            translation = hm.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return translation;
    }

    public static String getTranslationWsByKey(String key) {
        String translation = null;
        try {
            String idioma = Configuracion.getInstance().getIdiomaActual();
            LinkedHashMap<String, String> hm = mTranslationws.get(idioma);
            translation = hm.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return translation;
    }

    /**
     * Returns the main-table text when found; otherwise it returns the ws-table result, which is
     * null when the key is missing there too, not the key itself. E.g. a key found only in the ws
     * table returns its ws text.
     */
    public static String get(String initialKey) {
        String key = initialKey;

        String translation = getTranslationsByKey(key);
        if (translation == null) {
            key = getTranslationWsByKey(key);
        } else if (translation != null) {
            key = translation;
        }
        return key;
    }
}
