/*
 * Two constants that VoiceInput uses as keys in the event it sends to the language-details
 * listener.
 */
package app.util;

public enum SpeechResultKey {
    tag, res__lang_supported
}
