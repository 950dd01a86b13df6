/*
 * Checks that a Base64 signature matches signed text under an RSA public key supplied as Base64
 * X.509 bytes, using SHA1withRSA. verifyPurchase rejects null data and empty signatures, builds
 * the key with generatePublicKey, then calls verify. Each failure returns false or null and writes
 * a reason into the caller's ErrMsg, while success leaves errmsg.text untouched.
 */
package net.galrevik.selvorix.util;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import net.galrevik.selvorix.billing.Base64Util;
import net.galrevik.selvorix.billing.BillingException;

public class Security {
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	
	/**
	 * A mutable holder that lets the static methods return a failure reason alongside their
	 * result. Callers pass a non-null instance, because every failure path writes to it.
	 */
	public static class ErrMsg {
		public String text;
	}
	
	public static boolean verifyPurchase(	String base64PublicKey,
											String signedData,
											String signature,
											ErrMsg errmsg ) {
		if( signedData == null ) {
			errmsg.text = "data is null";
			return false;
		}
		// Null and empty signatures both fail here, whereas signedData is only checked for null.
		if( TextUtils.isEmpty(signature) ) {
			errmsg.text = "signature is empty";
			return false;
		}
		PublicKey key = generatePublicKey(base64PublicKey, errmsg);
		if( key == null )
			return false;
		return verify(key, signedData, signature, errmsg);
	}
	
	public static PublicKey generatePublicKey(String encodedPublicKey,
			ErrMsg errmsg) {
		try {
			byte[] decodedKey = Base64Util.decode(encodedPublicKey);
			KeyFactory keyFactory = KeyFactory
					.getInstance(KEY_FACTORY_ALGORITHM);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			errmsg.text = "public key: no such agorytnm: "
					+ e.getLocalizedMessage();
		} catch (InvalidKeySpecException e) {
			errmsg.text = "public key: invalid key specification: "
					+ e.getLocalizedMessage();
		} catch (BillingException e) {
			errmsg.text = "public key: Base64 decoding failed: "
					+ e.getLocalizedMessage();
		} catch (Exception e) {
			errmsg.text = "public key: " + e.getLocalizedMessage();
		}
		// Reached only after one of the catch blocks has set errmsg.text.
		return null;
	}

	public static boolean verify(PublicKey publicKey, String signedData,
			String signature, ErrMsg errmsg) {
		Signature sig;
		try {
			sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(publicKey);
			// getBytes uses the platform default charset, so the hashed bytes must match how the
			// signer encoded the text.
			sig.update(signedData.getBytes());
			if (!sig.verify(Base64Util.decode(signature))) {
				errmsg.text = "signature verification failed";
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			errmsg.text = "verify key: no such agorytnm: "
					+ e.getLocalizedMessage();
		} catch (InvalidKeyException e) {
			errmsg.text = "verify key: invalid key specification: "
					+ e.getLocalizedMessage();
		} catch (SignatureException e) {
			errmsg.text = "verify key: signature exception: "
					+ e.getLocalizedMessage();
		} catch (BillingException e) {
			errmsg.text = "verify key: Base64 decoding failed: "
					+ e.getLocalizedMessage();
		} catch (Exception e) {
			errmsg.text = "verify key: " + e.getLocalizedMessage();
		}
		return false;
	}
}
