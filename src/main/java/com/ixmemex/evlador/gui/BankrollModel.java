package com.ixmemex.evlador.gui;

/**
 * The tournament bankroll chart panel under the name the tournament bankroll view uses.
 */
public class BankrollModel extends BankrollChartPanel2 {
}
