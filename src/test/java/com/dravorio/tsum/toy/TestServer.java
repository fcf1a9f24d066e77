/*
 * Starts one game server, on the port in the server.url system property, and returns that same
 * instance on every later call.
 */
package com.dravorio.tsum.toy;

import java.net.URI;

import gameserver.GameServer;

public class TestServer {
    private static GameServer server;

    public static synchronized GameServer start() {
        if (server == null) {
            server = GameServer.start(URI.create(System.getProperty("server.url")).getPort());
        }
        return server;
    }
}
