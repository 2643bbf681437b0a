/*
 * Mutable holder for one step of an AI hand analysis and its critique, filled from one JSON
 * action.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeAIAction {

    private String step;
    private String critique;

    public String getStep() {
        return step;
    }

    public void setStep(final String step) {
        this.step = step;
    }

    public String getCritique() {
        return critique;
    }

    public void setCritique(final String critique) {
        this.critique = critique;
    }

    @Override
    public String toString() {
        return "SharkScopeAIAction{" +
                "step='" + step + '\'' +
                ", critique='" + critique + '\'' +
                '}';
    }
}
