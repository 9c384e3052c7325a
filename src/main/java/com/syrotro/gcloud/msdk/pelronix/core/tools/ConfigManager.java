/*
 * Parses the INI asset once into a map of sections, each holding keys and values. Later lookups
 * read only that map. A missing or unreadable file is logged and leaves whatever was parsed so
 * far, so lookups then return "".
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Sectioned reader of assets/MSDKConfig.ini: "[section]" lines open a section, "KEY = value" lines
 * fill it ('#' starts a comment); keys before any section belong to section "".
 */
public class ConfigManager {
    private static final String INI_FILE = "MSDKConfig.ini";
    /**
     * Created once from the application context, so the singleton never keeps an activity alive.
     */
    private static ConfigManager instance;

    /**
     * Keyed first by section name, then by key; a repeated key in one section keeps its last
     * value.
     */
    private final HashMap<String, HashMap<String, String>> sections = new HashMap<>();

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    private ConfigManager(Context context) {
        String section = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(INI_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Everything after the first '#' is dropped, so a '#' can't appear inside a value.
                int comment = line.indexOf('#');
                if (comment >= 0) {
                    line = line.substring(0, comment);
                }
                line = line.trim();
                // Example: "[ net ]" opens section "net"; the name is trimmed.
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                int eq = line.indexOf('=');
                // eq > 0 skips lines without '=' and lines that start with it. Example: "=x" is
                // ignored.
                if (eq > 0) {
                    HashMap<String, String> values = sections.get(section);
                    if (values == null) {
                        values = new HashMap<>();
                        sections.put(section, values);
                    }
                    // Splits at the first '=' only. Example: "a = b = c" stores key "a" with value
                    // "b = c".
                    values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (Exception e) {
            // No rethrow: construction still succeeds, so getInstance never fails because of the
            // file.
            MSDKLog.e("", "read " + INI_FILE + " error : " + e.getMessage());
        }
    }

    /** The key's value in the section, "" when either is absent. */
    public String readProperties(String section, String key) {
        HashMap<String, String> values = sections.get(section);
        String value = values == null ? null : values.get(key);
        return value == null ? "" : value;
    }
}
