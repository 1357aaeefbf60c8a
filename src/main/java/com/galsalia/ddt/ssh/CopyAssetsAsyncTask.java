/*
 * Copies a tree of bundled assets rooted at a path under "ddt" into the app's private files
 * directory in the background. It then tells an ICopyAssetsListener once the copy ends, unless the
 * task was cancelled. copyAsset recurses through directories and creates matching folders, then
 * hands each leaf to copyFileAsset, which streams it out.
 */
package com.galsalia.ddt.ssh;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetsAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG_COPY_ASSETS_ASYNC = CustomSenderAsyncTask.class.getName();
    private Context mContext;
    private ICopyAssetsListener mListener;
    private String mPath;
    private volatile boolean isCancelled = false;

    public CopyAssetsAsyncTask (Context context, String path, ICopyAssetsListener listener) {
        Log.d(TAG_COPY_ASSETS_ASYNC, "constructor");
        this.mContext = context;
        this.mListener = listener;
        this.mPath = path;
    }

    @Override
    public void onCancelled(){
        this.isCancelled = true;
        // Also aborts whatever command the shared SSH manager is running.
        MySSHManager.getInstance().cancelCommand();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return copyAsset(mPath);
    }

    @Override
    protected void onPostExecute(Void response) {
        super.onPostExecute(response);
        if (mListener != null && !isCancelled) {
            mListener.onCopyAssets();
        }
    }

    // Copies an asset directory recursively; a path that is not a directory is copied as a file
    private Void copyAsset(String path) {
        AssetManager assetManager = mContext.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(path);
            // AssetManager lists both a file and an empty directory as having no entries, so the
            // thrown IOException routes both to the single-file copy below.
            if (files ==null ||files.length == 0) {
                throw new IOException();
            }
            // Strips the leading "ddt" without its slash: "ddt/scripts" becomes "/scripts", which
            // is still resolved under the files directory, and "ddt" itself maps to the files
            // directory. The path must start with "ddt".
            File dir = new File(mContext.getFilesDir(), path.substring("ddt".length()));
            dir.mkdirs();
            for (String s : files) {
                copyAsset(path + "/" + s);
            }
        } catch (IOException e) {
            copyFileAsset(path);
        }
        return null;
    }

    private void copyFileAsset(String path) {
        InputStream in;
        OutputStream out;
        try {
            in = mContext.getAssets().open(path);
            // Here the prefix includes the slash: "ddt/scripts/run.sh" is written to
            // "scripts/run.sh", whose parent folder the directory pass has already created.
            File outFile = new File(mContext.getFilesDir(), path.substring("ddt/".length()));
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            Log.d("COPIADO", path);
        } catch(IOException ex) {
            Log.e("ERROR", ex.getMessage());
        }
    }

    public interface ICopyAssetsListener {
        void onCopyAssets();
    }

}
