/*
 * Keeps one shared DCB list and one common-command table behind a lazily created singleton.
 * Callers get the object with getInstance and fill it with init before reading, because both
 * fields start as null.
 */
package com.galsalia.ddt.model;

import java.util.Hashtable;
import java.util.List;

public class MyConfigDCB {
    private static MyConfigDCB instance = null;

    /**
     * Stays null until init or setDcbs is called, so getDcbs returns null before then.
     */
    List<DCB> dcbs = null;
    Hashtable<String, Command> commonCmd;

    private MyConfigDCB() {

    }

    public static MyConfigDCB getInstance() {
        if (instance == null) {
            instance = new MyConfigDCB();
        }
        return instance;
    }

    /**
     * Replaces both references together; calling it again overwrites the earlier configuration.
     */
    public void init(List<DCB> dcbs, Hashtable<String, Command> commonCmd) {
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
