/*
 * Pairs a Command with a flag telling whether it is valid; the command reference is stored as
 * given, and nothing here stops it from being null.
 */
package com.galsalia.ddt.model;

public class ValidateCommand {

    boolean isValid;
    Command cmd;

    public ValidateCommand(boolean isValid, Command cmd) {
        this.isValid = isValid;
        this.cmd = cmd;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public Command getCmd() {
        return cmd;
    }

    public void setCmd(Command cmd) {
        this.cmd = cmd;
    }
}
