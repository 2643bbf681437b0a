package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.install4j.runtime.installer.frontend.Messages;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SharkScopeUrlsImpl implements SharkScopeLabels {

    public final String SERVER_OVERRIDE_PROPERTY = "sharkscope.serveroverride";
    public final String SHARKSCOPE_DOMAIN = "sharkscope.com";
    public final String URL_TEMPLATE = "https://{0}.{1}/";
    public final String API_PATH_TEMPLATE = "{0}api/{1}/";
    private final boolean alphaMode;

    SharkScopeUrlsImpl(final boolean alphaMode) {
        this.alphaMode = alphaMode;
    }

    @Override
    public String getPrimaryText() {
        return resolveBaseUrl();
    }

    @Override
    public String getSecondaryText() {
        // The template has no slash between {0} and "api", so a system-property override needs its
        // own trailing slash for the paths to join correctly.
        return Messages.format(API_PATH_TEMPLATE, getPrimaryText(), AppConstants.API_PATH_NAME);
    }

    @Override
    public String getTertiaryText() {
        return Messages.format(API_PATH_TEMPLATE, getPrimaryText(), AppConfig.getInstance().getAppName());
    }

    private String resolveBaseUrl() {
        String override = System.getProperty(SERVER_OVERRIDE_PROPERTY);
        if (StringUtils.isNotBlank(override)) {
            return override;
        }
        final String configured = AppConfig.getProperty("sharkscope_url");
        if (configured != null) {
            return configured + "/";
        }
        // Domain/subdomain logic: alpha mode forces 'alpha' subdomain; otherwise map Locale to supported subdomain with fallback 'www'
        String subdomain;
        if (alphaMode) {
            subdomain = "alpha";
        } else {
            subdomain = resolveLanguageSubdomain();
        }
        return Messages.format(URL_TEMPLATE, subdomain, SHARKSCOPE_DOMAIN);
    }

    private String resolveLanguageSubdomain() {
        String language = Locale.getDefault().getLanguage();
        if (Translations.SUPPORTED_LANGUAGES.contains(language)) {
            return language;
        }
        return "www";
    }
}
