// Stand-in for the MSDK native core's config lookup behind MSDKTools.getConfig (the native library is absent).
package com.syrotro.gcloud.msdk.shadows;

import com.syrotro.gcloud.msdk.api.tools.MSDKTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers getConfig from the app's assets/MSDKConfig.ini ("KEY = value" lines, '#' comments,
 * "[section]" lines skipped), as the native core does; the default when the key is absent.
 * The other natives of MSDKTools keep the plain default answers.
 */
@Implements(MSDKTools.class)
public class ShadowMSDKTools {

    @Implementation
    protected static String getConfig(String key, String defaultValue) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("MSDKConfig.ini"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf('#');
                if (comment >= 0) {
                    line = line.substring(0, comment);
                }
                int eq = line.indexOf('=');
                if (eq > 0 && line.substring(0, eq).trim().equals(key)) {
                    return line.substring(eq + 1).trim();
                }
            }
        } catch (Exception e) {
            // no config file: the default answers
        }
        return defaultValue;
    }
}
