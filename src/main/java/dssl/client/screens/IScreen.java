package dssl.client.screens;

/**
 * What a host screen reads from any child it shows, whether a Screen or a preference screen.
 */
public interface IScreen {
    String getScreenTitle();
}
