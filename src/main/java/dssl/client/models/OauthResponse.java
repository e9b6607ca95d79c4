package dssl.client.models;

import com.google.gson.annotations.SerializedName;

/**
 * The cloud's /oauth reply, read with Gson: on success the login and the oauth key that weblogin
 * takes in place of a password, and whether the account was just created.
 */
public class OauthResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("login")
    private String login;
    @SerializedName("oauth_key")
    private String oauthKey;
    @SerializedName("new_user")
    private boolean newUser;

    public boolean isSuccess() {
        return success;
    }

    public String getLogin() {
        return login;
    }

    public String getOauthKey() {
        return oauthKey;
    }

    public boolean isNewUser() {
        return newUser;
    }
}
