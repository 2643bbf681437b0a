/*
 * Fixed set of icons that rules can assign. Each holds a localized name and description looked up
 * by message key, plus an image loaded from a resource file. All three are resolved once, when the
 * enum is initialised, and stay fixed afterwards. IconRuleManager saves rules using name(), so
 * constant names are part of the stored format.
 */
package com.ixmemex.evlador.eval;

import com.ixmemex.evlador.util.Images;

import javax.swing.Icon;

import static com.ixmemex.evlador.translations.Messages2.getMessage;

public enum RuleIcon {
    ROCK(
            getMessage("hud.icons.rock"),
            "rock.png",
            getMessage("hud.icons.rock.description")
    ),
    WHALE(
            getMessage("hud.icons.whale"),
            "whale.png",
            getMessage("hud.icons.whale.description")
    ),
    FISH(
            getMessage("hud.icons.fish"),
            "fish.png",
            getMessage("hud.icons.fish.description")
    ),
    CALLING_STATION(
            getMessage("hud.icons.callingstation"),
            "telephone.png",
            getMessage("hud.icons.callingstation.description")
    ),
    GAMBLER(
            getMessage("hud.icons.gambler"),
            "gambler.png",
            getMessage("hud.icons.gambler.description")
    ),
    MANIAC(
            getMessage("hud.icons.maniac"),
            "maniac_danger.png",
            getMessage("hud.icons.maniac.description")
    ),
    EAGLE(
            getMessage("hud.icons.eagle"),
            "eagle.png",
            getMessage("hud.icons.eagle.description")
    ),
    BOOK(
            getMessage("hud.icons.book"),
            "book.png",
            getMessage("hud.icons.book.description")
    ),
    /**
     * This and the next three shape icons all use the same user-defined description key.
     */
    RED_CIRCLE(
            getMessage("hud.icons.redcircle"),
            "red_circle.png",
            getMessage("hud.icons.userdefined")
    ),
    GREEN_TRIANGLE(
            getMessage("hud.icons.greentriangle"),
            "green_triangle.png",
            getMessage("hud.icons.userdefined")
    ),
    BLUE_SQUARE(
            getMessage("hud.icons.bluesquare"),
            "blue_square.png",
            getMessage("hud.icons.userdefined")
    ),
    YELLOW_STAR(
            getMessage("hud.icons.yellowstar"),
            "yellow_star.png",
            getMessage("hud.icons.userdefined")
    ),
    /**
     * Icon of the catch-all rule returned by IconRuleManager.createDefaultRule.
     */
    QUESTION_MARK(
            getMessage("hud.icons.questionmark"),
            "question_mark.png",
            getMessage("hud.icons.questionmark.description")
    ),;

    private final Icon imageIcon;
    private final String localizedName;
    private final String description;

    /**
     * Runs once per constant during enum initialisation, so each image is loaded a single time and
     * shared by every renderer.
     */
    RuleIcon(String localizedName, String resourceName, String description) {
        this.localizedName = localizedName;
        this.description = description;
        this.imageIcon = Images.loadIcon(resourceName);
    }

    public Icon getIcon() {
        return imageIcon;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public String getDescription() {
        return description;
    }
}
