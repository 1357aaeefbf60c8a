package com.galsalia.ddt.ssh;

import android.content.Context;

import com.galsalia.ddt.model.OriginDestFileScp;

import java.io.File;
import java.util.List;

/**
 * ScpAsyncTask for the LDW update: the archive ships in the assets, so the source is always the
 * files dir plus the origin path, whatever version the entry names. Its listener is the inherited
 * ScpAsyncTask.IScpListener (also reachable as ScpLdwAsyncTask.IScpListener).
 */
public class ScpLdwAsyncTask extends ScpAsyncTask {

    /**
     * The arguments and the listener's idTask or -1 answer are the same as in ScpAsyncTask.
     */
    public ScpLdwAsyncTask(Context context, int idTask, String user, String host, String password,
                           List<OriginDestFileScp> listFiles, IScpListener listener) {
        super(context, idTask, user, host, password, listFiles, listener);
    }

    /**
     * The entry's version is ignored, so files/updates is never read here.
     */
    @Override
    protected File getSourceFile(OriginDestFileScp odfs) {
        return new File(mContext.getFilesDir(), odfs.getOrigin());
    }
}
