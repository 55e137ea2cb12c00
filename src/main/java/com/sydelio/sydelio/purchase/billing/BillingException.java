/*
 * Checked exception for billing errors, with or without a reason message.
 */
package com.sydelio.sydelio.purchase.billing;

public class BillingException extends Exception {
    public BillingException() {}
    
    public BillingException(String reason) {
        super(reason);
    }
}
