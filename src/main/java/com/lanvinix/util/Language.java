/*
 * Caches one Properties table per language id, loading its file on first use under the instance's
 * lock; getValue looks the key up there and falls back to the key itself. A language with no
 * readable file caches an empty table, so the file is not tried again while this Language lives.
 */
package com.lanvinix.util;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The translations of the labels, one file per language: WEB-INF/languages/&lt;languageId&gt;.properties
 * under the web root, in UTF-8, read when first asked for. A key without a translation shows as
 * the key itself.
 */
public class Language {

    /**
     * Must end with a separator, since file paths are built by plain concatenation.
     */
    private String absolutePath;
    private Hashtable languages = new Hashtable();

    public Language(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    /**
     * Synchronized so two first requests for the same language cannot both load it or see a
     * half-filled table.
     */
    private synchronized Properties getTranslations(int languageId) {
        Properties translations = (Properties) this.languages.get(languageId);
        if (translations == null) {
            translations = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream(this.absolutePath + "WEB-INF/languages/"
                    + languageId + ".properties"), StandardCharsets.UTF_8)) {
                translations.load(reader);
            } catch (Exception e) {
                // No file for this language: every key shows as itself.
            }
            // Cached even when empty, so a missing file is looked for only once.
            this.languages.put(languageId, translations);
        }
        return translations;
    }

    /**
     * The translation of the key; ask tells whether the text is expected to be a key at all (it
     * may be plain text), and either way an unknown text comes back as it is.
     */
    public String getValue(int languageId, String key, boolean ask) {
        // chkNull is applied to both the lookup key and the fallback, so Properties never receives
        // null.
        return getTranslations(languageId).getProperty(Tools.chkNull(key), Tools.chkNull(key));
    }

    public String getValue(int languageId, String key) {
        return getValue(languageId, key, true);
    }
}
