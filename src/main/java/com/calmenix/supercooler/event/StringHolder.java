/*
 * An immutable one-field event; value is whatever the poster passed, null included.
 */
package com.calmenix.supercooler.event;

/**
 * An EventBus event carrying a string, such as the menu action that posted it.
 */
public class StringHolder {
    public final String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
