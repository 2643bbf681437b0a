/*
 * Builds the base window-set detector from a window source, the process source's process-id map
 * and the matcher's test, both passed as method references. It swaps one visibility setting for
 * the HUD's topmost option.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.hud.detection.DefaultVisibilitySettings;
import com.ixmemex.evlador.hud.detection.HudSettings;
import com.ixmemex.evlador.hud.detection.PokerProcessSource;
import com.ixmemex.evlador.hud.detection.WindowMatcher;
import com.ixmemex.evlador.hud.detection.WindowSource;

/**
 * A {@link WindowSetDetector} built from a process source and an ownership rule.
 */
public class HudWindowDetector extends WindowSetDetector {

    public HudWindowDetector(WindowSource windowSource, PokerProcessSource processSource, WindowMatcher matcher,
                             HudSettings settings) {
        // The other three visibility settings still read the preferences on every call, and
        // settings is captured so isTopmost is asked each time occlusion is checked.
        super(windowSource, processSource::getProcessIdMap, matcher::matches, new DefaultVisibilitySettings() {
            @Override
            public boolean isOcclusionIgnored() {
                // A topmost HUD is drawn over whatever covers its table.
                return settings.isTopmost();
            }
        });
    }
}
