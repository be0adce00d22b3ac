/*
 * Supplies a hostname verifier whose verify accepts every host name and session without inspecting
 * either.
 */
package app.animation;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier
{
    public AllowAllHostnameVerifier()
    {

    }

    @Override
    public final boolean verify(String hostname, SSLSession session)
    {
        return true;
    }
}
