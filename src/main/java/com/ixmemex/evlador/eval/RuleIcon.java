/*
 * Lists the icons a rule can assign. Each icon has a translated name and a description, both
 * resolved once when the enum initialises, plus a classic and a badge image file. The image to
 * show is chosen per call from the user's current IconStyle, and getIcon loads it through the
 * Icons cache. The constants from SHARK onward must stay last, because classicEditorChoices leaves
 * them out by comparing ordinals; inserting a constant before SHARK changes what the classic
 * editor offers.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.Icons;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public enum RuleIcon {

    ROCK                (Translations.translate("hud.icons.rock"), "rock.png", "badge_rock.png",
                         Translations.translate("hud.icons.rock.description")),
    WHALE               (Translations.translate("hud.icons.whale"), "whale.png", "badge_whale.png",
                         Translations.translate("hud.icons.whale.description")),
    FISH                (Translations.translate("hud.icons.fish"), "fish.png", "badge_fish.png",
                         Translations.translate("hud.icons.fish.description")),
    CALLING_STATION     (Translations.translate("hud.icons.callingstation"), "telephone.png", "badge_telephone.png",
                         Translations.translate("hud.icons.callingstation.description")),
    GAMBLER             (Translations.translate("hud.icons.gambler"), "gambler.png", "badge_gambler.png",
                         Translations.translate("hud.icons.gambler.description")),
    MANIAC              (Translations.translate("hud.icons.maniac"), "maniac_danger.png", "badge_maniac_danger.png",
                         Translations.translate("hud.icons.maniac.description")),
    EAGLE               (Translations.translate("hud.icons.eagle"), "eagle.png", "badge_eagle.png",
                         Translations.translate("hud.icons.eagle.description")),
    BOOK                (Translations.translate("hud.icons.book"), "book.png", "badge_book.png",
                         Translations.translate("hud.icons.book.description")),
    /**
     * The four shape icons all share the generic user-defined description key instead of a
     * description of their own.
     */
    RED_CIRCLE          (Translations.translate("hud.icons.redcircle"), "red_circle.png", "badge_red_circle.png",
                         Translations.translate("hud.icons.userdefined")),
    GREEN_TRIANGLE      (Translations.translate("hud.icons.greentriangle"), "green_triangle.png", "badge_green_triangle.png",
                         Translations.translate("hud.icons.userdefined")),
    BLUE_SQUARE         (Translations.translate("hud.icons.bluesquare"), "blue_square.png", "badge_blue_square.png",
                         Translations.translate("hud.icons.userdefined")),
    YELLOW_STAR         (Translations.translate("hud.icons.yellowstar"), "yellow_star.png", "badge_yellow_star.png",
                         Translations.translate("hud.icons.userdefined")),
    QUESTION_MARK       (Translations.translate("hud.icons.questionmark"), "question_mark.png", "badge_question_mark.png",
                         Translations.translate("hud.icons.questionmark.description")),
    // The icons below are the last constants so the classic editor choices
    // can leave them out by ordinal.
    SHARK               (Translations.translate("hud.icons.shark"), "shark_fin.png", "badge_shark.png",
                         Translations.translate("hud.icons.shark.description")),
    NIT                 (Translations.translate("hud.icons.nit"), "nit_lock.png", "badge_nit.png",
                         Translations.translate("hud.icons.nit.description")),
    TAG                 (Translations.translate("hud.icons.tag"), "tag_target.png", "badge_tag.png",
                         Translations.translate("hud.icons.tag.description")),
    LAG                 (Translations.translate("hud.icons.lag"), "lag_flame.png", "badge_lag.png",
                         Translations.translate("hud.icons.lag.description")),
    BLUFFER             (Translations.translate("hud.icons.bluffer"), "bluffer_mask.png", "badge_bluffer.png",
                         Translations.translate("hud.icons.bluffer.description")),
    HOT                 (Translations.translate("hud.icons.hot"), "hot_fire.png", "badge_hot.png",
                         Translations.translate("hud.icons.hot.description")),
    COLD                (Translations.translate("hud.icons.cold"), "cold_ice.png", "badge_cold.png",
                         Translations.translate("hud.icons.cold.description"));

    /** First icon that the classic editor choices leave out. */
    private static final RuleIcon FIRST_NEW = SHARK;

    /**
     * Classic image file name, returned for every style other than BADGES.
     */
    private final String classicImage;
    /** The badge-style image (see {@link IconStyle}). */
    private final String badgeImage;
    /**
     * Translated text stored at enum initialisation; the getters return this same string
     * afterwards.
     */
    private final String localizedName;
    private final String description;

    /**
     * Parameters arrive as name, classic image, badge image, description, matching the order of
     * the constant arguments above.
     */
    private RuleIcon(String localizedName, String classicImage, String badgeImage, String description) {
        this.localizedName = localizedName;
        this.description = description;
        this.classicImage = classicImage;
        this.badgeImage = badgeImage;
    }

    /**
     * The artwork for the icon style currently selected by the user.
     */
    public String getIconName() {
        // Reads the style preference on every call, so a style change takes effect without any
        // cached state here.
        return imageName(IconStyle.current());
    }

    /**
     * The artwork for the icon style currently selected by the user, loaded.
     */
    public Icon getIcon() {
        // Loads the current style's file name through Icons.getCachedIcon.
        return Icons.getCachedIcon(getIconName());
    }

    /**
     * The artwork for a specific style, regardless of the user's selection.
     */
    public String imageName(IconStyle style) {
        // A null style, like any style other than BADGES, yields the classic image.
        return style == IconStyle.BADGES ? badgeImage : classicImage;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The icons offered by the rule editor in the classic style: the icons
     * before {@link #FIRST_NEW}, plus {@code keep} if it is one of the later
     * ones. Enum order is preserved.
     */
    public static List<RuleIcon> classicEditorChoices(RuleIcon keep) {
        // A new list is built on each call, so callers may change it without affecting the enum.
        List<RuleIcon> out = new ArrayList<>();
        for (RuleIcon icon : values()) {
            // Example: keep = HOT returns the 13 icons ROCK through QUESTION_MARK followed by HOT,
            // while keep = ROCK or null returns only those 13.
            if (icon.ordinal() < FIRST_NEW.ordinal() || icon == keep) {
                out.add(icon);
            }
        }
        return out;
    }
}
