/*
 * Event payload with one label string, fixed at construction because there is no setter.
 */
package net.pelnonor.komutta.bus.payload;

public class LabelWrapper {

    private String label;

    public LabelWrapper(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
