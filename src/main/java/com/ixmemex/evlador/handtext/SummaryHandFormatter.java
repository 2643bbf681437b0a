/*
 * Wraps a hand and an anonymize flag and builds a new formatting-package formatter on every call,
 * caching nothing; toHtml and getText differ only in which factory method they use.
 */
package com.ixmemex.evlador.handtext;

import com.evlador.parser.model.Hand;

/**
 * The hand written the way forum posts show it: the header, the stacks, each street with its
 * pot and actions, then the result. The text is laid out by the forum summary formatter of the
 * formatting package; getText gives the plain-text summary used for ICMIZER.
 */
public class SummaryHandFormatter extends HandFormatter {

    private final boolean anonymizeNames;

    SummaryHandFormatter(Hand hand, boolean anonymizeNames) {
        super(hand, anonymizeNames);
        this.anonymizeNames = anonymizeNames;
    }

    /**
     * The public way to get one from outside the package, since the constructor is
     * package-private.
     */
    public static SummaryHandFormatter format(Hand hand, boolean anonymizeNames) {
        return new SummaryHandFormatter(hand, anonymizeNames);
    }

    @Override
    public String toHtml() {
        return com.ixmemex.evlador.formatting.HandFormatter.createSummaryFormatter(getHand(), anonymizeNames).toHtml();
    }

    /** The plain-text summary: blinds, positions, stacks and each street's actions. */
    public String getText() {
        return com.ixmemex.evlador.formatting.HandFormatter.createStatsFormatter(getHand(), anonymizeNames).toHtml();
    }
}
