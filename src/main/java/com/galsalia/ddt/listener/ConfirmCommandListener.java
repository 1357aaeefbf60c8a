package com.galsalia.ddt.listener;

import android.view.View;

import com.galsalia.ddt.model.Command;

/**
 * Click handler that forwards the command together with the string given at construction.
 */
public class ConfirmCommandListener implements View.OnClickListener{
    private IConfirmCommand mContext = null;
    private Command cmd;
    private String protocol;
    public interface IConfirmCommand{
        /**
         * generatedString receives the value stored in the protocol field.
         */
        void confirmCommand(Command cmd,String generatedString);
    }
    public  ConfirmCommandListener(IConfirmCommand c, Command cmd,String s){
        mContext = c;
        this.cmd = cmd;
        this.protocol = s;
    }

    @Override
    public void onClick(View v) {
        mContext.confirmCommand(cmd,this.protocol);
    }
}
