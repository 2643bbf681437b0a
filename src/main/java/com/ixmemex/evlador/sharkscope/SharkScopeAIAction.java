/*
 * Holds one step of a SharkScope AI analysis: its position, the step text and a critique of that
 * step.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeAIAction {

    private short index;
    private String step;
    private String critique;

    /**
     * Leaves index at 0 and both strings null; index has no setter, so only the three-argument
     * constructor can give it another value.
     */
    public SharkScopeAIAction() {

    }

    /**
     * The action argument is stored as step.
     */
    public SharkScopeAIAction(short index, String action, String critique) {
        this.index = index;
        this.step = action;
        this.critique = critique;
    }

    public short getIndex() {
        return index;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String action) {
        this.step = action;
    }

    public String getCritique() {
        return critique;
    }

    public void setCritique(String critique) {
        this.critique = critique;
    }

    @Override
    public String toString() {
        return "SharkScopeAIAction{" +
                "index=" + index +
                ", step='" + step + '\'' +
                ", critique='" + critique + '\'' +
                '}';
    }

}
