/*
 * Wraps a single preferred-seat value of the type imported from the loader package; it starts null
 * and is stored as given.
 */
package com.ixmemex.evlador.preferences.export;

import com.ixmemex.evlador.loader.winamaxpoker.WinamaxPreferredSeat;

public class WinamaxPreferencesModel {
    private WinamaxPreferredSeat winamaxPreferredSeat;

    public WinamaxPreferredSeat getWinamaxPreferredSeat() {
        return winamaxPreferredSeat;
    }

    public void setWinamaxPreferredSeat(WinamaxPreferredSeat winamaxPreferredSeat) {
        this.winamaxPreferredSeat = winamaxPreferredSeat;
    }
}
