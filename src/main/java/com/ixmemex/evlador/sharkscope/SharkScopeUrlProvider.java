package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppSettings;
import com.install4j.runtime.installer.frontend.Messages;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SharkScopeUrlProvider implements SharkScopeUrls {

    public final String serverOverrideProperty;
    public final String sharkscopeDomain;
    public final String hostPattern;
    public final String apiPathPattern;
    private final boolean useAlphaHost;

    /**
     * When useAlphaHost is true, the alpha subdomain is used instead of the locale subdomain,
     * unless a system property override is set.
     */
    SharkScopeUrlProvider(boolean useAlphaHost) {
        this.serverOverrideProperty = "sharkscope.serveroverride";
        this.sharkscopeDomain = "sharkscope.com";
        this.hostPattern = "https://{0}.{1}/";
        this.apiPathPattern = "{0}api/{1}/";

        this.useAlphaHost = useAlphaHost;
    }

    @Override
    public String getHostUrl() {
        return buildHostUrl();
    }


    @Override
    public String getApiUrl() {
        return Messages.format(apiPathPattern, getHostUrl(), AppSettings.SHARKSCOPE_APP_NAME);
    }

    @Override
    public String getUserApiUrl() {
        return Messages.format(apiPathPattern, getHostUrl(), AppConfig.getInstance().getAppName());
    }

    private String buildHostUrl() {
        // A non-blank system property replaces the whole host and must end in "/" for the API
        // paths to join correctly.
        String serverOverride = System.getProperty(serverOverrideProperty);
        if (StringUtils.isNotBlank(serverOverride)) {
            return serverOverride;
        }
        final String configured = AppConfig.getProperty("sharkscope_url");
        // A "/" is always appended here, unlike the override, which is returned as given.
        if (configured != null) {
            return configured + "/";
        }

        String subdomain = useAlphaHost ? "alpha" : getLocaleSubdomain();

        return Messages.format(hostPattern, subdomain, sharkscopeDomain);
    }

    private String getLocaleSubdomain() {
        // Only the language is compared, so a default locale of de_AT gives "de" when "de" is
        // bundled and "www" otherwise.
        String languageTag = Locale.getDefault().getLanguage();
        if (Translations.BUNDLED_LANGUAGES.contains(languageTag)) {
            return languageTag;
        } else {
            return "www";
        }
    }
}
