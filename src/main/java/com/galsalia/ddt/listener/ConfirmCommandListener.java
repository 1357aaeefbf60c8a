/*
 * Lets a view hand a fixed command to a confirmation callback; callback, command and protocol are
 * captured once, so every click repeats the same call with the same objects.
 */
package com.galsalia.ddt.listener;

import android.view.View;

import com.galsalia.ddt.model.Command;

/**
 * Click handler that forwards the command together with the protocol given at construction.
 */
public class ConfirmCommandListener implements View.OnClickListener{
    private IConfirmCommand mListener = null;
    private Command cmd;
    private String protocol;
    public interface IConfirmCommand{
        void confirmCommand(Command cmd,String protocol);
    }
    /**
     * The callback must not be null, since onClick calls it without a check.
     */
    public  ConfirmCommandListener(IConfirmCommand c, Command cmd,String protocol){
        mListener = c;
        this.cmd = cmd;
        this.protocol = protocol;
    }

    @Override
    public void onClick(View v) {
        mListener.confirmCommand(cmd,this.protocol);
    }
}
