/*
 * Checked SDK exception that has no message and carries the names of the permissions that are not
 * granted.
 */
package com.gemalto.ddl.sdk.common.exceptions;

/**
 * One or more runtime permissions are not granted.
 */
public final class MissingPermissionsException extends AbstractDdlException {
    private final String[] permissions;

    public MissingPermissionsException(String[] permissions) {
        super();
        this.permissions = permissions;
    }

    /**
     * Returns the array given to the constructor itself, not a copy, so changes to it are seen by
     * every holder.
     */
    public String[] getPermissions() {
        return permissions;
    }
}
