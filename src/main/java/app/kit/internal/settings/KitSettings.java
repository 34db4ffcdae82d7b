package app.kit.internal.settings;

import app.event.DataMap;

/**
 * Key/value settings that the KitManager hands to every kit (Kit.getSettings()).
 */
public class KitSettings extends DataMap {
}
