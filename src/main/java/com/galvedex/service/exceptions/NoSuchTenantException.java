/*
 * An unchecked exception, thrown by TenantService.getTenantByParam when no tenant matches.
 */
package com.galvedex.service.exceptions;

public class NoSuchTenantException extends RuntimeException {

    public NoSuchTenantException(String message) {
        super(message);
    }
}
