/*
 * Keeps one shared SSH session to whichever of three fixed device addresses answers a ping first,
 * and runs remote commands on it. The constructor and reset() probe the addresses in order, pick
 * the user, password and port, and build a session that is not yet connected. setConnection() then
 * connects it; for the first address only, an authentication failure triggers one retry with
 * another password. Each sendCommand() call opens its own exec channel and returns the collected
 * output lines, or an ERR_TAG-prefixed message. cancelCommand() is called from another thread: it
 * sets the shared isCancel flag and writes byte 3 to the stored channel output so the read loops
 * end.
 */
package com.galsalia.ddt.ssh;

import android.util.Log;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used as a utility class to manage the SSH connection.
 *
 */
public class MySSHManager {
    /**
     * Prefix of every error string that sendCommand returns, so callers can tell a failure from
     * command output; the constructor also uses it as the Android log tag.
     */
    public static String ERR_TAG = "ERROR:";
    /**
     * Connect timeout in milliseconds for Session.connect: 90000 ms is 90 seconds.
     */
    private static final int TIMEOUT = 90000;
    private static MySSHManager instance = null;
    /**
     * Volatile because cancelCommand sets it on another thread while sendCommand's loops read it.
     * Each sendCommand call resets it to false at the start, so a cancel made before a command
     * begins has no effect on that command.
     */
    private volatile boolean isCancel = false;
    /**
     * Output stream of the latest channel opened by the two non-sudo paths, which cancelCommand
     * writes to. The sudo path uses a local stream and leaves this field unchanged.
     */
    OutputStream out = null;

    private JSch jsch;

    private Session sesConnection;
    private String userName = "root";
    private String password = "<DCB_PASSWORD>";
    private String connectionIP = "192.168.1.35";
    private int intConnectionPort = 22;
    /**
     * Stays -1 until a connect succeeds; connectSession then sets 0, 1 or 2 for the three
     * addresses, in the order initConnParams probes them.
     */
    private int connectedToDevice = -1;
    private final static Logger LOGGER = Logger.getLogger(MySSHManager.class.getName());

    protected MySSHManager() {
        jsch = new JSch();
        // Connection parameters must be chosen before getSession, so the session targets the
        // device that answered the ping. If getSession throws, sesConnection is left null.
        initConnParams();
        try {
            // hostOf lets a system property replace the device address with another host.
            sesConnection = jsch.getSession(userName, hostOf(connectionIP), intConnectionPort);
            sesConnection.setPassword(password);
            sesConnection.setConfig("StrictHostKeyChecking", "no");
        } catch (JSchException jschX) {
            Log.e(ERR_TAG, jschX.getMessage());
        }
    }

    public static MySSHManager getInstance() {

        if (instance == null) {
            instance = new MySSHManager();
        }
        return instance;
    }

    public Session getConnection() {
        return sesConnection;
    }

    /**
     * Returns true only if a connect succeeded. Only an exception whose message is exactly "Auth
     * fail" leads to a retry. For the first address the password is switched to the alternate one;
     * for the other two it is kept. A new session is then built and connected once more, and any
     * second failure makes the method return false.
     */
    public boolean setConnection() {
        boolean isConnected = false;
        try {
            isConnected = connectSession();
        } catch (JSchException e) {

            Log.e("MySSHManager", e.getMessage());
            if(e.getMessage().equals("Auth fail")) {
                if(connectionIP.equals("192.168.1.35")){
                    password = "<DCB_ALT_PASSWORD>";
                } else if (connectionIP.equals("192.168.1.99")){

                } else if (connectionIP.equals("192.168.1.50")){

                }
                try {
                    sesConnection = jsch.getSession(userName, hostOf(connectionIP), intConnectionPort);
                    sesConnection.setPassword(password);
                    sesConnection.setConfig("StrictHostKeyChecking", "no");
                    isConnected = connectSession();
                } catch (JSchException e2) {
                    Log.e("MySSHManager", e2.getMessage());
                }
            }
        }
        return isConnected;
    }
    /**
     * Blocks for up to TIMEOUT ms. It either returns true or throws, and never returns false, so
     * the caller sees a failure only as an exception.
     */
    private boolean connectSession() throws JSchException {
        sesConnection.connect(TIMEOUT);
        if(connectionIP.equals("192.168.1.35")){
            connectedToDevice = 0;
        } else if (connectionIP.equals("192.168.1.99")){
            connectedToDevice = 1;
        } else if (connectionIP.equals("192.168.1.50")){
            connectedToDevice = 2;
        }

        return true;
    }


