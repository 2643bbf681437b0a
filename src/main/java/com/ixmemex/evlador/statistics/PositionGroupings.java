/*
 * Holds display labels for six position groups, each fetched once from Messages2 by its
 * positiongrouping key when the class is initialised.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.translations.Messages2;

public class PositionGroupings {

    /**
     * These are evaluated once at class initialisation, so a later change in what Messages2
     * returns is not reflected here.
     */
    public static final String bigBlind   = Messages2.getMessage("positiongrouping.bigblind");
    public static final String smallBlind = Messages2.getMessage("positiongrouping.smallblind");
    public static final String button     = Messages2.getMessage("positiongrouping.button");
    public static final String cutoff     = Messages2.getMessage("positiongrouping.cutoff");
    public static final String middlePosition = Messages2.getMessage("positiongrouping.middleposition");
    public static final String earlyPosition  = Messages2.getMessage("positiongrouping.earlyposition");

}
