/*
 * Shows a trial information page as HTML in a scroll pane and, in one license state, a form for
 * creating an account and activating a trial. The constructor reads the license status once into
 * silverMode, builds the grid UI, and hides the form when that flag is false. It then loads the
 * localized page and the image the page draws from. On a click, the create button validates the
 * form, locks the main frame behind its glass pane, and runs the activation on a background
 * thread. The result comes back on the event dispatch thread, which releases the lock, shows the
 * outcome and clears the activating flag.
 */
package com.ixmemex.evlador.gui.forms;

import com.ixmemex.evlador.Launcher;
import com.ixmemex.evlador.deals.DealsActivationController;
import com.ixmemex.evlador.gui.MessageDialogs;
import com.ixmemex.evlador.gui.ModalLockManager;
import com.ixmemex.evlador.licensing.LicenseManager;
import com.ixmemex.evlador.DealActivation;
import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.ixmemex.evlador.util.Icons;
import com.ixmemex.evlador.util.StreamUtils;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;

import lombok.SneakyThrows;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class SharkScopeTrialPanel {
    private JButton createButton;
    private JTextField emailField;
    private JPasswordField passwordField;
    private JPasswordField confirmPasswordField;
    private JPanel formPanel;
    private JTextPane infoPane;
    private JLabel emailLabel;
    private JLabel passwordLabel;
    private JLabel confirmPasswordLabel;
    private JScrollPane scrollPane;

    /**
     * Holds the state returned by beginGlassPaneLock, so that either activation callback can hand
     * it back to endGlassPaneLock; it is volatile because it is written on the event thread and
     * read in a callback.
     */
    private volatile ModalLockManager.Lock savedMainFrameState;

    /**
     * Guards against starting a second activation while one is running. It is set at the start of
     * the click handler and cleared on every exit path: validation failure, each result status,
     * and exception.
     */
    private volatile boolean activating = false;
    /**
     * True only when LicenseManager.updateLicenseStatus() returns 1. It decides both whether the
     * account form is shown and which HTML page and image family are loaded (silver_ versus
     * silver_trial_).
     */
    private boolean silverMode = false;

    public SharkScopeTrialPanel() {
        silverMode = (LicenseManager.updateLicenseStatus() == 1);

        // Must run before anything below, since it creates every field the constructor and
        // loadTrialPage touch.
        $$$setupUI$$$();
        // Without silverMode the page is informational only: the form controls are hidden and the
        // scroll pane is pinned to one size so the page fills the panel.
        if (!silverMode) {
            emailLabel.setVisible(false);
            emailField.setVisible(false);
            passwordLabel.setVisible(false);
            passwordField.setVisible(false);
            confirmPasswordLabel.setVisible(false);
            confirmPasswordField.setVisible(false);
            createButton.setVisible(false);
            // enlarge the page view
            scrollPane.setMinimumSize(new Dimension(1105, 820));
            scrollPane.setPreferredSize(new Dimension(1105, 820));
            scrollPane.setMaximumSize(new Dimension(1105, 820));
        } else {
            // With the form visible, the page area is kept to 1040x435, which matches the 435
            // minimum height set on the scroll pane's grid cell.
            scrollPane.setPreferredSize(new Dimension(1040, 435));
            scrollPane.setMaximumSize(new Dimension(1040, 435));
        }
        // The license holder prefills the email field only when it is non-blank and contains '@',
        // so a holder name that is not an email address leaves the field empty.
        String licenseHolder = LicenseManager.getLicenseHolder();
        if (StringUtils.isNotBlank(licenseHolder) && licenseHolder.contains("@")) {
            emailField.setText(licenseHolder);
        }

        loadTrialPage();

        createButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A second click while activating is true returns here at once, before the field
                // values are read.
                if (activating) return;
                activating = true;

                final String email = emailField.getText().trim();
                final String password = new String(passwordField.getPassword());

                // validateDealForm returns a translation key describing the first problem, or null
                // when email, password and confirmation pass. Returning early here skips the
                // glass-pane lock entirely.
                String error = DealActivation.validateDealForm(email, password, new String(confirmPasswordField.getPassword()));
                if (error != null) {
                    MessageDialogs.showError(getComponent().getParent(), Translations.translate(error), "", Translations.translate("button.ok"));
                    activating = false;
                    return;
                }
                Log.info("Trying to activate SharkScope trial for this account.");

                /* we need to block the UI (partly) during activation */

                ActionListener listener = this;
                createButton.setEnabled(false);
                // The handler itself is registered on the main frame's glass pane for the length
                // of the lock. Any call it receives meanwhile ends at the activating check above.
                Launcher.getInstance().getMainFrameController().addGlassPaneListener(listener);
                // The lock and the listener must be released in both callbacks below; otherwise
                // the main frame would stay blocked after the activation ends.
                savedMainFrameState = Launcher.getInstance().getMainFrameController().beginGlassPaneLock();

                // The activation call runs off the event thread. Exactly one of the two callbacks
                // then runs on the event thread: the first with the returned status, the second
                // with any exception thrown.
                runInBackground(
                    () -> DealsActivationController.getInstance().activate(email, password),
                    status -> {
                        Launcher.getInstance().getMainFrameController().removeGlassPaneListener(listener);
                        Launcher.getInstance().getMainFrameController().endGlassPaneLock(savedMainFrameState);

                        // Each status maps to one dialog. A status with no case here shows
                        // nothing, but the button is still re-enabled below.
                        switch (status) {
                            case ACTIVATED:
                                boolean response = MessageDialogs.showInformation(getComponent().getParent(),
                                        Translations.translate("dealactivation.quit.and.restart"),
                                        "",
                                        Translations.translate("button.quit"));
                                // The application exits only when the user confirms the quit
                                // dialog. If the dialog returns false, the switch falls to the
                                // re-enable steps and the panel stays usable.
                                if(response) {
                                    Log.info("Shutting down application. Restart to activate SharkScope free trial.");
                                    System.exit(0);
                                }
                                break;
                            case CANNOT_ACTIVATE:
                                MessageDialogs.showError(getComponent().getParent(),
                                        Translations.translate("dealactivation.cannot.activate"),
                                        "",
                                        Translations.translate("button.ok"));
                                break;
                            case ALREADY_ACTIVATED:
                                MessageDialogs.showError(getComponent().getParent(),
                                        Translations.translate("dealactivation.already.activated"),
                                        "",
                                        Translations.translate("button.ok"));
                                break;
                            case CANNOT_CREATE_USER:
                                MessageDialogs.showError(getComponent().getParent(),
                                        Translations.translate("dealactivation.cannot.create.user"),
                                        "",
                                        Translations.translate("button.ok"));
                                break;
                            case UNKNOWN_ERROR:
                                MessageDialogs.showError(getComponent().getParent(),
                                        Translations.translate("dealactivation.server.error.try.again.later"),
                                        "",
                                        Translations.translate("button.ok"));
                                break;
                        }

                        createButton.setEnabled(true);
                        activating = false;
                    },
                    ex -> {
                        Launcher.getInstance().getMainFrameController().removeGlassPaneListener(listener);
                        Launcher.getInstance().getMainFrameController().endGlassPaneLock(savedMainFrameState);

                        Log.error("Cannot activate SharkScope free trial: " + ex.getMessage());
                        MessageDialogs.showError(getComponent().getParent(),
                                Translations.translate("dealactivation.server.error.try.again.later"),
                                ex.getMessage(),
                                Translations.translate("button.ok"));
                        createButton.setEnabled(true);
                        activating = false;
                    });
            }

        });

    }

    /* runs the operation on a daemon thread and reports the outcome on the event dispatch thread */
    static void runInBackground(
        Callable<DealsActivationController.ActivationStatus> op,
        Consumer<DealsActivationController.ActivationStatus> onSuccess,
        Consumer<Exception> onError
    ) {
        // The callable's result or exception is handed to SwingUtilities.invokeLater, so both
        // consumers can touch Swing components safely.
        Thread thread = new Thread(() -> {
            try {
                DealsActivationController.ActivationStatus result = op.call();
                SwingUtilities.invokeLater(() -> onSuccess.accept(result));
            } catch (Exception ex) {
                SwingUtilities.invokeLater(() -> onError.accept(ex));
            }
        }, "deal-activation");
        // As a daemon, the thread does not keep the JVM alive if the application exits while an
        // activation is still pending.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Builds the grid of 7 rows and 8 columns. Row 0 holds the page scroll pane across columns 1
     * to 5, between spacers in columns 0 and 7. Rows 1, 3 and 4 hold the email and password label
     * and field pairs, row 5 the create button across columns 0 to 2, and row 6 vertical spacers.
     */
    private void $$$setupUI$$$() {
        createPanel();
        // A gap argument of -1 makes GridLayoutManager fall back to its default gaps.
        formPanel.setLayout(new GridLayoutManager(7, 8, new Insets(0, 0, 0, 0), -1, -1));
        // Replaces the 400x400 minimum that createPanel set.
        formPanel.setMinimumSize(new Dimension(400, 500));
        formPanel.setPreferredSize(new Dimension(400, 500));
        final JSeparator separator1 = new JSeparator();
        formPanel.add(separator1, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, new Dimension(100, 20), 0, false));
        emailLabel = new JLabel();
        this.setLabelText(emailLabel, this.getBundleString("MessagesBundle", "preferences.sharkscope.addaccount.email"));
        formPanel.add(emailLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        passwordLabel = new JLabel();
        this.setLabelText(passwordLabel, this.getBundleString("MessagesBundle", "preferences.sharkscope.addaccount.password"));
        formPanel.add(passwordLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        confirmPasswordLabel = new JLabel();
        this.setLabelText(confirmPasswordLabel, this.getBundleString("MessagesBundle", "preferences.sharkscope.addaccount.password.again"));
        formPanel.add(confirmPasswordLabel, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        emailField = new JTextField();
        emailField.setEditable(true);
        emailField.setEnabled(true);
        formPanel.add(emailField, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, new Dimension(250, 25), 0, false));
        passwordField = new JPasswordField();
        formPanel.add(passwordField, new GridConstraints(3, 2, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), new Dimension(100, 25), 0, false));
        confirmPasswordField = new JPasswordField();
        confirmPasswordField.setText("");
        formPanel.add(confirmPasswordField, new GridConstraints(4, 2, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), new Dimension(100, 25), 0, false));
        // Color(-1) keeps only the low 24 bits of the int, giving white.
        scrollPane.setBackground(new Color(-1));
        scrollPane.setEnabled(true);
        // The scroll pane's minimum height of 435 in this cell works together with the size set in
        // the constructor for silverMode.
        formPanel.add(scrollPane, new GridConstraints(0, 1, 1, 5, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 435), null, null, 0, false));
        infoPane = new JTextPane();
        infoPane.setBackground(new Color(-1));
        infoPane.setContentType("text/html");
        infoPane.setEditable(false);
        scrollPane.setViewportView(infoPane);
        final Spacer spacer1 = new Spacer();
        formPanel.add(spacer1, new GridConstraints(6, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        final Spacer spacer2 = new Spacer();
        formPanel.add(spacer2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, new Dimension(30, 20), null, null, 0, false));
        final Spacer spacer3 = new Spacer();
        formPanel.add(spacer3, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        createButton = new JButton();
        this.setButtonText(createButton, this.getBundleString("MessagesBundle", "preferences.sharkscope.addaccount.create"));
        formPanel.add(createButton, new GridConstraints(5, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, new Dimension(300, 35), 0, false));
        final Spacer spacer4 = new Spacer();
        formPanel.add(spacer4, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final Spacer spacer5 = new Spacer();
        formPanel.add(spacer5, new GridConstraints(6, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    }

    /**
     * Shared by all instances; the reflective lookup of DynamicBundle.getBundle happens at most
     * once, once it succeeds.
     */
    private static Method bundleMethod = null;
    /**
     * Tries DynamicBundle.getBundle through reflection first. Any failure, such as the class not
     * being on the classpath, falls back to the plain ResourceBundle for the same name. A missing
     * key makes getString throw MissingResourceException.
     */
    private String getBundleString(String bundleName, String key) {
        ResourceBundle bundle;
        try {
            Class aClass = getClass();
            if (bundleMethod == null) {
                bundleMethod = aClass.getClassLoader().loadClass("com.intellij.DynamicBundle").getMethod("getBundle", String.class, Class.class);
            }
            bundle = (ResourceBundle) bundleMethod.invoke(null, bundleName, aClass);
        } catch (Exception e) {
            bundle = ResourceBundle.getBundle(bundleName);
        }
        return bundle.getString(key);
    }

    /**
     * Strips '&' mnemonic markers from the text. The first '&' followed by another character sets
     * that character as the mnemonic, at its index in the stripped text. "&&" yields a literal
     * '&', and a trailing '&' is dropped. Example: "Pass&word" becomes "Password" with mnemonic
     * 'w' at index 4; "A&&B" becomes "A&B" with no mnemonic.
     */
    private void setLabelText(JLabel label, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMne = false;
        char mne = 0;
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            // Skipping the '&' means the next character is appended as ordinary text. Later
            // markers, after the first mnemonic, are dropped in the same way without changing the
            // mnemonic.
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMne && text.charAt(i) != '&') {
                    haveMne = true;
                    mne = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        label.setText(result.toString());
        if (haveMne) {
            label.setDisplayedMnemonic(mne);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Same '&' parsing as setLabelText, but it sets the button's mnemonic and underline index
     * instead of a label's displayed mnemonic.
     */
    private void setButtonText(AbstractButton button, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMne = false;
        char mne = 0;
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMne && text.charAt(i) != '&') {
                    haveMne = true;
                    mne = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        button.setText(result.toString());
        if (haveMne) {
            button.setMnemonic(mne);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    public JComponent getComponent() {
        return formPanel;
    }

    /* loads web page inside panel */
    @SneakyThrows
    private void loadTrialPage() {

        // Only ACTIVATED events, which are clicks, open the link in the external browser; hover
        // enter and exit events are ignored.
        infoPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent event) {
                if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    BrowserUtil.open(event.getURL());
                }
            }
        });

        // The bundle language is used to build both the HTML file name and the image name. For
        // example, "de" with silverMode gives trial/silver_de.html and image trial/silver_de.
        String localeLang = OverriddenLocale.getBundleLanguage();

        Log.info("Trial page language: " + localeLang);

        // check that the trial images of every language can be loaded
        verifyTrialResources(true);
        // Each call only prints "ERROR" to standard error at the first missing image and returns,
        // so a missing image never stops the page from loading.
        verifyTrialResources(false);

        File htmlFile;
        if (silverMode) {
            htmlFile = new File(AppConstants.RESOURCE_DIR, "trial/silver_"+localeLang+".html");
        } else {
            htmlFile = new File(AppConstants.RESOURCE_DIR, "trial/silver_trial_"+localeLang+".html");
        }
        Log.info("Trial page: " + htmlFile.getName());

        // The file is read with FileInputStream. @SneakyThrows lets a missing file's checked
        // exception escape the constructor unchecked.
        String html = StreamUtils.read(new FileInputStream(htmlFile));

        // The HTML document's "imageCache" property maps URLs to images, and Swing's image views
        // look there before fetching. Reusing an existing cache keeps any images already placed in
        // it.
        Dictionary cache = (Dictionary) infoPane.getDocument().getProperty("imageCache");
        if (cache == null){
            cache = new Hashtable();
            infoPane.getDocument().putProperty("imageCache", cache);
        }
        String imgPrefix = silverMode ? "trial/silver_" : "trial/silver_trial_";
        Log.info("Trial page image: " + imgPrefix+localeLang);
        final Image image = Icons.getPngImage(imgPrefix+localeLang);
        // Any img in the page whose source resolves to this URL is drawn from the bundled image
        // instead of being fetched over the network. The entry is added before setText, so it is
        // in place when the page's views are built.
        cache.put(new URL("http://silver.png"), image);
        infoPane.setText(html);

        getComponent().revalidate();
    }

    /**
     * Checks, in order, the en, es, de, it, fr, pt and ru images for one prefix: silver_ when
     * lang0 is true, silver_trial_ when false. Loaded images are discarded; only the first failure
     * is reported.
     */
    private void verifyTrialResources(boolean lang0) {
        String localeLang = "en";
        Image image = Icons.getPngImage(lang0 ? "trial/silver_"+localeLang : "trial/silver_trial_"+localeLang);
        if (image == null) {
            System.err.println("ERROR");
            return;
        }
        localeLang = "es";
        image = Icons.getPngImage(lang0 ? "trial/silver_"+localeLang : "trial/silver_trial_"+localeLang);
        if (image == null) {
            System.err.println("ERROR");
            return;
        }
        localeLang = "de";
        image = Icons.getPngImage(lang0 ? "trial/silver_"+localeLang : "trial/silver_trial_"+localeLang);
        if (image == null) {
            System.err.println("ERROR");
            return;
        }
        localeLang = "it";
        image = Icons.getPngImage(lang0 ? "trial/silver_"+localeLang : "trial/silver_trial_"+localeLang);
        if (image == null) {
            System.err.println("ERROR");
            return;
        }
        localeLang = "fr";
        image = Icons.getPngImage(lang0 ? "trial/silver_"+localeLang : "trial/silver_trial_"+localeLang);
        if (image == null) {
            System.err.println("ERROR");
            return;
        }
        localeLang = "pt";
        image = Icons.getPngImage(lang0 ? "trial/silver_"+localeLang : "trial/silver_trial_"+localeLang);
        if (image == null) {
            System.err.println("ERROR");
            return;
        }
        localeLang = "ru";
        image = Icons.getPngImage(lang0 ? "trial/silver_"+localeLang : "trial/silver_trial_"+localeLang);
        if (image == null) {
            System.err.println("ERROR");
            return;
        }

    }
    /**
     * Creates the two containers that $$$setupUI$$$ lays out and fills, so it must run first in
     * that method.
     */
    private void createPanel() {

        formPanel = new JPanel();
        formPanel.setMinimumSize(new Dimension(400, 400));
        scrollPane = new JScrollPane();
    }
}
