/*
 * Sends one fixed command to an IValidateCommandListener each time the bound view is clicked.
 */
package com.galsalia.ddt.listener;

import android.app.AlertDialog;
import android.view.View;

import com.galsalia.ddt.interfaces.IValidateCommandListener;
import com.galsalia.ddt.model.Command;

public class MySendCommandListener implements View.OnClickListener {

    private AlertDialog dialog;
    private Command cmd;
    private IValidateCommandListener mListener;

    public MySendCommandListener(Command cmd,IValidateCommandListener c, AlertDialog dialog){
        this.dialog = dialog;
        this.cmd = cmd;
        this.mListener = c;
    }
    @Override
    public void onClick(View v) {
        // The same command object goes out on every click, whichever view was clicked.
        mListener.sendCommandUser(cmd);
    }
}
