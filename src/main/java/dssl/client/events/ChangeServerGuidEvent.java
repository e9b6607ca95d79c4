package dssl.client.events;

/** Sent on the registrator window when an added server's guid changes. */
public class ChangeServerGuidEvent {
    public String oldServerConnectionKey;
    public String newServerConnectionKey;
    public String oldServerGuid;
    public String newServerGuid;
}
