package com.ixmemex.evlador.hud.detection;

import com.ixmemex.evlador.hud.HudService;
import com.ixmemex.evlador.hud.HudWindowDetector;
import com.ixmemex.evlador.hud.WindowManager;

/**
 * Minimal runnable entry point for the HUD detection service.
 *
 * Builds the detector with the PidScanner-backed poker client source,
 * PID-based ownership matching and {@link HudSettings#disabled()}, starts
 * the service and logs detection results to stdout.
 */
public final class HudDetectionMain {

    private HudDetectionMain() {
    }

    public static void main(final String[] args) throws InterruptedException {
        // The disabled settings keep the detector from showing overlays; only detection results
        // are printed.
        final HudWindowDetector detector = new HudWindowDetector(
                WindowManager.getInstance(),
                new PokerRoomSource(),
                new OwnershipMatcher(),
                HudSettings.disabled());

        final HudService service = new HudService(detector, new ConsoleDetectionListener());

        // Registered before start so a Ctrl-C during startup still stops the service.
        Runtime.getRuntime().addShutdownHook(new Thread(service::stop, "HudDetectionMain-shutdown"));

        service.start();
        // Joining the current thread never returns, keeping main alive until the JVM is stopped by
        // a signal.
        Thread.currentThread().join();
    }
}
