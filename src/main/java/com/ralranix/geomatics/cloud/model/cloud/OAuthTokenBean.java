/*
 * OAuth token response with access token, refresh token, expiry value and account guid, returned
 * by the login and refresh calls.
 */
package com.ralranix.geomatics.cloud.model.cloud;

public class OAuthTokenBean {

    public String access_token;
    public String refresh_token;
    public long expire_in;
    public String guid;

    /**
     * Leaves guid out and wraps the numeric expire_in in quotes.
     */
    @Override
    public String toString() {
        return "OAuthToken{" +
                "access_token='" + access_token + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                ", expire_in='" + expire_in + '\'' +
                '}';
    }
}
