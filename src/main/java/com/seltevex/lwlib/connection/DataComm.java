/*
 * Four calls without results: open and close the link, send bytes out, and receive.
 */
package com.seltevex.lwlib.connection;

/**
 * A link that a protocol sends its frames through and that feeds received bytes back to it.
 */
public interface DataComm {

    void connect();

    void close();

    void send(byte[] data);

    void receive();
}
