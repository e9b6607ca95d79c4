package dssl.client.screens;

/**
 * A screen shown as a page of a pager: told when the pager enables it, selects or leaves it, and
 * disables it.
 */
public interface InteractivePage {
    void onPageEnabled();

    void onPageSelected(boolean selected);

    void onPageDisabled();
}
