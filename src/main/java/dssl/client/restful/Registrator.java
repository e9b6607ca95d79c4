package dssl.client.restful;

import dssl.client.events.SubscriptionWindow;

/** A server the user added by address (a local TRASSIR) or from the cloud (CloudTrassir). */
public class Registrator extends Server {
    public void setPassword(String password) {
        this.password = password;
    }

    public String version = "";
    public String sp_level = "";
    public String gp_level = "";
    public boolean useCloudLogin = false;
    private int videoPort = 555;

    public Registrator() {
        renewConnectionKey();
    }

    /**
     * The key follows the guid and the local id, so two entries of one server stay apart; the
     * server's event window follows the key, so its subscribers keep hearing the server.
     */
    public void renewConnectionKey() {
        String oldKey = connectionKey();
        setConnectionKey(id + "@" + localId);
        SubscriptionWindow.moveRegistratorSubscription(oldKey, connectionKey());
    }

    public String getConnectionName() {
        return name;
    }

    public void setConnectionName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name != null && !name.isEmpty() ? name : address;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }
}
