/*
 * Plain enum of five constants, with no fields or methods.
 */
package app.util;

public enum InputEvent {
    back_click,
    soft_keyboard__changed,
    soft_keyboard__is,
    soft_keyboard__came,
    soft_keyboard__gone
}
