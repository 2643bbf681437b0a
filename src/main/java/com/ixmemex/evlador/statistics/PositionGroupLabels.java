/*
 * Holds the display labels for the six position groups, each looked up by a translation key.
 * Because the fields are static final, each label is translated once, when the class initializes,
 * and later translation changes do not reach these fields.
 */
package com.ixmemex.evlador.statistics;

import com.ixmemex.evlador.translations.Translations;

public class PositionGroupLabels {
  public static final String BIG_BLIND_LABEL = Translations.translate("positiongrouping.bigblind");
  public static final String SMALL_BLIND_LABEL = Translations.translate("positiongrouping.smallblind");
  public static final String BUTTON_LABEL = Translations.translate("positiongrouping.button");
  public static final String CUTOFF_LABEL = Translations.translate("positiongrouping.cutoff");
  public static final String MIDDLE_POSITION_LABEL = Translations.translate("positiongrouping.middleposition");
  public static final String EARLY_POSITION_LABEL = Translations.translate("positiongrouping.earlyposition");
}
