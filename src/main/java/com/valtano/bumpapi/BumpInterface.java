package com.valtano.bumpapi;

/**
 * The bump service BumpManager drives: a session is started, data is sent, and the session is
 * disconnected.
 */
public interface BumpInterface
{
    void start(String input1, String input2, String input3);
    void disconnect();
    /**
     * Data goes to the session that start opened.
     */
    void sendBumpData(byte[] data);
}
