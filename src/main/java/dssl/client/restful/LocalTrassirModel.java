/*
 * Holds the new server's address, SDK port, user and password as the form edits them; the setters
 * store values unchecked and the getters hand them back.
 */
package dssl.client.restful;

/** What the "new server" form collects before a LocalTrassir is made of it. */
public class LocalTrassirModel {
    private String address = "";
    /**
     * Starts at 8080, the same port a Server starts with.
     */
    private int sdkPort = 8080;
    private String user = "";
    private String password = "";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSdkPort() {
        return sdkPort;
    }

    public void setSdkPort(int sdkPort) {
        this.sdkPort = sdkPort;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
