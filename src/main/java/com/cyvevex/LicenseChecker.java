/*
 * Validates a hex license string and, once it is accepted, runs a series of device checks whose
 * parameters come from inside the license. evaluateLicense first verifies an RSA signature with
 * SHA-256 over the payload hex, then decrypts the payload through UtilitiesSDK into an XML string,
 * and most checks read their lists from that XML with an XPath query. The checks run in a fixed
 * order, and the first one that matches ends evaluation with THREAT_DETECTED; checks that need a
 * Context are skipped when checkLicense passed null. extractLicenseData shares the same validation
 * and decryption steps but reads only one value. The XML is parsed again for every query, so no
 * parsed state is kept between calls.
 */
package com.cyvevex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.util.PublicKeyFactory;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LicenseChecker
{
    // RSA public key, concatenated from its parts
    private static byte[] rsaKeyHeader = new byte[]{ /* placeholder */ };
    /**
     * verifySignature writes rsaKeyHeader and then these three parts in exactly this order, so
     * reordering or changing any part yields a different key, and every signature check then
     * fails.
     */
    private static byte[] rsaKeyPart1 = new byte[]{ /* placeholder */ };
    private static byte[] rsaKeyPart2 = new byte[]{ /* placeholder */ };
    private static byte[] rsaKeyPart3 = new byte[]{ /* placeholder */ };

    // AES-CTR
    private static byte[] aesIv = new byte[]{ /* placeholder */ };
    /**
     * These bytes are used only by decryptPayload, as input to
     * UtilitiesSDK.decryptAESCTRWithMasterKey; the payload is then decrypted with the output of
     * that call, not directly with these bytes.
     */
    private static byte[] aesKey = new byte[]{ /* placeholder */ };

    /**
     * This methods checks for the validity of the input license. If the license is valid, the checks
     * configured in the license are run.
     *
     * @param input The hex encoded license received from the server. In case the parameter is null or fails to meet the requirements the appropriate error is returned.
     * @return LicenseResult
     */
    public static LicenseResult checkLicense(String input)
    {
        // A null context makes evaluateLicense skip the reflection, package, permission and
        // parent-process checks, so this variant runs fewer checks than checkLicenseWithContext.
        return evaluateLicense(input, null);
    }

    /**
     * This method is similar to checkLicense but also runs the checks
     * that require the Context passed as a parameter of the method call.
     *
     * @param input the hex-encoded license received from the server
     * @param context context of the calling application
     * @return LicenseResult
     */
    public static LicenseResult checkLicenseWithContext(String input, Context context)
    {
        // Rejecting null here keeps the two entry points distinct: only checkLicense reaches
        // evaluateLicense with a null context.
        if (context == null)
        {
            return new LicenseResult(LicenseErrorCodes.NO_CONTEXT);
        }

        return evaluateLicense(input, context);
    }

    /**
     * Steps run in a fixed order and return at the first failure, so format problems are reported
     * before any crypto work, and a bad signature is reported before the payload is decrypted. A
     * thrown XML or IO exception becomes INVALID_SIGNATURE, and any other exception becomes
     * EXCEPTION_ERROR carrying the exception.
     */
    private static LicenseResult evaluateLicense(String input, Context context)
    {
        try
        {
            // Check the input is valid
            if (input == null)
            {
                return new LicenseResult(LicenseErrorCodes.NULL_INPUT);
            }

            // The first 256 hex characters are the 128-byte signature, so a string of exactly 256
            // passes this test with an empty payload. Example: 300 characters give a 128-byte
            // signature and a 22-byte payload.
            if (input.length() < 256)
            {
                return new LicenseResult(LicenseErrorCodes.TOO_SHORT);
            }

            // Check whether the input is hex encoded
            if (!input.matches("[0-9A-F]+"))
            {
                // Only uppercase hex digits pass the pattern, so a license containing a lowercase
                // 'a' is rejected here rather than converted.
                return new LicenseResult(LicenseErrorCodes.NOT_HEX);
            }

            // Verify the signature (the signature is the first 256 characters of input)
            if (!verifySignature(input))
            {
                return new LicenseResult(LicenseErrorCodes.INVALID_SIGNATURE);
            }

            // Decrypt payload
            UtilitiesSDKCryptoResponse utilResponse = decryptPayload(input);
            // A non-zero return code from either decryption step is also reported as
            // INVALID_SIGNATURE, so callers cannot tell a bad signature from a payload that fails
            // to decrypt.
            if (utilResponse.getReturnCode() != 0)
            {
                return new LicenseResult(LicenseErrorCodes.INVALID_SIGNATURE);
            }

            // Extract the information from the XML
            String xml = new String(utilResponse.getOutputData());

            // Check the version not too old
            if (Integer.parseInt(queryXmlString(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3846D5C9793489E28B"))) < LicenseErrorCodes.MIN_VERSION)
            {
                // The queried text must parse as an integer. An empty result, which an XPath
                // string query returns when no node matches, makes parseInt throw
                // NumberFormatException, and the call ends with EXCEPTION_ERROR. Example: 13 is
                // rejected, while 14 (MIN_VERSION) and above pass.
                return new LicenseResult(LicenseErrorCodes.VERSION_TOO_OLD);
            }

            // Look for listed class name prefixes in the current stack trace
            if (hasHookInStackTrace(xml))
            {
                return new LicenseResult(LicenseErrorCodes.THREAT_DETECTED);
            }

            // Look for listed files
            if (hasSuspiciousFiles(xml))
            {
                return new LicenseResult(LicenseErrorCodes.THREAT_DETECTED);
            }

            // Check the build tags against the listed values
            if (queryXmlTexts(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3847CDC8792889E9CAD5CBFB4C7047F32F1D8F97A98E9284")).contains(Build.TAGS))
            {
                // Build.TAGS must equal one listed text exactly; List.contains compares whole
                // strings, so no prefix or substring matching happens here.
                return new LicenseResult(LicenseErrorCodes.THREAT_DETECTED);
            }

            // Compare listed property values looked up through reflection
            if (context != null && hasReflectionHook(xml, context))
            {
                // Checks guarded by context != null are skipped for checkLicense callers, and a
                // skipped check counts as finding nothing rather than as an error.
                return new LicenseResult(LicenseErrorCodes.THREAT_DETECTED);
            }

            // Check the installed applications against a list of known suspicious packages
            if (context != null && hasSuspiciousPackage(xml, context))
            {
                return new LicenseResult(LicenseErrorCodes.THREAT_DETECTED);
            }

            // Check whether listed paths are writable or readable
            if (hasRootIndicators(xml))
            {
                return new LicenseResult(LicenseErrorCodes.THREAT_DETECTED);
            }

            // Run listed commands and compare their exit values
            if (hasSuspiciousProcess(xml))
            {
                return new LicenseResult(LicenseErrorCodes.THREAT_DETECTED);
            }

            // Check an app installed with suspicious permission
            if (context != null && hasSuspiciousPermission(xml, context))
            {
                return new LicenseResult(LicenseErrorCodes.THREAT_DETECTED);
            }

            // Process ids are collected once and shared by the name check and the parent-process
            // check, so both examine the same snapshot of the directory listing.
            ArrayList<Integer> processIds = listProcessIds();

            // Check a suspicious process running by process name
            if (hasSuspiciousProcessName(xml, processIds))
            {
                return new LicenseResult(LicenseErrorCodes.THREAT_DETECTED);
            }

            // Check if a root process has an application process as parent, only for API level under 18.
            // If the context is null, which is the case if the caller invoked method checkLicense, this check will not be performed.
            if (context != null && Build.VERSION.SDK_INT < 18)
            {
                // This check runs only when a Context is available and SDK_INT is below 18; on
                // newer platforms it is never reached.
                if (hasRootUidConflict(context, processIds))
                {
                    return new LicenseResult(LicenseErrorCodes.THREAT_DETECTED);
                }
            }

            // Reached only when every check that ran found nothing.
            return new LicenseResult(LicenseErrorCodes.SUCCESS);
        }
        catch (Exception e)
        {
            // Payload text that does not parse as XML surfaces here as a SAXException and is
            // reported as a bad license. An IOException raised while reading files in a later
            // check lands in the same branch and gets the same code.
            if (e instanceof XPathExpressionException || e instanceof ParserConfigurationException || e instanceof SAXException || e instanceof IOException)
            {
                return new LicenseResult(LicenseErrorCodes.INVALID_SIGNATURE);
            }
            else if (e instanceof InterruptedException)
            {
                return new LicenseResult(e, LicenseErrorCodes.EXCEPTION_ERROR);
            }
            return new LicenseResult(e, LicenseErrorCodes.EXCEPTION_ERROR);
        }
    }

    /**
     * Runs the same validation, signature and decryption steps as evaluateLicense, then returns
     * the text of one XPath query as the application name. No version comparison and no device
     * check is performed.
     */
    public static LicenseData extractLicenseData(String input)
    {
        try
        {
            // Check the input is valid
            if (input == null)
            {
                return new LicenseData(LicenseErrorCodes.NULL_INPUT);
            }

            if (input.length() < 256)
            {
                return new LicenseData(LicenseErrorCodes.TOO_SHORT);
            }

            // Check whether the input is hex encoded
            if (!input.matches("[0-9A-F]+"))
            {
                return new LicenseData(LicenseErrorCodes.NOT_HEX);
            }

            // Verify the signature (the signature is the first 256 characters of input)
            if (!verifySignature(input))
            {
                return new LicenseData(LicenseErrorCodes.INVALID_SIGNATURE);
            }

            // Decrypt payload
            UtilitiesSDKCryptoResponse utilResponse = decryptPayload(input);
            if (utilResponse.getReturnCode() != 0)
            {
                return new LicenseData(LicenseErrorCodes.INVALID_SIGNATURE);
            }

            // Extract the information from the XML
            String applicationName = queryXmlString(new String(utilResponse.getOutputData()), UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3846D5C9793489E28B"));

            return new LicenseData(LicenseErrorCodes.SUCCESS, applicationName);
        }
        catch (Exception e)
        {
            if (e instanceof ParserConfigurationException || e instanceof SAXException || e instanceof IOException)
            {
                return new LicenseData(LicenseErrorCodes.INVALID_SIGNATURE);
            }
            return new LicenseData(e, LicenseErrorCodes.EXCEPTION_ERROR);
        }
    }

    /**
     * Splits the license into the signed data (everything after the first 256 hex characters) and
     * the signature (the first 256). It then checks a PKCS#1 v1.5 RSA signature with SHA-256
     * against the key built from the four byte arrays. The signature covers the still-encrypted
     * payload bytes, which is why verification can happen before any decryption.
     */
    private static boolean verifySignature(String input) throws IOException
    {
        // Prepare data
        byte[] input1 = UtilitiesSDK.hexaToBytes(input.substring(256));
        byte[] input2 = UtilitiesSDK.hexaToBytes(input.substring(0, 256));

        // Create the key
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(rsaKeyHeader);
        out.write(rsaKeyPart1);
        out.write(rsaKeyPart2);
        out.write(rsaKeyPart3);

        // The key is rebuilt on every call; PublicKeyFactory.createKey(byte[]) parses the bytes as
        // a DER-encoded SubjectPublicKeyInfo.
        AsymmetricKeyParameter pubKey = PublicKeyFactory.createKey(out.toByteArray());

        // Verify signature
        RSADigestSigner signer = new RSADigestSigner(new SHA256Digest());
        // false selects verification mode: the digest is fed the payload bytes, and
        // verifySignature returns false when the supplied signature does not match.
        signer.init(false, pubKey);
        signer.update(input1, 0, input1.length);
        return signer.verifySignature(input2);
    }

    /**
     * Decryption takes two UtilitiesSDK calls. The first turns aesKey and aesIv into output data,
     * and that output is handed to UtilitiesSDK.decrypt together with the payload bytes. A
     * non-zero return code from the first call is returned unchanged, so the caller stops before
     * the second call.
     */
    private static UtilitiesSDKCryptoResponse decryptPayload(String input)
    {
        UtilitiesSDKCryptoResponse utilResponse = UtilitiesSDK.decryptAESCTRWithMasterKey(aesKey, aesIv);
        if (utilResponse.getReturnCode() != 0)
        {
            return utilResponse;
        }

        // This is the same substring that verifySignature treats as signed data, so the bytes that
        // were verified are exactly the bytes that get decrypted.
        byte[] deciphered = UtilitiesSDK.hexaToBytes(input.substring(256));
        utilResponse = UtilitiesSDK.decrypt((byte) 3, (byte) 3, utilResponse.getOutputData(), null, deciphered);
        return utilResponse;
    }

    /**
     * Walks every frame of the current thread's stack and reports a match when any frame's class
     * name starts with any listed prefix; an empty list never matches. The stack also holds the
     * frames of this class and its callers, so a listed prefix covering them would always trigger.
     */
    private static boolean hasHookInStackTrace(String xml) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException
    {
        String[] rules = queryXmlTexts(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3847CDC8792889E9CAC4C9E4507C56E6321193D6B4C0918092AD")).toArray(new String[]{});

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        for (StackTraceElement ste : stackTrace)
        {
            for (String rule : rules)
            {
                if (ste.getClassName().startsWith(rule))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each rule is a path whose last segment names a file, with every '*' removed from that
     * segment. Example: "/a/b/x*" gives filename "x" and directory "/a/b/" (7 - 1 - 1 = 5
     * characters), while "/a/b/x" gives "/a/b". A rule with no slash and no '*' yields a negative
     * end index, and substring throws.
     */
    private static boolean hasSuspiciousFiles(String xml) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException
    {
        for (String r : queryXmlTexts(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3847CDC8792889E9CAC3D0F859661AF7270C94")).toArray(new String[]{}))
        {
            String[] parts = r.split("\\/");
            String filename = parts[parts.length - 1].replace("*", "");
            String directory = r.substring(0, r.length() - filename.length() - 1);

            File dir = new File(directory);
            File f = new File(dir, filename);
            if (f.exists())
            {
                return true;
            }

            // Also try numbered variants of the file name
            if (filename.endsWith(UtilitiesSDK.xsVUhL4q6C("43B7387E")))
            {
                for (int i = 1; i <= 10; i++)
                {
                    // For i from 1 to 10 this inserts "-i" before the suffix, so ten numbered
                    // names are tried. replace changes every occurrence of the suffix in the name,
                    // not just the final one.
                    String numbered = filename.replace(UtilitiesSDK.xsVUhL4q6C("43B7387E"), "-" + i + UtilitiesSDK.xsVUhL4q6C("43B7387E"));
                    File f2 = new File(dir, numbered);
                    if (f2.exists())
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Loads a class by name through the app's class loader and looks up a public method that takes
     * one String. If either lookup throws, lookupMethod stays null, every pair is skipped, and the
     * result is false. For each license pair the method is called with the key, and an exact match
     * with the expected value counts as a hit; an exception for one key skips only that key.
     */
    private static boolean hasReflectionHook(String xml, Context context) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException
    {
        Class<?> propertyClass = null;
        Method lookupMethod = null;

        try
        {
            ClassLoader cl = context.getClassLoader();
            propertyClass = cl.loadClass(UtilitiesSDK.xsVUhL4q6C("0CB82C676B1428029D508B8305E26363CEFC792890E897D1D0F14F"));
            lookupMethod = propertyClass.getMethod("0AB33C", String.class);
        }
        catch (Exception ignore)
        {
        }

        // Query the list of key / expected value pairs
        Map<String, String> needle = queryXmlPairs(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3847CDC8792889E9CAD6C0E7487058D734178CDDB59B96848CE73EEB669CE2843208"));

        for (String p : needle.keySet())
        {
            try
            {
                if (propertyClass != null && lookupMethod != null)
                {
                    String value = (String) lookupMethod.invoke(propertyClass, p);
                    // needle.get(p) cannot be null, because p comes from the key set and
                    // queryXmlPairs stores a non-null value for each key. A null result from
                    // invoke simply fails equals.
                    if ((needle.get(p)).equals(value))
                    {
                        return true;
                    }
                }
            }
            catch (Exception ignore)
            {
            }
        }

        return false;
    }

    // Check the installed applications against a list of known suspicious packages
    private static boolean hasSuspiciousPackage(String xml, Context context) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException
    {
        String[] rules = queryXmlTexts(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3847CDC8792889E9CAC4C9E4507C56E6321193D6B4C0918092AD")).toArray(new String[]{});

        // Flag 0 requests no extra data; only packageName is used, matched by prefix against each
        // rule.
        for (ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(0))
        {
            for (String rule : rules)
            {
                if (packageInfo.packageName.startsWith(rule))
                {
                    return true;
                }
            }
        }

        return false;
    }

    // Check whether a listed path exists and is writable, or another listed path exists and is readable
    private static boolean hasRootIndicators(String xml) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException
    {
        // Paths from the first query are a hit when they exist and this process may write them.
        // Paths from a second query are a hit when they exist and are readable. The first hit
        // returns true before any later rule is examined.
        String[] rules1 = queryXmlTexts(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3847CDC8792889E9CAC1D0E6597641E8341199CBE8988D888BA92CF56CC3F7973219")).toArray(new String[]{});

        for (String rule : rules1)
        {
            File f = new File(rule);
            if (f.exists() && f.canWrite())
            {
                return true;
            }
        }

        String[] rules2 = queryXmlTexts(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3847CDC8792889E9CAC1D0E6597641E8341199CBE89D9A809BA92CF56CC3F7973219")).toArray(new String[]{});

        for (String rule : rules2)
        {
            File f = new File(rule);
            if (f.exists() && f.canRead())
            {
                return true;
            }
        }

        return false;
    }

    // Run the listed commands and compare their exit values with the expected ones
    private static boolean hasSuspiciousProcess(String xml) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException, InterruptedException
    {
        // Each pair maps a command line to the exit value it is expected to produce, and HashMap
        // iteration order decides which command runs first. Example: an expected value of "0"
        // matches a command that exits with status 0, since the exit value is compared as its
        // decimal string.
        Map<String, String> needle = queryXmlPairs(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3847CDC8792889E9CAC6D6F951745BE335579FD7AA829E8F9B"));

        for (String command : needle.keySet())
        {
            try
            {
                Process process = Runtime.getRuntime().exec(command);
                // waitFor blocks until the command ends, so a command that never exits stalls the
                // whole license check; exitValue is valid only after the process has ended.
                process.waitFor();
                String exitValue = Integer.toString(process.exitValue());
                if ((needle.get(command)).equals(exitValue))
                {
                    return true;
                }
            }
            catch (IOException ignore)
            {
                return false;
            }
        }

        return false;
    }

    // Check an app installed with suspicious permission
    private static boolean hasSuspiciousPermission(String xml, Context context) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException
    {
        // Permission names are matched exactly, not by prefix.
        List<String> needle = queryXmlTexts(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3847CDC8792889E9CAD5DCE6517C46F42F1792CBE8819E8C9A"));

        for (ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA))
        {
            try
            {
                // permissions lists the permissions the package itself declares, and it is null
                // for a package that declares none. The resulting exception is swallowed, so that
                // package is just skipped, as is a package that disappears between the two calls.
                PackageInfo packageInfo2 = context.getPackageManager().getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS);
                PermissionInfo[] permissions = packageInfo2.permissions;
                for (PermissionInfo permission : permissions)
                {
                    if (needle.contains(permission.name))
                    {
                        return true;
                    }
                }
            }
            catch (Exception ignore)
            {
            }
        }

        return false;
    }

    // Check a suspicious process running by process name
    private static boolean hasSuspiciousProcessName(String xml, ArrayList<Integer> process) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException
    {
        // Two lists are checked: process-name prefixes and the package prefix list that the
        // stack-trace and package checks also use. Both sides are lower-cased with Locale.US, so
        // matching ignores case and does not depend on the device locale.
        List<String> needle = queryXmlTexts(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3847CDC8792889E9CAD5CBFB5F7046F4230BD3D6A6829A"));
        List<String> packages = queryXmlTexts(xml, UtilitiesSDK.xsVUhL4q6C("4284277A703929589740D1B913FF3847CDC8792889E9CAC4C9E4507C56E6321193D6B4C0918092AD"));

        for (Integer pid : process)
        {
            // The path of each per-process file is built from two UtilitiesSDK strings around the
            // pid. A file that cannot be read or is not a regular file, for example for a process
            // that ended after the listing, is skipped.
            File processFile = new File(UtilitiesSDK.xsVUhL4q6C("42A63A7A6752") + pid + UtilitiesSDK.xsVUhL4q6C("42B5257168142249"));
            if (processFile.canRead() && processFile.isFile())
            {
                StringBuilder contents = new StringBuilder();
                BufferedReader input = new BufferedReader(new FileReader(processFile));
                String line;
                while ((line = input.readLine()) != null)
                {
                    // Lines are joined with no separator, so text spread over several lines is
                    // compared as one string.
                    contents.append(line);
                }
                input.close();

                String exeFilename = contents.toString().toLowerCase(Locale.US);

                // Empty contents are skipped, so a process with nothing in this file never
                // matches, even against an empty rule.
                if (exeFilename.length() != 0)
                {
                    for (String s : needle)
                    {
                        if (exeFilename.startsWith(s.toLowerCase(Locale.US)))
                        {
                            return true;
                        }
                    }

                    for (String p : packages)
                    {
                        if (exeFilename.startsWith(p.toLowerCase(Locale.US)))
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    // Check if a root process has an application process as its parent
    private static boolean hasRootUidConflict(Context context, ArrayList<Integer> process) throws InterruptedException, IOException
    {
        // normalApps collects the pids of non-root processes whose uid maps to a package name, and
        // parents collects the parent pids of root processes. A conflict is a root process whose
        // parent is one of those app processes.
        Set<Integer> normalApps = new HashSet<>();
        Set<Integer> parents = new HashSet<>();
        List<ProcessStatus> states = new ArrayList<>();

        for (Integer pid : process)
        {
            File processFile = new File(UtilitiesSDK.xsVUhL4q6C("42A63A7A6752") + pid + UtilitiesSDK.xsVUhL4q6C("42A53C7470083F"));
            if (processFile.canRead() && processFile.isFile())
            {
                ProcessStatus ps = new ProcessStatus();
                BufferedReader reader = new BufferedReader(new FileReader(processFile));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // The value is everything after the last tab, so on a line with several
                    // tab-separated fields only the final field is used.
                    String value = line.substring(line.lastIndexOf('\t') + 1);
                    if (line.startsWith(UtilitiesSDK.xsVUhL4q6C("3DBF2C2F0D")))
                    {
                        ps.pid = Integer.valueOf(value);
                    }
                    else if (line.startsWith(UtilitiesSDK.xsVUhL4q6C("3D8621713E74")))
                    {
                        ps.parentPid = Integer.valueOf(value);
                    }
                    else if (line.startsWith(UtilitiesSDK.xsVUhL4q6C("38BF2C2F0D")))
                    {
                        // A value of "0" marks the process as root. The same value is passed to
                        // getNameForUid, and a null name or a name containing ':' is not counted
                        // as an app.
                        ps.isRoot = value.equals("0");
                        String packageName = context.getPackageManager().getNameForUid(Integer.valueOf(value));
                        ps.isApp = packageName != null && !packageName.contains(":");
                    }

                }
                reader.close();

                states.add(ps);

                // A process is recorded either as root or as an app, never as both, and a root
                // process contributes only its parent pid.
                if (ps.isRoot)
                {
                    parents.add(ps.parentPid);
                }
                else if (ps.isApp)
                {
                    normalApps.add(ps.pid);
                }
            }
        }

        // Example: an app process with pid 500 and a root process whose parent pid is 500 put 500
        // into both sets, so the method returns true.
        for (Integer parent : parents)
        {
            if (normalApps.contains(parent))
            {
                return true;
            }
        }

        return false;
    }

    /******************************************************************************/
    /******************************************************************************/
    /*                                  UTILITIES                                 */
    /******************************************************************************/
    /******************************************************************************/

    // Collect the numerically named entries of the directory
    private static ArrayList<Integer> listProcessIds()
    {
        ArrayList<Integer> result = new ArrayList<>();

        // The directory name comes from UtilitiesSDK. A missing or unreadable directory yields an
        // empty list, and both process checks then find nothing.
        File dir = new File(UtilitiesSDK.xsVUhL4q6C("42A63A7A67"));
        if (dir.canRead() && dir.isDirectory())
        {
            File[] files = dir.listFiles();

            for (File file : files)
            {
                String filename = file.getName();
                // matches requires the whole name to fit the pattern, so only all-digit names are
                // added. valueOf still throws for a digit string beyond int range.
                if (filename.matches("^[0-9]*"))
                {
                    result.add(Integer.valueOf(filename));
                }
            }
        }

        return result;
    }

    // Extract data from the XML
    private static Document parseXml(String xml) throws ParserConfigurationException, SAXException, IOException
    {
        // A new factory and builder with default settings are created on every query, because each
        // queryXmlNodes or queryXmlString call parses the whole string again.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(new InputSource(new StringReader(xml)));
    }

    private static NodeList queryXmlNodes(String xml, String xpathQuery) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException
    {
        Document doc = parseXml(xml);
        XPathFactory xPathFactory = XPathFactory.newInstance();
        XPath xpath = xPathFactory.newXPath();
        XPathExpression expr = xpath.compile(xpathQuery);
        // The cast holds because NODESET asks for a NodeList; an expression that does not select
        // nodes makes evaluate throw XPathExpressionException.
        return (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
    }

    /**
     * Returns the text content of each selected node in document order. No match gives an empty
     * list, and a check given an empty list finds nothing.
     */
    private static List<String> queryXmlTexts(String xml, String xpathQuery) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException
    {
        List<String> result = new ArrayList<>();
        NodeList nodes = queryXmlNodes(xml, xpathQuery);
        for (int i = 0; i < nodes.getLength(); i++)
        {
            result.add(nodes.item(i).getTextContent());
        }

        return result;
    }

    // The first child element of each node is the key, the last one the value
    private static Map<String, String> queryXmlPairs(String xml, String xpathQuery) throws XPathExpressionException, ParserConfigurationException, SAXException, IOException
    {
        // Example: an entry with children <k>a</k><v>b</v> gives a -> b. An entry with one element
        // child gets the value "", and an entry with no element children stores "" under the key
        // "". Text is trimmed, and a later entry with the same key replaces an earlier one.
        NodeList nodes = queryXmlNodes(xml, xpathQuery);

        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            String key = "";
            String value = "";

            NodeList childs = nodes.item(i).getChildNodes();

            boolean getKey = true;
            for (int y = 0; y < childs.getLength(); y++)
            {
                Node childNode = childs.item(y);
                if (childNode instanceof Element)
                {
                    Element entity = (Element) childNode;
                    if (getKey)
                    {
                        key = entity.getTextContent().trim();
                        getKey = false;
                    }
                    else
                    {
                        // Every element after the first overwrites value, so with three children
                        // the third one wins.
                        value = entity.getTextContent().trim();
                    }
                }
            }

            result.put(key, value);
        }

        return result;
    }

    /**
     * With STRING the result is the XPath string value: the text of the first matching node, or an
     * empty string when nothing matches, never null.
     */
    private static String queryXmlString(String xml, String xpathQuery) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException
    {
        Document doc = parseXml(xml);
        XPathFactory xPathFactory = XPathFactory.newInstance();
        XPath xpath = xPathFactory.newXPath();
        XPathExpression expr = xpath.compile(xpathQuery);
        return (String) expr.evaluate(doc, XPathConstants.STRING);
    }

}
