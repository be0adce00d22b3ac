// Stand-in for the bump pairing service (a host service that pairs two phones bumped together):
// no second phone exists here, so a started session is paired with itself and what is sent comes
// back as received data through BumpManager.
package com.valtano.bumpapi;

public final class LocalBumpService implements BumpInterface
{
    private boolean connected = false;

    public final void start(String input1, String input2, String input3)
    {
        connected = true;
        BumpManager.getInstance(this).reportBumpStatus(0, "connected");
    }

    public final void disconnect()
    {
        connected = false;
        BumpManager.getInstance(this).reportBumpStatus(0, "disconnected");
    }

    public final void sendBumpData(byte[] data)
    {
        if (connected)
        {
            BumpManager.getInstance(this).handleReceivedData(data);
        }
        else
        {
            BumpManager.getInstance(this).reportBumpStatus(1, "not connected");
        }
    }
}
