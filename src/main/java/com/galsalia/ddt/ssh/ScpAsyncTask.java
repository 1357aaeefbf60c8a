/*
 * doInBackground opens one JSch session and, for each OriginDestFileScp in list order, sends the
 * local file chosen by getSourceFile, then runs chmod 755 on the destination when the entry asks
 * for it. Any JSchException or IOException ends the loop, so entries after the failing one are not
 * sent. The session is disconnected in finally either way. onPostExecute runs on the main thread
 * and passes the Integer to the listener when one was given. Subclasses change only where source
 * files come from, by overriding getSourceFile.
 */
package com.galsalia.ddt.ssh;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galsalia.ddt.model.OriginDestFileScp;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Copies files to a device over its own SSH session with the scp sink protocol ("scp -t"), then
 * makes them executable when asked. The listener gets idTask on success and -1 on any failure.
 */
public class ScpAsyncTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG_SCP_ASYNC = ScpAsyncTask.class.getName();
    /**
     * Protected so ScpLdwAsyncTask can resolve paths under the files dir.
     */
    protected Context mContext;
    private int idTask;
    private String user;
    private String host;
    private String password;
    private List<OriginDestFileScp> listFiles;
    private IScpListener mListener;

    public ScpAsyncTask(Context context, int idTask, String user, String host, String password,
                        List<OriginDestFileScp> listFiles, IScpListener listener) {
        Log.d(TAG_SCP_ASYNC, "constructor");
        this.mContext = context;
        this.idTask = idTask;
        this.user = user;
        this.host = host;
        this.password = password;
        this.listFiles = listFiles;
        this.mListener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Session session = null;
        try {
            session = new JSch().getSession(user, MySSHManager.hostOf(host), MySSHManager.sshPort());
            session.setPassword(password);
            // Host keys are not checked, so connecting to a device whose key is not yet known does
            // not fail.
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect();
            for (OriginDestFileScp odfs : listFiles) {
                sendFile(session, getSourceFile(odfs), odfs.getDest());
                if (odfs.isChangePermissions()) {
                    // The destination goes into the remote command unquoted, so a path with spaces
                    // would be split into several arguments.
                    exec(session, "chmod 755 " + odfs.getDest());
                }
            }
            // Returning the caller's idTask lets one listener tell several tasks apart; -1 is
            // reserved for failure, so it must not be used as an id.
            return idTask;
        } catch (JSchException | IOException e) {
            Log.e(TAG_SCP_ASYNC, String.valueOf(e.getMessage()));
            return -1;
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer response) {
        super.onPostExecute(response);
        if (mListener != null) {
            // With no listener the result is dropped.
            mListener.onScpResponse(response);
        }
    }

    /**
     * The local file to send: a downloaded DCB update (files/updates/version/name of dest) when
     * the entry names a version, else the files dir plus the origin path.
     */
    protected File getSourceFile(OriginDestFileScp odfs) {
        String version = odfs.getVersionUpdateDcb();
        if (version != null && !version.isEmpty()) {
            File updateDir = new File(new File(mContext.getFilesDir(), "updates"), version);
            // Version "2.1" with dest "/opt/dcb/dcb_update.tar.gz.des3" reads
            // files/updates/2.1/dcb_update.tar.gz.des3; the origin is ignored here.
            return new File(updateDir, new File(odfs.getDest()).getName());
        }
        return new File(mContext.getFilesDir(), odfs.getOrigin());
    }

    private void sendFile(Session session, File file, String dest) throws JSchException, IOException {
        ChannelExec channel = (ChannelExec) session.openChannel("exec");
        // "scp -t" starts the remote scp as a sink: it reads a header, the bytes and a zero byte,
        // and acks each step.
        channel.setCommand("scp -t " + dest);
        OutputStream out = channel.getOutputStream();
        InputStream in = channel.getInputStream();
        // Both streams are taken before connect, so no early output from the remote side is
        // missed.
        channel.connect();
        try {
            // The first ack says the sink is ready.
            checkAck(in);
            // Mode 0644, the size in bytes, and the name the file gets on the device: a 2048-byte
            // file sent to /tmp/a.bin gives "C0644 2048 a.bin\n". The local name is not used.
            String header = "C0644 " + file.length() + " " + new File(dest).getName() + "\n";
            out.write(header.getBytes());
            out.flush();
            checkAck(in);
            FileInputStream fis = new FileInputStream(file);
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = fis.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                fis.close();
            }
            // A single zero byte ends the file data; the next ack confirms the sink has stored it.
            out.write(0);
            out.flush();
            checkAck(in);
            out.close();
        } finally {
            channel.disconnect();
        }
    }

    /** Runs a command and waits until its output ends. */
    private void exec(Session session, String command) throws JSchException, IOException {
        ChannelExec channel = (ChannelExec) session.openChannel("exec");
        channel.setCommand(command);
        InputStream in = channel.getInputStream();
        channel.connect();
        try {
            // Reading to the end blocks until the command closes its output, so chmod has finished
            // before the next file is sent.
            while (in.read() != -1) {
            }
        } finally {
            channel.disconnect();
        }
    }

    /** The sink answers 0 when it is fine; 1 or 2 are followed by an error line. */
    private static void checkAck(InputStream in) throws IOException {
        int b = in.read();
        if (b != 0) {
            StringBuilder msg = new StringBuilder("scp: ");
            int c;
            // For 1 or 2, the text up to the newline is read, so 1 then "x: No such file\n" throws
            // "scp: x: No such file"; at end of stream (-1) the message is just "scp: ".
            while (b > 0 && (c = in.read()) != -1 && c != '\n') {
                msg.append((char) c);
            }
            throw new IOException(msg.toString());
        }
    }

    public interface IScpListener {
        void onScpResponse(Integer idTask);
    }
}
