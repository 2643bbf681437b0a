/*
 * Names font style constants that carry no fields or behavior, so users of this type can only
 * compare identity, name or ordinal.
 */
package com.ixmemex.evlador.preferences;

public enum FontStyleType {
  FONT_DEFAULT,
  FONT_LARGE_TITLE_LABEL,
  FONT_LARGE_LABEL,
  FONT_TITLE_LABLE,
  FONT_LARGER_LABEL,
  FONT_NORMAL_LABLE,
  FONT_NORMAL_SELECTED_LABLE,
  FONT_SMALLER_LABEL,
  FONT_SMALL_LABLE,
  FONT_BUTTON,
  FONT_TEXT_AREA,
  FONT_HUD_NORMAL,
  FONT_HUD_BOLD,
  FONT_HUD_ITALIC,
  FONT_CARD_SUIT,
  FONT_TABLE_FOOTER,
  FONT_XY_ANNOTATION,
  FONT_SOURCE_TREE_CATEGORY,
  FONT_SOURCE_TREE_ITEM,
  FONT_SOURCE_TREE_SELECTED_ITEM
}
