/*
 * Describes one command through its description, operation text, permission level, position,
 * parameter list, protocol, and a confirmation flag with its message. The operation text is also
 * copied into a separate finalCommand field, so a caller can replace that copy without changing
 * the operation text. Every field stays mutable after construction.
 */
package com.galsalia.ddt.model;

import java.util.List;

public class Command {
    private String description;
    private String operation;
    private int permissions;
    private int pos;
    private List<Parameter> listParam;
    private String protocol;
    private boolean confirmation;
    private String confirmationMsg;
    /**
     * Starts as the same string as operation. Later calls to setOperacion do not update it, and
     * setFinalCommand does not touch operation.
     */
    private String finalCommand;

    public Command(String description, String operacion, int permissions, int pos, List<Parameter> listParam, String protocol, boolean confirmation, String confirmationMsg) {
        this.description = description;
        this.operation = operacion;
        this.permissions = permissions;
        this.pos = pos;
        // Stores the caller's list reference rather than a copy, so later changes to that list are
        // visible through getListParam.
        this.listParam = listParam;
        this.protocol = protocol;
        this.confirmation = confirmation;
        this.confirmationMsg = confirmationMsg;
        // Seeds the final command from the operation text, so getFinalCommand returns the
        // operation until setFinalCommand replaces it.
        this.finalCommand = operacion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOperacion() {
        return operation;
    }

    public void setOperacion(String operacion) {
        this.operation = operacion;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public List<Parameter> getListParam() {
        return listParam;
    }

    public void setListParam(List<Parameter> listParam) {
        this.listParam = listParam;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Returns the plain flag; the confirmation message is kept separately and is returned whether
     * or not this flag is true.
     */
    public boolean getConfirmation() {
        return confirmation;
    }

    public void setConfirmation(boolean confirmation) {
        this.confirmation = confirmation;
    }

    public String getConfirmationMsg() {
        return confirmationMsg;
    }

    public void setConfirmationMsg(String confirmationMsg) {
        this.confirmationMsg = confirmationMsg;
    }

    public String getFinalCommand() {
        return finalCommand;
    }

    public void setFinalCommand(String finalCommand) {
        this.finalCommand = finalCommand;
    }
}
