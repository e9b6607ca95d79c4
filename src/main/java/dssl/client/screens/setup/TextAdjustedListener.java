package dssl.client.screens.setup;

/**
 * Told the text size (in sp) that an AutoResizeTextView settled on to fit its text, with the
 * view's id.
 */
public interface TextAdjustedListener {
    void onTextAdjusted(float size, int id);
}
