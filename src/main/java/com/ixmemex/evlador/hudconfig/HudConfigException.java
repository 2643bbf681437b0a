package com.ixmemex.evlador.hudconfig;

import java.util.List;

/** Text was not a usable HUD configuration; carries one message per problem. */
public final class HudConfigException extends Exception {

    private final List<String> problems;

    public HudConfigException(List<String> problems) {
        super(String.join("; ", problems));
        // The list is copied, so later changes to the caller's list cannot alter the problems or
        // make them disagree with the message.
        this.problems = List.copyOf(problems);
    }

    /** One sentence per fault. */
    public List<String> getProblems() {
        return problems;
    }
}
