package com.ixmemex.evlador.gui.actions;

/**
 * The view options of the filtered summaries, under the name the main window enables for
 * filterable screens.
 */
public class FilterAction extends ViewOptionsAction {
}
