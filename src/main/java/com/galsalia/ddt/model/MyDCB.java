/*
 * Keeps one shared set of DCB state behind a lazily created singleton: serial, model, extended
 * model, path, working mode and a two-level command table. init sets the model, the command table
 * and the path together, while serial, extended model and working mode are set separately.
 * getCommandsForType reads one type's commands from the table, so init or setTypeCommands must run
 * first.
 */
package com.galsalia.ddt.model;

import java.util.Hashtable;

public class MyDCB {
    private static MyDCB instance = null;

    /**
     * String fields start empty rather than null, so their getters are safe to compare before
     * init.
     */
    String serial = "";
    String model = "";
    String modelExtended = "";
    String path = "";
    /**
     * Null until init or setTypeCommands; getCommandsForType depends on it being set.
     */
    Hashtable<String, Hashtable<String, Command>> typeCommands = null;
    /**
     * Stored as text, unlike the int working mode in TestingInfo.
     */
    String workingMode = "0";

    private MyDCB() {

    }

    public static MyDCB getInstance() {
        if (instance == null) {
            instance = new MyDCB();
        }
        return instance;
    }

    public void init(String model, String path, Hashtable<String, Hashtable<String, Command>> typeCommands) {
        setModel(model);
        setTypeCommands(typeCommands);
        setPath(path);
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelExtended() {
        return modelExtended;
    }

    public void setModelExtended(String modelExtended) {
        this.modelExtended = modelExtended;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String scriptLocation) {
        this.path = scriptLocation;
    }

    public Hashtable<String, Hashtable<String, Command>> getTypeCommands() {
        return typeCommands;
    }

    public void setTypeCommands(Hashtable<String, Hashtable<String, Command>> typeCommands) {
        this.typeCommands = typeCommands;
    }

    /**
     * Returns the inner table for the given type, or null for an unknown type. It throws
     * NullPointerException when the table is unset or when type is null.
     */
    public Hashtable<String, Command> getCommandsForType(String type) {
        return typeCommands.get(type);
    }

    public String getWorkingMode() {
        return workingMode;
    }

    public void setWorkingMode(String workingMode) {
        this.workingMode = workingMode;
    }
}
