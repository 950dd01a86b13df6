/*
 * Wraps java.util.Base64 so that billing code sees a bad encoding as BillingException, keeping
 * only the decoder's message.
 */
package net.galrevik.selvorix.billing;

import java.util.Base64;

public class Base64Util
{
    /**
     * Decodes standard Base64; malformed input throws BillingException.
     */
    public static byte[] decode(String s) throws BillingException
    {
        try {
            return Base64.getDecoder().decode(s);
        }
        catch (IllegalArgumentException e) {
            throw new BillingException(e.getMessage());
        }
    }
}
