/*
 * Login settings in public fields; the constructor sets protocol to NTRIP_V1, port to 10000 and
 * every string to empty.
 */
package com.ralranix.agri.protocol.cors.model;

public class CorsUser {
    public CrossProtocol protocol;//目前只支持NTRIP V1协议
    public String server;//服务器地址或域名
    public int port;//端口
    public String mountPoint;//挂载点
    public String username;//用户名
    public String password;//密码

    public CorsUser() {
        protocol = CrossProtocol.NTRIP_V1;
        server = "";
        port = 10000;
        mountPoint = "";
        username = "";
        password = "";
    }

    /**
     * Prints the protocol through its enum name, since CrossProtocol does not override toString,
     * and puts string values in single quotes.
     */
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
