package com.ixmemex.evlador;

public class HandHistoryTesterMain {
    public static void main(String[] args) {
        // Entry point that opens the tester window.
        new HandHistoryTester().show();
    }
}
