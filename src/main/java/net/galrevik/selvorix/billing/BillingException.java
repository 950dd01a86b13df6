/*
 * Checked exception thrown by Base64Util.decode, which SignatureVerifier catches to report
 * decoding failures.
 */
package net.galrevik.selvorix.billing;

public class BillingException extends Exception 
{
    public BillingException()
    {
        super();
    }
    
    public BillingException(String message)
    {
        super(message);
    }

}
