package com.ixmemex.evlador;

import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.StreamUtils;
import com.evlador.parser.logger.Log;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;

/**
 * Logic for the in-app deal activations page: form validation, silver-license detection, and loading
 * the activation page.
 */
public final class DealActivation {

    /** Minimum length of a valid activation password. */
    public static final int MIN_PASSWORD_LENGTH = 8;

    /** Placeholder in the page source that is replaced with the image's data URI. */
    private static final String SILVER_IMAGE_PLACEHOLDER = "http://silver.png";

    private DealActivation() {
    }

    /**
     * Validates the deal activation form.
     *
     * @param email          the email address as entered (may be {@code null})
     * @param password       the password as entered
     * @param retypePassword the repeated password
     * @return the translation key of the validation error, or {@code null} when the form is valid
     */
    public static String validateDealForm(final String email, final String password,
                                          final String retypePassword) {
        // A null email is treated as empty, so it reports the empty-email error.
        final String trimmedEmail = email == null ? "" : email.trim();

        if (StringUtils.isBlank(trimmedEmail)) {
            return "dealactivation.email.empty";
        }
        if (!trimmedEmail.contains("@") || trimmedEmail.contains(" ")) {
            return "dealactivation.email.not.correct";
        }
        if (trimmedEmail.substring(trimmedEmail.indexOf("@")).length() < 5) {
            return "dealactivation.email.not.correct";
        }
        // The blank check also covers null, so the length check never sees null.
        if (StringUtils.isBlank(password) || password.length() < MIN_PASSWORD_LENGTH) {
            return "dealactivation.password.character.length";
        }
        // Checked last, so a short password reports its length error before any mismatch.
        if (!password.equals(retypePassword)) {
            return "dealactivation.password.not.matching";
        }
        return null;
    }

    /**
     * Whether the current license status is the silver edition.
     *
     * @return {@code true} when the silver activation page should be shown
     */
    public static boolean isSilverEdition() {
        return LicenseManager.updateLicenseStatus() == 1;
    }

    /**
     * Loads the activation page for the current language, with its image embedded as a data URI.
     *
     * @return the page HTML, or {@code null} when the page is missing or cannot be read
     */
    public static String loadActivationPage() {
        final boolean silver = isSilverEdition();
        final String language = OverriddenLocale.getBundleLanguage();
        // The page and image base name, for example "trial/silver_trial_" plus the language, gives
        // "trial/silver_trial_<language>.html" and the matching ".png".
        final String variant = silver ? "trial/silver_" : "trial/silver_trial_";
        final String basePageName = variant + language;
        try {
            final File file = new File(AppConstants.pagesDirectory, basePageName + ".html");
            if (!file.isFile()) {
                Log.warning("No deal activation page for language " + language + ": " + file);
                return null;
            }
            final String html = StreamUtils.readString(new FileInputStream(file));
            final String imageDataUri = loadImageDataUri(basePageName);
            // If the image cannot be loaded, the page is returned with its placeholder left
            // unchanged.
            return imageDataUri == null ? html : html.replace(SILVER_IMAGE_PLACEHOLDER, imageDataUri);
        } catch (IOException | RuntimeException e) {
            Log.error("Cannot read the deal activation page: " + e.getMessage());
            return null;
        }
    }

    /**
     * Loads the image with the given base name and encodes it as a PNG data URI.
     *
     * @param basePageName the image base name, with or without the {@code .png} extension
     * @return the data URI, or {@code null} when the image cannot be read
     */
    static String loadImageDataUri(final String basePageName) {
        try {
            // The extension is only appended when it is missing, so either form of the name works.
            final String imageName = basePageName.endsWith(".png") ? basePageName : basePageName + ".png";
            return encodeImage(Icons.loadImage(imageName));
        } catch (IOException | RuntimeException e) {
            Log.warning("Cannot read the deal activation image " + basePageName + ": " + e.getMessage());
            return null;
        }
    }

    private static String encodeImage(RenderedImage image) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
