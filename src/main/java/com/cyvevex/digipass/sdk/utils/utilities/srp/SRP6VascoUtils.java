/*
 * Validates inputs for an SRP-6 style exchange and computes its values: the password verifier, the
 * client and server evidence messages, and a key derived from the session key. A mechanism byte
 * selects the hash: 1 is MD5, 2 is SHA-1 and 3 is SHA-256. Each public method runs the check
 * methods first, so when several inputs are bad the first failing check sets the error code.
 * Hashing goes through UtilitiesSDK.hash, and a nonzero return code from it becomes a
 * UtilitiesSDKException. calculateV rethrows errors; the other public methods turn every failure
 * into a UtilitiesSDKCryptoResponse holding the error code, with -4299 for any unexpected
 * exception.
 */
package com.cyvevex.digipass.sdk.utils.utilities.srp;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.agreement.srp.SRP6Util;
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.util.BigIntegers;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKCryptoResponse;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class SRP6VascoUtils extends SRP6Util {
   /**
    * checkMechanism runs first, so the default branch is only reached for mechanism 3.
    */
   static Digest getDigest(byte mechanism) throws UtilitiesSDKException {
      checkMechanism(mechanism);
      switch(mechanism) {
      case 1:
         return new MD5Digest();
      case 2:
         return new SHA1Digest();
      case 3:
      default:
         return new SHA256Digest();
      }
   }

   /**
    * Does the reverse of getDigest; any other Digest type fails with -4201, the same code as a bad
    * mechanism byte.
    */
   static byte getMechanism(Digest digest) throws UtilitiesSDKException {
      byte mechanism;
      if(digest instanceof MD5Digest) {
         mechanism = 1;
      } else if(digest instanceof SHA1Digest) {
         mechanism = 2;
      } else {
         if(!(digest instanceof SHA256Digest)) {
            throw new UtilitiesSDKException(-4201);
         }

         mechanism = 3;
      }

      return mechanism;
   }

   static void checkMechanism(byte mechanism) throws UtilitiesSDKException {
      if(mechanism != 1 && mechanism != 2 && mechanism != 3) {
         throw new UtilitiesSDKException(-4201);
      }
   }

   /**
    * Only null and zero are rejected; other values, such as negatives or one, pass.
    */
   static void checkG(BigInteger g) throws UtilitiesSDKException {
      if(g == null || BigInteger.ZERO.equals(g)) {
         throw new UtilitiesSDKException(-4245);
      }
   }

   static void checkN(BigInteger N) throws UtilitiesSDKException {
      if(N == null || BigInteger.ZERO.equals(N)) {
         throw new UtilitiesSDKException(-4246);
      }
   }

   /**
    * Null or empty gives -4247; otherwise the length must be 4 to 64 bytes inclusive, so a 3-byte
    * or 65-byte identity gives -4248.
    */
   static void checkIdentity(byte[] identity) throws UtilitiesSDKException {
      if(UtilitiesSDK.isNullOrEmpty(identity)) {
         throw new UtilitiesSDKException(-4247);
      } else if(identity.length > 64 || identity.length < 4) {
         throw new UtilitiesSDKException(-4248);
      }
   }

   /**
    * Allowed lengths are 8 to 64 bytes inclusive.
    */
   static void checkPassword(byte[] password) throws UtilitiesSDKException {
      if(UtilitiesSDK.isNullOrEmpty(password)) {
         throw new UtilitiesSDKException(-4254);
      } else if(password.length > 64 || password.length < 8) {
         throw new UtilitiesSDKException(-4255);
      }
   }

   /**
    * The salt must be exactly 16 bytes.
    */
   static void checkSalt(byte[] salt) throws UtilitiesSDKException {
      if(UtilitiesSDK.isNullOrEmpty(salt)) {
         throw new UtilitiesSDKException(-4211);
      } else if(salt.length != 16) {
         throw new UtilitiesSDKException(-4249);
      }
   }

   /**
    * The size limit uses the unsigned big-endian form with no leading zero byte, so 256 bytes
    * means 2048 bits; 2^2048 needs 257 bytes and gives -4241.
    */
   private static void checkPublicValue(BigInteger A) throws UtilitiesSDKException {
      if(A == null) {
         throw new UtilitiesSDKException(-4240);
      } else if(BigInteger.ZERO.equals(A)) {
         throw new UtilitiesSDKException(-4239);
      } else if(BigIntegers.asUnsignedByteArray(A).length > 256) {
         throw new UtilitiesSDKException(-4241);
      }
   }

   static void checkA(BigInteger A, BigInteger N) throws UtilitiesSDKException {
      checkPublicValue(A);
      // BigInteger.mod needs a positive N; checkN lets a negative N through, and the
      // ArithmeticException it then throws becomes -4299 in the public callers.
      if(A.mod(N).equals(BigInteger.ZERO)) {
         throw new UtilitiesSDKException(-4239);
      }
   }

   /**
    * Its checks run in a different order from checkA: a value that is too long gives -4235 before
    * the zero or multiple-of-N test gives -4233.
    */
   static void checkB(BigInteger B, BigInteger N) throws UtilitiesSDKException {
      if(B == null) {
         throw new UtilitiesSDKException(-4234);
      } else if(BigIntegers.asUnsignedByteArray(B).length > 256) {
         throw new UtilitiesSDKException(-4235);
      } else if(BigInteger.ZERO.equals(B) || B.mod(N).equals(BigInteger.ZERO)) {
         throw new UtilitiesSDKException(-4233);
      }
   }

   /**
    * The key must be exactly 32 bytes.
    */
   static void checkKey(byte[] key) throws UtilitiesSDKException {
      if(UtilitiesSDK.isNullOrEmpty(key)) {
         throw new UtilitiesSDKException(-4203);
      } else if(key.length != 32) {
         throw new UtilitiesSDKException(-4204);
      }
   }

   /**
    * The length must equal the digest size: 16 bytes for MD5, 20 for SHA-1 and 32 for SHA-256. An
    * empty, non-null array fails with -4251, not -4250.
    */
   static void checkClientEvidence(byte mechanism, byte[] clientEvidenceMessage) throws UtilitiesSDKException {
      if(clientEvidenceMessage == null) {
         throw new UtilitiesSDKException(-4250);
      } else if(clientEvidenceMessage.length != getDigest(mechanism).getDigestSize()) {
         throw new UtilitiesSDKException(-4251);
      }
   }

   /**
    * The return code becomes an exception here so that the callers' catch blocks can turn it back
    * into a response code.
    */
   private static byte[] hash(byte mechanism, byte[] data) throws UtilitiesSDKException {
      UtilitiesSDKCryptoResponse response = UtilitiesSDK.hash(mechanism, data);
      int returnCode = response.getReturnCode();
      if(returnCode != 0) {
         throw new UtilitiesSDKException(returnCode);
      } else {
         return response.getOutputData();
      }
   }

   private static byte[] hashValue(byte mechanism, BigInteger value) throws UtilitiesSDKException {
      return hash(mechanism, BigIntegers.asUnsignedByteArray(value));
   }

   static byte[] hashValueWithDigest(Digest digest, BigInteger value) throws UtilitiesSDKException {
      byte[] data = BigIntegers.asUnsignedByteArray(value);
      return hash(getMechanism(digest), data);
   }

   /**
    * The result is as long as the shorter input; callers hash both inputs with the same mechanism,
    * so nothing is cut off.
    */
   private static byte[] xor(byte[] first, byte[] second) {
      byte[] result = new byte[Math.min(first.length, second.length)];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (byte)(first[i] ^ second[i]);
      }

      return result;
   }

   /**
    * Throws instead of returning a response; a UtilitiesSDKException is rethrown as it is, and any
    * other exception becomes -4299.
    */
   public static BigInteger calculateV(byte mechanism, BigInteger N, BigInteger g, byte[] salt, byte[] identity, byte[] password) throws UtilitiesSDKException {
      try {
         checkMechanism(mechanism);
         checkN(N);
         checkG(g);
         checkSalt(salt);
         checkIdentity(identity);
         checkPassword(password);
         // A new generator is made on each call, so no state is shared between calls.
         SRP6VerifierGenerator verifierGenerator = new SRP6VerifierGenerator();
         verifierGenerator.init(N, g, getDigest(mechanism));
         return verifierGenerator.generateVerifier(salt, identity, password);
      } catch (UtilitiesSDKException e) {
         throw e;
      } catch (Exception e) {
         throw new UtilitiesSDKException(-4299);
      }
   }

   public static UtilitiesSDKCryptoResponse calculateClientEvidenceMessage(byte mechanism, BigInteger N, BigInteger g, BigInteger A, BigInteger B, byte[] K, byte[] identity, byte[] salt) {
      UtilitiesSDKCryptoResponse response;
      try {
         checkMechanism(mechanism);
         checkN(N);
         checkG(g);
         checkA(A, N);
         checkB(B, N);
         checkKey(K);
         checkIdentity(identity);
         checkSalt(salt);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // Hashes N and g separately and XORs the two digests, then appends H(identity), the salt,
         // A, B and K, and hashes the whole.
         stream.write(xor(hashValue(mechanism, N), hashValue(mechanism, g)));
         stream.write(hash(mechanism, identity));
         stream.write(salt);
         // A and B are written at their minimal unsigned length with no padding, so the hashed
         // message changes length with their size.
         stream.write(BigIntegers.asUnsignedByteArray(A));
         stream.write(BigIntegers.asUnsignedByteArray(B));
         stream.write(K);
         // The result is one digest long, which is the length checkClientEvidence requires.
         response = new UtilitiesSDKCryptoResponse(0, hash(mechanism, stream.toByteArray()));
      } catch (UtilitiesSDKException e) {
         response = new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
      } catch (Exception e) {
         response = new UtilitiesSDKCryptoResponse(-4299);
      }

      return response;
   }

   /**
    * Hashes A, the client evidence and K in that order; A gets no mod-N check here because N is
    * not passed in.
    */
   public static UtilitiesSDKCryptoResponse calculateServerEvidenceMessage(byte mechanism, byte[] clientEvidenceMessage, BigInteger A, byte[] K) {
      UtilitiesSDKCryptoResponse response;
      try {
         checkMechanism(mechanism);
         checkClientEvidence(mechanism, clientEvidenceMessage);
         checkPublicValue(A);
         checkKey(K);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         stream.write(BigIntegers.asUnsignedByteArray(A));
         stream.write(clientEvidenceMessage);
         stream.write(K);
         response = new UtilitiesSDKCryptoResponse(0, hash(mechanism, stream.toByteArray()));
      } catch (UtilitiesSDKException e) {
         response = new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
      } catch (Exception e) {
         response = new UtilitiesSDKCryptoResponse(-4299);
      }

      return response;
   }

   public static UtilitiesSDKCryptoResponse deriveKey(byte[] key, byte label) {
      UtilitiesSDKCryptoResponse response;
      try {
         checkKey(key);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         // Builds a 6-byte message: 01 00, the label, 00, then 00 01; for label 5 it is 01 00 05
         // 00 00 01.
         stream.write(new byte[]{(byte)1, (byte)0});
         stream.write(label);
         // OutputStream.write(int) writes only the low byte, so this adds a single zero byte.
         stream.write(0);
         stream.write(new byte[]{(byte)0, (byte)1});
         // Mechanism byte 3 is the value getDigest maps to SHA-256; the HMAC response is returned
         // as it is, with its own return code.
         response = UtilitiesSDK.hmac((byte)3, stream.toByteArray(), key);
      } catch (UtilitiesSDKException e) {
         response = new UtilitiesSDKCryptoResponse(e.getReturnErrorCode());
      } catch (Exception e) {
         response = new UtilitiesSDKCryptoResponse(-4299);
      }

      return response;
   }
}
