package com.zennolix.models;

/**
 * A key with its display value, as used by pickers, dashboard card rows and course options.
 */
public class KeyValue {

    public String key;
    public String value;
    public String thumbnail;
    public String keyColor;
    public String valueColor;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KeyValue(String key, String value, String thumbnail) {
        this(key, value);
        this.thumbnail = thumbnail;
    }

    /**
     * List label.
     */
    @Override
    public String toString() {
        return value;
    }
}
