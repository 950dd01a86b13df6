/*
 * Holder that SignatureVerifier fills with a failure reason; nothing is written to message on
 * success.
 */
package net.galrevik.selvorix.billing;

public class VerificationResult 
{
    public String message;
}
