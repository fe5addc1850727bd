/*
 * Event holding one permission result as delivered. The arrays are stored as passed, not copied,
 * and index i of permissions matches index i of grantResults.
 */
package com.zf3.core.events;

public class PermissionsResultReceived {
    public final int requestCode;
    public final String[] permissions;
    public final int[] grantResults;

    public PermissionsResultReceived(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
