/*
 * Mutable bean for one custom formula, filled through setters and read back through getters.
 */
package com.ixmemex.evlador.customformulas;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A stored custom statistic: its name, description, equation (variables written as V_NAME_V) and
 * the variables the equation uses.
 */
public class CustomFormula {

    private int id;
    private String name;
    private String description;
    private String equation;
    /**
     * Starts as an empty list rather than null, though setVariableList can still set it to null.
     */
    private List<String> variableList = new ArrayList<>();
    private LocalDateTime lastModified;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /** The name, which is also the label the statistic has on the HUD. */
    public String getLabel() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEquation() {
        return equation;
    }

    public void setEquation(String equation) {
        this.equation = equation;
    }

    /**
     * Returns the list itself, so a caller's changes to it change this formula.
     */
    public List<String> getVariableList() {
        return variableList;
    }

    public void setVariableList(List<String> variableList) {
        this.variableList = variableList;
    }

    public LocalDateTime getLastModified() {
        return lastModified;
    }

    public void setLastModified(LocalDateTime lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only id, name and equation, so formulas that differ only in description,
        // variables or modification time are equal, and hashCode uses the same three fields.
        // Because those fields have setters, changing one while the formula is a key in a hash set
        // or map leaves it in the wrong bucket.
        return o instanceof CustomFormula other && id == other.id && Objects.equals(name, other.name)
                && Objects.equals(equation, other.equation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, equation);
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }
}
