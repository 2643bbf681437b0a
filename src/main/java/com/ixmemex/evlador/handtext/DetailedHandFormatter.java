/*
 * Keeps the anonymize flag to pass on to the formatting package's formatter, which does all the
 * work; that class is named in full because this package's HandFormatter shares its simple name.
 */
package com.ixmemex.evlador.handtext;

import com.evlador.parser.model.Hand;

/**
 * The hand as a full action log, street by street, with pots, stacks and all-in counts, laid out
 * by the action log formatter of the formatting package.
 */
public class DetailedHandFormatter extends HandFormatter {

    private final boolean anonymizeNames;

    DetailedHandFormatter(Hand hand, boolean anonymizeNames) {
        super(hand, anonymizeNames);
        this.anonymizeNames = anonymizeNames;
    }

    @Override
    public String toHtml() {
        return com.ixmemex.evlador.formatting.HandFormatter.createActionLogFormatter(getHand(), anonymizeNames).toHtml();
    }
}
