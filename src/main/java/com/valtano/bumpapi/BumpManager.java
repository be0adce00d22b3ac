/*
 * Singleton that forwards start, send and disconnect requests to a BumpInterface and passes
 * incoming data and status reports to one registered BumpListener. The interface given to the
 * first getInstance call is kept for the lifetime of the process, and later arguments are ignored.
 */
package com.valtano.bumpapi;

public final class BumpManager
{
    private static BumpManager instance = null;
    private BumpListener listener;
    private BumpInterface bumpInterface;

    private BumpManager(BumpInterface bumpInterface)
    {
        this.bumpInterface = bumpInterface;
    }

    /**
     * synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized BumpManager getInstance(BumpInterface bubInterface)
    {
        if(instance == null)
        {
            instance = new BumpManager(bubInterface);
        }

        return instance;
    }

    public final void setListener(BumpListener listener)
    {
        this.listener = listener;
    }

    public final void startBump(String input1, String input2, String input3)
    {
        bumpInterface.start(input1, input2, input3);
    }

    public final void disconnect()
    {
        bumpInterface.disconnect();
    }

    public final void sendBumpData(byte[] data)
    {
        bumpInterface.sendBumpData(data);
    }

    public final void handleReceivedData(byte[] data)
    {
        // Without a listener, received data and status reports are dropped silently.
        if(listener != null)
        {
            listener.onDataReceived(data);
        }
    }

    public final void reportBumpStatus(int errorCode, String description)
    {
        if(listener != null)
        {
            listener.onBumpStatus(errorCode, description);
        }
    }
}
