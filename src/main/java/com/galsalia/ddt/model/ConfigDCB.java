/*
 * Bundles a list of DCB entries with a table of shared commands keyed by string; both are passed
 * to the constructor and held by reference.
 */
package com.galsalia.ddt.model;

import java.util.Hashtable;
import java.util.List;

public class ConfigDCB {
    private static MyConfigDCB instance = null;

    List<DCB> dcbs;
    /**
     * As a Hashtable, this table rejects null keys and null values on put.
     */
    Hashtable<String, Command> commonCmd;

    public ConfigDCB(List<DCB> dcbs, Hashtable<String, Command> commonCmd) {
        this.dcbs = dcbs;
        this.commonCmd = commonCmd;
    }

    public List<DCB> getDcbs() {
        return dcbs;
    }

    public void setDcbs(List<DCB> dcbs) {
        this.dcbs = dcbs;
    }

    public Hashtable<String, Command> getCommonCmd() {
        return commonCmd;
    }

    public void setCommonCmd(Hashtable<String, Command> commonCmd) {
        this.commonCmd = commonCmd;
    }
}
