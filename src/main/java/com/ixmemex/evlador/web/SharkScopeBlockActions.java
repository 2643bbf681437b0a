/*
 * Turns a SharkScope access block into the text, action and button label that the web pages show,
 * and carries out the action when the button is pressed. blockToJson picks the action name, and
 * the page is expected to send that same name back to performAction.
 */
package com.ixmemex.evlador.web;

import com.ixmemex.evlador.gui.actions.PreferencesAction;
import com.ixmemex.evlador.sharkscope.SharkScopeAccess.Block;
import com.ixmemex.evlador.translations.Translations;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.BrowserUtil;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The web form of a SharkScope {@link Block}: the text the site shows and the action of
 * its button.
 */
public final class SharkScopeBlockActions {

    private SharkScopeBlockActions() {}

    /**
     * Runs the action named by a block's button.
     */
    public static void performAction(String action) {
        // Both sign-in problems open the preferences; names that match no case are ignored.
        switch (action) {
            case "fixPassword", "signIn" -> PreferencesAction.showPreferences();
            case "plans" -> BrowserUtil.openUrl(AppConstants.getPlansUrl());
            default -> { }
        }
    }

    /**
     * The block's text, action and action label as JSON; all three are empty when there
     * is no block, and the action label is empty when there is no action.
     */
    public static JsonObject blockToJson(Block block) {
        JsonObject wire = new JsonObject();
        // The block name is sent even for NONE, so the page can always tell which state it is in.
        wire.addProperty("block", block.name());
        if (block == Block.NONE) {
            wire.addProperty("text", "");
            wire.addProperty("action", "");
            wire.addProperty("actionLabel", "");
        } else {
            wire.addProperty("text", Translations.translate(
                    "sharkscope.block." + block.name().toLowerCase(Locale.ROOT)));
            // An unreachable service offers no button; every other block except NONE points to the
            // plans page.
            String action = switch (block) {
                case SIGN_IN -> "signIn";
                case PASSWORD -> "fixPassword";
                case UNREACHABLE -> "";
                default -> "plans";
            };
            wire.addProperty("action", action);
            // The label key uses the lowercased action, for example
            // sharkscope.block.action.fixpassword.
            wire.addProperty("actionLabel", action.isEmpty()
                    ? "" : Translations.translate("sharkscope.block.action." + action.toLowerCase(Locale.ROOT)));
        }
        return wire;
    }
}
