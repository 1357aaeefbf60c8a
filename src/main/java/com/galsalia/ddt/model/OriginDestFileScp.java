/*
 * Describes one file copy by an origin path and a destination path, with a permissions-change flag
 * and a version string. All four values stay mutable after construction.
 */
package com.galsalia.ddt.model;

public class OriginDestFileScp {
   private String origin;
    private String dest;
    private boolean changePermissions;
    private String versionUpdateDcb;

    public OriginDestFileScp(String origin, String dest, boolean changePermissions, String versionUpdateDcb) {
        this.origin = origin;
        this.dest = dest;
        this.changePermissions = changePermissions;
        this.versionUpdateDcb = versionUpdateDcb;
    }

    /**
     * Uses one path for both ends; for example, passing "a" gives an origin of "a" and a
     * destination of "a".
     */
    public OriginDestFileScp(String file, boolean changePermissions, String versionUpdateDcb) {
        this.origin = file;
        this.dest = file;
        this.changePermissions = changePermissions;
        this.versionUpdateDcb = versionUpdateDcb;
    }

    /**
     * Leaves changePermissions at its default of false and versionUpdateDcb at null, so readers of
     * the version must allow for null.
     */
    public OriginDestFileScp(String origin, String dest) {
        this.origin = origin;
        this.dest = dest;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public boolean isChangePermissions() {
        return changePermissions;
    }

    public void setChangePermissions(boolean changePermissions) {
        this.changePermissions = changePermissions;
    }

    public String getVersionUpdateDcb() {
        return versionUpdateDcb;
    }

    public void setVersionUpdateDcb(String versionUpdateDcb) {
        this.versionUpdateDcb = versionUpdateDcb;
    }
}
