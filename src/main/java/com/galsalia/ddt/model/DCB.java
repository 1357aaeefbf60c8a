/*
 * Describes one DCB entry by a model string, a path and a two-level command table. In that table,
 * the outer key picks a command type and the inner key picks a Command of that type.
 */
package com.galsalia.ddt.model;

import java.util.Hashtable;

public class DCB {
    String model;
    String path;
    /**
     * Look up a command as typeCommand.get(type).get(key). The outer get returns null for an
     * unknown type, so chaining the inner get then throws NullPointerException.
     */
    Hashtable<String, Hashtable<String, Command>> typeCommand;

    public DCB(String model, String path, Hashtable<String, Hashtable<String, Command>> typeCommand) {
        this.model = model;
        this.path = path;
        this.typeCommand = typeCommand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String scriptLocation) {
        this.path = scriptLocation;
    }

    public Hashtable<String, Hashtable<String, Command>> getTypeCommand() {
        return typeCommand;
    }

    public void setTypeCommand(Hashtable<String, Hashtable<String, Command>> typeCommand) {
        this.typeCommand = typeCommand;
    }
}