    /**
     * Picks one of three paths from the command text. Commands containing "sudo " are wrapped so
     * that the password is fed on stdin. Four fixed commands, matched by exact string equality,
     * run without a pty and poll once a second. Any other command runs with a pty. Each path
     * returns the output lines, each followed by "\n", or ERR_TAG plus the exception message.
     */
    public String sendCommand(String command) {

        String errMsg = "";
        // Apart from the "sudo " substring test, these are exact string comparisons, so a command
        // with different spacing or arguments goes to the pty path at the end.
        if(command.equals("/opt/galsalia/bin/dcb_init > /dev/null 2>&1 &")||command.equals("cd /opt/galsalia/magiceye/bin; ./mm_diagnosys.sh 4")||command.equals("cd /opt/galsalia/magiceye/bin; ./mm_diagnosys.sh 5")
                || command.equals("cd /opt/galsalia/magiceye/bin; nohup ./mm_diagnosys.sh 12 ")|| command.contains("sudo ")){
            if(command.contains("sudo ")){
                isCancel = false;
                StringBuilder outputBuffer = new StringBuilder();
                Channel channel = null;
                try {
                    channel = sesConnection.openChannel("exec");
                    ((ChannelExec) channel).setCommand("sudo -S -p '' "+command);
                    InputStream in = channel.getInputStream();
                    OutputStream out = channel.getOutputStream();
                    ((ChannelExec)channel).setErrStream(System.err);
                    channel.connect();

                    //Enviamos la contraseña
                    out.write("<TOTEM_PASSWORD>\n".getBytes());
                    out.flush();

                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    // The inner loop reads until readLine returns null at end of stream. The outer
                    // loop then checks whether the channel has closed. If it has not, it sleeps 1
                    // s and reads again.
                    for (;;) {
                        if (isCancel) break;
                        for (; ; ) {
                            String line = br.readLine();
                            if (line == null) break;

                            if (isCancel) break;
                            else {
                                outputBuffer.append(line + "\n");
                            }
                        }

                        if (channel.isClosed()) {
                            // Bytes can still be buffered after the channel reports closed;
                            // continue goes back to read them so trailing output is kept.
                            if (in.available() > 0) continue;
                            System.out.println("exit-status: " + channel.getExitStatus());
                            break;
                        }
                        try { Thread.sleep(1000); } catch (Exception ee) {}


                    }
                    channel.disconnect();

                } catch (IOException ioX) {
                    if (channel != null) channel.disconnect();
                    errMsg = ERR_TAG + ioX.getMessage();
                    logError(errMsg);
                    return errMsg;
                } catch (JSchException jschX) {
                    errMsg = ERR_TAG + jschX.getMessage();
                    logError(errMsg);
                    return errMsg;
                }

                return outputBuffer.toString();
            } else {
                isCancel = false;
                StringBuilder outputBuffer = new StringBuilder();
                Channel channel = null;
                try {
                    channel = sesConnection.openChannel("exec");
                    ((ChannelExec)channel).setCommand(command);
                    // No local stream feeds the remote stdin. getOutputStream below still gives a
                    // pipe to the remote side, which the cancel path uses to send byte 3.
                    channel.setInputStream(null);
                    ((ChannelExec)channel).setErrStream(System.err);
                    InputStream in = channel.getInputStream();
                    // Stored in the field, not a local, so that cancelCommand on another thread
                    // can write to it while this loop runs.
                    out = channel.getOutputStream();
                    channel.connect();

                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    for(;;){
                        if (isCancel) break;
                        for (; ; ) {
                            String line = br.readLine();
                            if (line == null) break;

                            if (isCancel) break;
                            else {
                                outputBuffer.append(line + "\n");
                            }
                        }

                        if (channel.isClosed()) {
                            if (in.available() > 0) continue;
                            System.out.println("exit-status: " + channel.getExitStatus());
                            break;
                        }
                        try { Thread.sleep(1000); } catch (Exception ee) {}


                    }
                    channel.disconnect();
                    // On cancel, the reader and input stream are closed, byte 3 (Ctrl+C) is
                    // written, and the code waits 1 s before the final disconnect.
                    if(isCancel){
                        channel.setInputStream(null);

                        if (in != null)
                            in.close();

                        if(br != null)
                            br.close();

                        out.write(3);
                        out.flush();

                        try { Thread.sleep(1000); } catch (Exception ee) {}
                    }

                    channel.disconnect();

                } catch (IOException ioX) {
                    if (channel != null) channel.disconnect();
                    errMsg = ERR_TAG + ioX.getMessage();
                    logError(errMsg);
                    return errMsg;
                } catch (JSchException jschX) {
                    errMsg = ERR_TAG + jschX.getMessage();
                    logError(errMsg);
                    return errMsg;
                }

                return outputBuffer.toString();
            }
        } else {
            isCancel = false;
        StringBuilder outputBuffer = new StringBuilder();
        Channel channel = null;
        try {
            channel = sesConnection.openChannel("exec");
            ((ChannelExec) channel).setPty(true);
            ((ChannelExec) channel).setCommand(command);
            channel.setInputStream(null);
            ((ChannelExec) channel).setErrStream(System.err);
            InputStream in = channel.getInputStream();
            out = channel.getOutputStream();

            channel.connect();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            for (; ; ) {
                if (isCancel) break;
                for (; ; ) {
                    String line = br.readLine();
                    if (line == null) break;
                    if (isCancel) break;
                    else {
                        outputBuffer.append(line + "\n");
                    }
                }

                // This path has no sleep and no available() check: the outer loop repeats until
                // the channel reports closed or a cancel is seen.
                if (channel.isClosed()) break;
            }
            if(isCancel){
                channel.setInputStream(null);

                if (in != null)
                    in.close();

                if(br != null)
                    br.close();

                // Ctrl+C to interrupt the remote command
                out.write(3);
                out.flush();

                try { Thread.sleep(1000); } catch (Exception ee) {}
            }

            channel.disconnect();

        } catch (IOException ioX) {
            if (channel != null) channel.disconnect();
            errMsg = ERR_TAG + ioX.getMessage();
            logError(errMsg);
            return errMsg;
        } catch (JSchException jschX) {
            errMsg = ERR_TAG + jschX.getMessage();
            logError(errMsg);
            return errMsg;
        }

        return outputBuffer.toString();
        }
    }

