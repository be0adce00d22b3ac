/*
 * Adapts TlsSocketFactory to the Apache HTTP client's LayeredSocketFactory interface, forwarding
 * each call to one delegate created at construction.
 */
package app.animation;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

// SocketFactoryWrapper 
final class LayeredSocketFactoryWrapper implements LayeredSocketFactory
{
    private TlsSocketFactory delegate;

    LayeredSocketFactoryWrapper()
    {
        this.delegate = new TlsSocketFactory();
    }

    @Override
    public final Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
            int localPort, HttpParams params) throws IOException
    {
        return this.delegate.connectSocket(sock, host, port, localAddress, localPort, params);
    }

    @Override
    public final Socket createSocket() throws IOException
    {
        return this.delegate.createSocket();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException
    {

        try
        {
            // Before layering, writes the requested host into the private hostName field of the
            // socket's InetAddress by reflection, so the address reports that name; any failure,
            // such as an absent or inaccessible field, is ignored and layering goes ahead.
            Field f = InetAddress.class.getDeclaredField("hostName");
            f.setAccessible(true);
            f.set(socket.getInetAddress(), host);
        }
        catch (Exception e)
        {
            // Do nothing
        }

        return this.delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public final boolean isSecure(Socket socket) throws IllegalArgumentException
    {
        return this.delegate.isSecure(socket);
    }
}
