/*
 * Plain holder of one role name with a getter and setter; the tests check that the SDK keeps this
 * very object.
 */
package com.zaldelix.cats.quicksdk.entity;

/**
 * The player's role as the game fills it for the SDK.
 */
public class GameRoleInfo {
    private String roleName;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
