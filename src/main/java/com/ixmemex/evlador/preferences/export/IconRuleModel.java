/*
 * One icon rule: an icon name paired with an expression string, both stored exactly as given and
 * null until set.
 */
package com.ixmemex.evlador.preferences.export;

public class IconRuleModel {
    private String iconName;
    private String expression;

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