    /**
     * Sets the flag first, so each loop stops after its current readLine returns. It then sends
     * byte 3 to the last stored channel output, which acts as Ctrl+C on the pty path. If no
     * command has run yet, out is null and only the flag changes.
     */
    public void cancelCommand(){
        this.isCancel = true;
        if (out == null) {
            return;
        }
        try {
            out.write(3);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        sesConnection.disconnect();
    }

    /**
     * Disconnects, probes the devices again and builds a new unconnected session; setConnection
     * must be called afterwards. If getSession throws, the password and config are applied to the
     * old, disconnected session.
     */
    public void reset() {
        try {
            close();
            initConnParams();
            sesConnection = jsch.getSession(userName, hostOf(connectionIP), intConnectionPort);
        } catch (JSchException ex) {
            Log.e("Error: ", ex.getMessage());
        }
        sesConnection.setPassword(password);
        sesConnection.setConfig("StrictHostKeyChecking", "no");

    }

    /**
     * Logs the message at SEVERE, prefixed with the current address and port, and skips null. It
     * returns its argument unchanged.
     */
    private String logError(String errorMessage) {
        if (errorMessage != null) {
            LOGGER.log(Level.SEVERE, "{0}:{1} - {2}",
                    new Object[]{connectionIP, intConnectionPort, errorMessage});
        }

        return errorMessage;
    }

    private String logWarning(String warnMessage) {
        if (warnMessage != null) {
            LOGGER.log(Level.WARNING, "{0}:{1} - {2}",
                    new Object[]{connectionIP, intConnectionPort, warnMessage});
        }

        return warnMessage;
    }

    /**
     * Despite the name, returns a device index: -1 if never connected, or 0, 1 or 2 for the
     * address that last connected.
     */
    public int isConnectedToDevice() {
        return connectedToDevice;
    }

    /**
     * The host that is pinged and connected for a device address: the system property
     * ddt.host.&lt;address&gt; when set (empty: the device is absent), else the address itself.
     */
    public static String hostOf(String deviceIP) {
        return System.getProperty("ddt.host." + deviceIP, deviceIP);
    }

    /** The SSH port: the system property ddt.port, 22 by default. */
    public static int sshPort() {
        return Integer.getInteger("ddt.port", 22);
    }

    /**
     * Probes stop at the first reachable address, and that address fixes the user, password and
     * host. If none answers, the fields keep their previous values, which at construction are the
     * first device's.
     */
    private void initConnParams(){
        intConnectionPort = sshPort();
        try {
            // Each probe blocks until its ping process exits, so the constructor and reset can
            // take several ping timeouts.
            boolean wifiTryConnectionDCB = isReachableDevice("192.168.1.35");
            boolean wifiTryConnectionLDW = false;
            boolean wifiTryConnectionTOTEM = false;

            if(!wifiTryConnectionDCB){
                wifiTryConnectionLDW = isReachableDevice("192.168.1.99");
                if(!wifiTryConnectionLDW)
                    wifiTryConnectionTOTEM = isReachableDevice("192.168.1.50");
            }

            if (wifiTryConnectionDCB) {
                userName = "root";
                password = "<DCB_PASSWORD>";
                connectionIP = "192.168.1.35";
            } else if(wifiTryConnectionLDW){
                userName = "root";
                password = "<LDW_PASSWORD>";
                connectionIP = "192.168.1.99";
            } else if(wifiTryConnectionTOTEM){
                userName = "galsalia";
                password = "<TOTEM_PASSWORD>";
                connectionIP = "192.168.1.50";
            }
        } catch (InterruptedException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs the system ping with a single packet and waits for it to finish. An exit code of 0
     * means a reply was received.
     */
    private boolean isReachableDevice(String deviceIP) throws IOException, InterruptedException{
        String ping = "ping -c 1 "+hostOf(deviceIP);
        Process process = Runtime.getRuntime().exec(ping);
        int returnVal = process.waitFor();
        return returnVal == 0;
    }

    /**
     * Returns the password currently selected; setConnection may have replaced it after an "Auth
     * fail".
     */
    public String getConnPassword() {
        return password;
    }
}
