package com.ixmemex.evlador;

/**
 * Entry point that opens the hand history tester window on its own.
 */
public class HandTesterMain {

    public static void main(String[] args) {
        HandHistoryTesterPanel panel = new HandHistoryTesterPanel();
        panel.show();
    }

}
