/*
 * Carries one label string, exposed through a getter with no setter.
 */
package net.pelnonor.komutta.bus.payload;

public class LabelHolder {

    private String label;

    public String getLabel() {
        return label;
    }
}
