/*
 * Checks that signed text matches a Base64 signature under an RSA public key supplied as Base64
 * X.509 text. verifySignature rejects null data or an empty signature, builds the key with
 * parsePublicKey, then checks it with verifyWithKey using SHA1withRSA. Exceptions inside the try
 * blocks become a null or false return, with the reason left in result.message for callers to log.
 */
package net.galrevik.selvorix.billing;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier 
{
    /**
     * Decodes the key text and builds an RSA key from the X.509 bytes, returning null after any
     * caught exception. The specific catches must stay before catch (Exception), which Java would
     * otherwise reject as making them unreachable; each gives its own message prefix.
     */
    public static PublicKey parsePublicKey(String publicKey, VerificationResult result) 
    {
        try 
        {
            byte[] decodedKey = Base64Util.decode(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } 
        catch (NoSuchAlgorithmException e) 
        {
            result.message = "public key: no such agorytnm: " + e.getLocalizedMessage();
        } 
        catch (InvalidKeySpecException e) 
        {
            result.message = "public key: invalid key specification: " + e.getLocalizedMessage();
        } 
        catch (BillingException e) 
        {
            result.message = "public key: Base64 decoding failed: " + e.getLocalizedMessage();
        }
        catch (Exception e) 
        {
            result.message = "public key: " + e.getLocalizedMessage();
        }
        
        return null;
    }
    
    /**
     * result must be non-null, since every rejection writes to it. Checks run in order: null data,
     * empty signature (null or zero length per TextUtils.isEmpty), key parsing, then the signature
     * check; the first failure returns false with its message.
     */
    public static boolean verifySignature(String publicKey, String signedData, String signature, VerificationResult result) 
    {
        if (signedData == null) 
        {
            result.message = "data is null";
            return false;
        }
        
        boolean verified = false;
        // data without a signature is rejected
        if (TextUtils.isEmpty(signature)) 
        {
            result.message = "signature is empty";
            return false;
        }
        // A null key means parsePublicKey already set the message, and the || below then skips
        // verifyWithKey.
        PublicKey key = parsePublicKey(publicKey, result);
        if ((key == null) || !verifyWithKey(key, signedData, signature, result)) return false;
        verified = true;
        return verified;
    }

    /**
     * Signs over signedData.getBytes(), which uses the platform default charset (UTF-8 on
     * Android), so the data must have been signed as those bytes.
     */
    public static boolean verifyWithKey(PublicKey key, String signedData, String signature, VerificationResult result) 
    {
        try 
        {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            // A well-formed signature that does not match ends here; input that makes decode or
            // verify throw goes to the catches below instead.
            if (!sig.verify(Base64Util.decode(signature))) 
            {
                result.message = "signature verification failed";
                return false;
            }
            
            return true;
        } 
        catch (NoSuchAlgorithmException e) 
        {
            result.message = "verify key: no such agorytnm: " + e.getLocalizedMessage();
        } 
        catch (InvalidKeyException e) 
        {
            result.message = "verify key: invalid key specification: " + e.getLocalizedMessage();
        } 
        catch (SignatureException e) 
        {
            result.message = "verify key: signature exception: " + e.getLocalizedMessage();
        } 
        catch (BillingException e) 
        {
            result.message = "verify key: Base64 decoding failed: " + e.getLocalizedMessage();
        }
        catch (Exception e) 
        {
            result.message = "verify key: " + e.getLocalizedMessage();
        }
        
        return false;
    }
}
