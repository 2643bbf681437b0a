/*
 * Flips the hero-hidden flag on a TableHud and swaps the icon to match: play while the hero is
 * hidden, pause while shown. The tooltip is set once, and the icon is refreshed at construction
 * and after every toggle.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.util.Icons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import static com.ixmemex.evlador.translations.Translations.translate;

public class RefreshingHudToggleAction extends AbstractAction {
    private final Icon offIcon = Icons.pauseIcon;
    private final Icon onIcon = Icons.playIcon;
    private final TableHud visibility;

    public RefreshingHudToggleAction(TableHud visibility) {
        super(null);
        this.visibility = visibility;
        putValue(SHORT_DESCRIPTION, translate("hud.turnhudonoff"));
        refreshIcon();
    }

    public void actionPerformed(ActionEvent actionEvent) {
        visibility.setHeroHidden(!visibility.isHeroHidden());
        refreshIcon();
    }

    private void refreshIcon() {
        putValue(SMALL_ICON, visibility.isHeroHidden() ? onIcon : offIcon);
    }
}
