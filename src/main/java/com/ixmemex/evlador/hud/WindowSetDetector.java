/*
 * Splits the current OS windows into those to draw on and recognized ones to skip, and reports
 * windows of unrecognized processes to a listener. detectWindowSets drops windows matching ignore
 * rules, marks occluded windows, keeps windows whose process maps to a registered poker room that
 * the validator accepts, and removes occluded and narrow ones from the drawn set. The same pass
 * feeds every non-ignored window to notifyDetections. That method uses two maps kept across calls:
 * first-seen times for the report delay, and the process IDs already reported. Each map is cleared
 * outright once it exceeds 512 entries.
 */
package com.ixmemex.evlador.hud;

import com.ixmemex.evlador.hud.detection.ClientMapSource;
import com.ixmemex.evlador.hud.detection.DefaultClientMapSource;
import com.ixmemex.evlador.hud.detection.DefaultVisibilitySettings;
import com.ixmemex.evlador.hud.detection.DefaultWindowValidator;
import com.ixmemex.evlador.hud.detection.DetectionRegistry.DetectionListener;
import com.ixmemex.evlador.hud.detection.DetectionRegistry;
import com.ixmemex.evlador.hud.detection.VisibilitySettings;
import com.ixmemex.evlador.hud.detection.WindowClassifier;
import com.ixmemex.evlador.hud.detection.WindowSource;
import com.ixmemex.evlador.hud.detection.WindowValidator;
import com.ixmemex.evlador.jna.ProcessIdToPokerRoomClientMap;
import com.ixmemex.evlador.loader.PokerRoomClient;
import com.ixmemex.evlador.loader.PokerRoomInfo;
import com.ixmemex.evlador.loader.PokerRoomMatcher;
import com.ixmemex.evlador.loader.PokerRoomRegistry;
import com.ixmemex.evlador.process.ProcessMatcher;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WindowSetDetector {

    // Rules for windows to ignore, matched by process name and title.
    private final ImmutableList<OtherHudProduct> ignoreRules = OtherHudProduct.loadAll();

    /**
     * Collaborators are supplied through the constructors. The no-argument constructor wires the
     * global window manager, the default sources and a listener that forwards to the
     * DetectionRegistry singleton.
     */
    private final WindowSource windowSource;
    private final ClientMapSource clientMapSource;
    private final WindowValidator windowValidator;
    private final VisibilitySettings visibilitySettings;
    private final DetectionListener listener;
    // Processes already reported, so that each is reported only once.
    private final java.util.Set<Long> reportedProcessIds =
            java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<>());
    // Cap on tracked entries; when a collection exceeds this size it is cleared outright.
    private static final int MAX_TRACKED_ENTRIES = 512;
    // Default delay before an unknown-client process is reported, measured from when
    // it was first seen.
    static final long DEFAULT_THROTTLE_MILLIS = 15_000L;
    /**
     * Maps a process ID to the clock time it was first seen while unrecognized. The entry is
     * removed once the process matches a known client, so the delay restarts if it later stops
     * matching.
     */
    private final java.util.Map<Long, Long> lastSeenTimes =
            new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Time source for the report delay. The no-argument constructor uses System::currentTimeMillis
     * with a 15-second delay.
     */
    private final java.util.function.LongSupplier clock;
    private final long throttleMillis;

    // Minimum window dimensions for reporting an unknown-client window.
    private static final int MIN_WINDOW_WIDTH = 200;
    private static final int MIN_WINDOW_HEIGHT = 150;

    public WindowSetDetector() {
        this(
                WindowManager.getInstance(),
                new DefaultClientMapSource(),
                new DefaultWindowValidator(),
                new DefaultVisibilitySettings(),
                new DetectionListener() {
                    @Override
                    public void candidateDetected(OsWindow window) {
                        // Windows reported without siblings are forwarded to the registry without
                        // titles; notifyDetections itself always uses the sibling variant.
                        DetectionRegistry.getInstance().addCandidate(window);
                    }

                    @Override
                    public void candidateDetectedWithSiblings(OsWindow window, java.util.List<String> siblingTitles) {
                        DetectionRegistry.getInstance().addCandidate(window, siblingTitles);
                    }
                },
                System::currentTimeMillis,
                DEFAULT_THROTTLE_MILLIS
        );
    }

    public WindowSetDetector(WindowSource windowSource,
                      ClientMapSource clientMapSource,
                      WindowValidator windowValidator,
                      VisibilitySettings visibilitySettings) {
        // Uses the no-op listener and, through the next constructor, no report delay.
        this(windowSource, clientMapSource, windowValidator, visibilitySettings, DetectionListener.NO_OP);
    }

    public WindowSetDetector(WindowSource windowSource,
                      ClientMapSource clientMapSource,
                      WindowValidator windowValidator,
                      VisibilitySettings visibilitySettings,
                      DetectionListener listener) {
        // A throttle of 0 makes isThrottleExpired return true on every call.
        this(windowSource, clientMapSource, windowValidator, visibilitySettings, listener,
                System::currentTimeMillis, 0L); // no throttle
    }

    public WindowSetDetector(WindowSource windowSource,
                      ClientMapSource clientMapSource,
                      WindowValidator windowValidator,
                      VisibilitySettings visibilitySettings,
                      DetectionListener listener,
                      java.util.function.LongSupplier clock,
                      long throttleMillis) {
        this.clock = clock;
        this.throttleMillis = throttleMillis;
        this.windowSource = windowSource;
        this.clientMapSource = clientMapSource;
        this.windowValidator = windowValidator;
        this.visibilitySettings = visibilitySettings;
        this.listener = listener;
    }

    // Returns true if rect intersects any of the given rectangles.
    private static boolean intersectsAny(Rectangle rect, List<Rectangle> others) {
        for (Rectangle other : others) {
            if (rect.intersects(other)) {
                return true;
            }
        }
        return false;
    }

    // Filter windows to only include those whose process matches a known client.
    private List<OsWindow> filterRecognized(List<OsWindow> allWindows, ProcessIdToPokerRoomClientMap clientMap) {
        List<OsWindow> recognized = new ArrayList<>();
        for (OsWindow window : allWindows) {
            // A window counts only when its process maps to a client, the registry has a room for
            // that client, and the validator accepts the window for that room.
            PokerRoomClient format = PokerRoomMatcher.findByProcess(window.getPid(), window.getProcessName(), clientMap);
            boolean isRecognized = false;
            if (format != null) {
                PokerRoomInfo roomInfo = PokerRoomRegistry.getInstance().getRoomFor(format);
                if (roomInfo != null && windowValidator.isValid(window, roomInfo)) {
                    isRecognized = true;
                }
            }
            if (isRecognized) {
                recognized.add(window);
            }
        }
        return recognized;
    }

    private PokerRoomWindow createTrackedWindow(OsWindow windowInfo, PokerRoomInfo roomInfo) {
        return new PokerRoomWindow(windowInfo.getWindowId(), roomInfo, windowInfo.getTitle(), windowInfo.getBounds());
    }

    // Returns the subset of windows that are occluded by at least one other window in the list.
    // A window counts as occluded if its bounds intersect those of any window before it in the list.
    private List<OsWindow> filterOccluded(Iterable<OsWindow> windows) {
        List<OsWindow> result = new ArrayList<>();
        List<Rectangle> seenBounds = new ArrayList<>();
        for (OsWindow current : windows) {
            boolean isOccluded = intersectsAny(current.getBounds(), seenBounds);
            seenBounds.add(current.getBounds());
            if (isOccluded) {
                result.add(current);
            }
        }
        return result;
    }

    public WindowSetMessage detectWindowSets() {
        List<OsWindow> allWindows = filterOutIgnored(windowSource.getAllWindows());
        List<OsWindow> occluded;
        // Either setting turns occlusion off, so no window is removed for overlap.
        if (visibilitySettings.isOcclusionDisabled() || visibilitySettings.isOcclusionIgnored()) {
            occluded = new ArrayList<>();
        } else {
            occluded = filterOccluded(allWindows);
        }
        ProcessIdToPokerRoomClientMap clientMap = clientMapSource.getClientMap();
        List<OsWindow> recognizedWindows = filterRecognized(allWindows, clientMap);
        // Runs on every call with all non-ignored windows, not only recognized ones, so sibling
        // titles can come from any window of the same process.
        notifyDetections(allWindows, clientMap);
        // A width of 0 marks no window as narrow, because filterNarrow uses a strict less-than
        // test.
        List<OsWindow> narrowWindows = filterNarrow(recognizedWindows,
                visibilitySettings.isNarrowFilterEnabled() ? visibilitySettings.getNarrowWidth() : 0);
        // The linked set keeps the source order; removal relies on OsWindow equality.
        Set<OsWindow> drawnWindows = Sets.newLinkedHashSet(recognizedWindows);
        for (OsWindow occludedWindow : occluded) {
            drawnWindows.remove(occludedWindow);
        }
        for (OsWindow narrowWindow : narrowWindows) {
            drawnWindows.remove(narrowWindow);
        }
        // buildWindowList repeats the room lookup and validation for each window before building
        // the tracked objects.
        ImmutableList<PokerRoomWindow> drawn = buildWindowList(clientMap, drawnWindows);
        // Skipped windows are the recognized ones removed as occluded or narrow, kept in source
        // order.
        Set<OsWindow> skippedSet = Sets.newLinkedHashSet(recognizedWindows);
        skippedSet.removeAll(drawnWindows);
        ImmutableList<PokerRoomWindow> skipped = buildWindowList(clientMap, skippedSet);
        return new WindowSetMessage(drawn, skipped);
    }

    // Notify the detection listener about windows of processes that match no known client.
    // A process is only reported once the throttle delay since it was first seen has passed.
    private void notifyDetections(List<OsWindow> windows, ProcessIdToPokerRoomClientMap clientMap) {
        for (OsWindow window : windows) {
            // Processes accepted by ProcessMatcher.test are never reported and leave their
            // first-seen time untouched.
            if (ProcessMatcher.test(window.getPid())) {
                continue;
            }
            if (PokerRoomMatcher.findByProcess(
                    window.getPid(), window.getProcessName(), clientMap) != null) {
                lastSeenTimes.remove(window.getPid());
                continue;
            }
            // The first-seen time is recorded here, so a process appears in lastSeenTimes only
            // after passing the two checks above.
            if (!isThrottleExpired(window.getPid())) {
                continue;
            }
            // Auxiliary windows skip isNewReport, so they are reported on every call once the
            // delay has passed. Other windows are reported once per process ID.
            if (WindowClassifier.isAuxiliary(window)) {
                listener.candidateDetectedWithSiblings(window, collectSiblingTitles(window, windows));
            } else if (isNewReport(window)) {
                listener.candidateDetectedWithSiblings(window, collectSiblingTitles(window, windows));
            }
        }
    }

    private boolean isThrottleExpired(long pid) {
        if (throttleMillis <= 0) {
            return true; // throttle disabled
        }
        if (lastSeenTimes.size() > MAX_TRACKED_ENTRIES) {
            lastSeenTimes.clear();
        }
        long now = clock.getAsLong();
        // Records the first time the pid was seen.
        return now - lastSeenTimes.computeIfAbsent(pid, k -> now) >= throttleMillis;
    }

    // Returns true for a titled window of at least the minimum size whose process
    // has not been reported yet.
    private boolean isNewReport(OsWindow window) {
        String title = window.getTitle();
        if (title == null || title.isBlank()) {
            return false;
        }
        if (window.getBounds().width < MIN_WINDOW_WIDTH
                || window.getBounds().height < MIN_WINDOW_HEIGHT) {
            return false;
        }
        // Clearing at 513 entries lets processes that were already reported be reported again.
        if (reportedProcessIds.size() > MAX_TRACKED_ENTRIES) {
            reportedProcessIds.clear();
        }
        // Set.add returns false for an ID already present, which gives the once-per-process rule.
        return reportedProcessIds.add(window.getPid());
    }

    // Collect distinct, non-blank titles of the other non-auxiliary windows belonging to the same process.
    private static List<String> collectSiblingTitles(OsWindow reference,
                                                      List<OsWindow> allWindows) {
        List<String> titles = new ArrayList<>();
        for (OsWindow candidate : allWindows) {
            // Compares by window ID to exclude the reference window itself. Titles keep the order
            // of their first appearance.
            if (candidate.getWindowId() == reference.getWindowId() || candidate.getPid() != reference.getPid()) {
                continue;
            }
            String title = candidate.getTitle();
            if (title == null || title.isBlank() || WindowClassifier.isAuxiliary(candidate)
                    || titles.contains(title)) {
                continue;
            }
            titles.add(title);
        }
        return titles;
    }

    private List<OsWindow> filterOutIgnored(List<OsWindow> windows) {
        List<OsWindow> result = new ArrayList<>();
        for (OsWindow window : windows) {
            if (!isIgnored(window)) {
                result.add(window);
            }
        }
        return result;
    }

    private boolean isIgnored(OsWindow windowInfo) {
        for (OtherHudProduct rule : ignoreRules) {
            String winProcessName = windowInfo.getProcessName();
            String ruleProcessName = rule.getProcessName();
            // A rule matches a process when the names are equal, or when the rule name has "::"
            // after its first character and the window's process name contains the text before it.
            // For example, rule "foo::bar" matches any process whose name contains "foo". The
            // whole title must then match the rule's pattern.
            if (winProcessName.equals(ruleProcessName)
                    || (ruleProcessName.indexOf("::") > 0 && winProcessName.contains(ruleProcessName.substring(0, ruleProcessName.indexOf("::"))))) {
                Pattern pattern = rule.getWindowTitlePattern();
                Matcher matcher = pattern.matcher(windowInfo.getTitle());
                if (matcher.matches()) {
                    return true;  // ignore
                }
            }
        }
        return false;
    }

    /**
     * Windows whose room lookup or validation fails are dropped silently. The result follows the
     * set's iteration order.
     */
    private ImmutableList<PokerRoomWindow> buildWindowList(ProcessIdToPokerRoomClientMap clientMap, Set<OsWindow> drawnWindows) {
        List<PokerRoomWindow> visibleWindows = new ArrayList<>();
        for (OsWindow window : drawnWindows) {
            PokerRoomClient handHistoryFormat = PokerRoomMatcher.findByProcess(window.getPid(), window.getProcessName(), clientMap);
            PokerRoomInfo roomInfo = PokerRoomRegistry.getInstance().getRoomFor(handHistoryFormat);
            if (roomInfo != null && windowValidator.isValid(window, roomInfo)) {
                visibleWindows.add(createTrackedWindow(window, roomInfo));
            }
        }
        return ImmutableList.copyOf(visibleWindows);
    }

    private List<OsWindow> filterNarrow(List<OsWindow> allWindows, int minimumPixelWidth) {
        List<OsWindow> narrowWindows = new ArrayList<>();
        for (OsWindow window : allWindows) {
            // Example: with a minimum of 300, a 299-pixel-wide window is narrow and a 300-pixel
            // one is not.
            if (window.getBounds().getWidth() < minimumPixelWidth) {
                narrowWindows.add(window);
            }
        }
        return narrowWindows;
    }

}
