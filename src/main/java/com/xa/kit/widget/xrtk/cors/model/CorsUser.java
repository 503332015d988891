/*
 * Public-field CORS login settings with the protocol typed as CrossProtocol rather than a string.
 * The defaults are NTRIP_V1, port 10000 and empty strings.
 */
package com.xa.kit.widget.xrtk.cors.model;

public class CorsUser {

    public CrossProtocol protocol = CrossProtocol.NTRIP_V1;

    public String server = "";

    public int port = 10000;

    public String mountPoint = "";

    public String username = "";

    public String password = "";

    @Override
    public String toString() {
        return "CorsUser{" +
                "protocol=" + protocol +
                ", server='" + server + '\'' +
                ", port=" + port +
                ", mountPoint='" + mountPoint + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
