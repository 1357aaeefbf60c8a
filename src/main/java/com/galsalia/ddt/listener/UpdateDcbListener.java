/*
 * Passes a file name, fixed at construction, to an IUpdateDcb callback on each click.
 */
package com.galsalia.ddt.listener;

import android.view.View;

public class UpdateDcbListener implements View.OnClickListener {

    private IUpdateDcb mListener = null;
    private String file;

    public interface IUpdateDcb{
        void updateDcb(String file);
    }
    public UpdateDcbListener(IUpdateDcb c,String file){
        this.mListener = c;
        this.file = file;
    }
    @Override
    public void onClick(View v) {
        // Requires a non-null callback; the clicked view plays no part.
        mListener.updateDcb(file);
    }
}
