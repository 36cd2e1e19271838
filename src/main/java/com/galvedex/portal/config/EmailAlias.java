/*
 * Lists the email aliases that Configuration.getEmailAlias turns into lowercase "email.alias."
 * keys.
 */
package com.galvedex.portal.config;

public enum EmailAlias {
    FINANCE, SALES, SALES_SUPPORT, BILLING_UPDATE, APPROVAL_REQUEST
}
