package com.calmenix.supercooler.event;

/**
 * An EventBus event without content, posted once the user has rated the app.
 */
public class EmptyMarker {
}
