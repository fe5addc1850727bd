/* Stand-in for the QuickSDK channel SDK, which no registry here serves: a local guest account, no billing. */
package com.quicksdk.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The channel's values, from channel.properties beside this class.
 */
public class AppConfig {
    private static AppConfig instance;

    private final Properties values = new Properties();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
            try (InputStream in = AppConfig.class.getResourceAsStream("channel.properties")) {
                instance.values.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public String getSdkVersion() {
        return getConfigValue("sdk_version");
    }

    public String getChannelSdkVersion() {
        return getConfigValue("channel_sdk_version");
    }

    public String getConfigValue(String key) {
        return values.getProperty(key);
    }
}
