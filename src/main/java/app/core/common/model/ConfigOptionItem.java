/*
 * An immutable pair whose title and value are both set once in the constructor. Nulls are stored
 * as given.
 */
package app.core.common.model;

/**
 * One choice in a settings list: the title shown and the value stored when it is picked.
 */
public class ConfigOptionItem {
    private final String title;
    private final String value;

    public ConfigOptionItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
