/*
 * Validates server certificate chains against a supplied key store. The chain is first offered to
 * the platform X509 trust managers derived from that store; on rejection the certificates are
 * rearranged leaf-first and either rechecked or verified link by link. Both the store and its
 * managers are set once in the constructor, and checkServerTrusted may recurse once with the
 * rearranged array. Client checks are empty and getAcceptedIssuers advertises nothing.
 */
package app.animation;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class LegacyKeyStoreTrustManager implements X509TrustManager
{
    /**
     * Derived from keyStore through a TrustManagerFactory; each entry is cast to X509TrustManager
     * when checking a server.
     */
    private final TrustManager[] trustManagers;

    /**
     * Consulted by the manual walk to see whether a certificate is stored under some alias.
     */
    private final KeyStore keyStore;

    public LegacyKeyStoreTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException,
            KeyStoreException
    {
        this.keyStore = keyStore;
        TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
        factory.init(keyStore);
        this.trustManagers = factory.getTrustManagers();
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException
    {
        // We do not handle client authentication
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509Certificates, String authType)
            throws CertificateException
    {
        try
        {
            // All managers must accept; the first rejection moves to the fallback that reorders
            // the chain.
            for (TrustManager tm : trustManagers)
            {
                ((X509TrustManager) tm).checkServerTrusted(x509Certificates, authType);
            }
        }
        catch (CertificateException e)
        {
            // Attempt to build chain
            try
            {
                X509Certificate[] sorted = new X509Certificate[x509Certificates.length];
                List<X509Certificate> unsorted = Arrays.asList(x509Certificates);
                // Slots are filled from the last index towards zero, so the root sits at the end.
                int index = x509Certificates.length - 1;

                // Add root to sorted list
                X509Certificate ca = null;
                // The root is the first certificate whose issuer appears as no subject in the
                // array, or that is its own issuer; with no such certificate ca remains null and
                // the loop below fails, leading to the original error.
                for (X509Certificate x509 : unsorted)
                {
                    X509Certificate issuer = null;
                    for (X509Certificate x509_issuer : unsorted)
                    {
                        if (x509_issuer.getSubjectDN().equals(x509.getIssuerDN()))
                        {
                            issuer = x509_issuer;
                            break;
                        }
                    }
                    if (issuer == null)
                    {
                        ca = x509;
                        break;
                    }
                    else if (issuer.equals(x509))
                    {
                        ca = x509;
                        break;
                    }
                }
                sorted[index] = ca;

                // Build chain
                while (true)
                {
                    X509Certificate issuer = null;
                    // Searches for a certificate whose issuer is the current ca, skipping ca
                    // itself so a self-signed root is not its own child.
                    for (X509Certificate x509 : unsorted)
                    {
                        Principal principal = ca.getSubjectDN();
                        Principal issuerDN = x509.getIssuerDN();

                        if (issuerDN.equals(principal) && !x509.equals(ca))
                        {
                            issuer = x509;
                            break;
                        }
                    }
                    ca = issuer;
                    // Ends when no child remains or slot 0 is taken; e.g. [intermediate, root,
                    // leaf] sorts to [leaf, intermediate, root] with root placed first in slot 2.
                    if (ca != null && index > 0)
                    {
                        sorted[--index] = ca;
                    }
                    else
                    {
                        break;
                    }
                }

                // Verify with sorted chain
                if (!Arrays.equals(x509Certificates, sorted))
                {
                    // If the order changed, the platform managers see the sorted array; a second
                    // rejection rebuilds from it and, when the order then holds, goes to the
                    // manual walk.
                    checkServerTrusted(sorted, authType);
                }
                else
                {
                    // Check if the chain is signed up to a member that is trusted
                    boolean valid = false;
                    // Starting at the leaf, success is the first certificate stored in keyStore;
                    // before that, each link must be in date, its issuer must be stored or carry
                    // basic constraints and, if key usage is present, bit 5 keyCertSign, and the
                    // signature must verify.
                    for (int i = 0; i < sorted.length; i++)
                    {
                        X509Certificate x509 = sorted[i];
                        if (x509 == null)
                        {
                            break;
                        }
                        if (this.keyStore.getCertificateAlias(x509) != null)
                        {
                            valid = true;
                            break;
                        }
                        x509.checkValidity();
                        // Hitting the end or a null slot without a stored certificate leaves valid
                        // false.
                        if (i + 1 >= sorted.length || sorted[i + 1] == null)
                        {
                            break;
                        }
                        X509Certificate issuerCert = sorted[i + 1];
                        boolean[] keyUsage = issuerCert.getKeyUsage();
                        if (this.keyStore.getCertificateAlias(issuerCert) == null
                                && (issuerCert.getBasicConstraints() < 0
                                || (keyUsage != null && (keyUsage.length < 6 || !keyUsage[5]))))
                        {
                            throw new CertificateException("Issuer is not a certificate authority");
                        }
                        x509.verify(issuerCert.getPublicKey());
                    }
                    if (!valid)
                        throw e;
                }
            }
            catch (Exception ne)
            {
                ne.printStackTrace();
                // Any failure in rebuilding, walking or the recursive recheck is printed, then the
                // first CertificateException from the platform managers is thrown.
                throw e;
            }
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        // No issuers are advertised to peers.
        return new X509Certificate[0];
    }
}
