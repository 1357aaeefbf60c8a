/*
 * Stand-in for the on-board device (DCB, LDW or Totem), which is not rebuilt: an SSH server on
 * Apache MINA SSHD that plays one device type for the app's JSch code (MySSHManager, ScpAsyncTask,
 * ScpLdwAsyncTask). It checks that type's user and password, stores what `scp -t` sends under a
 * folder of its own, answers `chmod 755 <file>`, answers `sudo -S -p '' cmd` as cmd once the
 * password line is read, and answers every other command from stubs/device/<type>.replies
 * (an unknown command: empty output, exit status 127).
 */
package standin;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceStandIn {

    /** The device types, with the address, user and passwords the app uses for each. */
    public enum Type {
        DCB("192.168.1.35", "root", "dcb.replies", "<DCB_PASSWORD>", "<DCB_ALT_PASSWORD>"),
        LDW("192.168.1.99", "root", "ldw.replies", "<LDW_PASSWORD>"),
        TOTEM("192.168.1.50", "galsalia", "totem.replies", "<TOTEM_PASSWORD>");

        final String address;
        final String user;
        final String replyFile;
        final String[] passwords;

        Type(String address, String user, String replyFile, String... passwords) {
            this.address = address;
            this.user = user;
            this.replyFile = replyFile;
            this.passwords = passwords;
        }
    }

    private static final String SUDO = "sudo -S -p '' ";
    private static final String CHMOD = "chmod 755 ";

    private final Type type;
    private final Path storeFolder;
    private final Map<String, List<String>> replies = new HashMap<>();
    private final Map<String, Integer> runs = new HashMap<>();
    private final List<String> commands = new ArrayList<>();
    private volatile boolean onlySecondDcbPassword = false;
    private SshServer server;

    public DeviceStandIn(Type type, Path storeFolder) throws IOException {
        this.type = type;
        this.storeFolder = storeFolder.toAbsolutePath();
        Files.createDirectories(this.storeFolder);
        Path file = Paths.get("stubs", "device", type.replyFile);
        if (Files.exists(file)) {
            readReplies(Files.readAllLines(file, StandardCharsets.UTF_8));
        }
    }

    /** Reads `$ <command>` blocks; '#' lines outside a block are comments. */
    private void readReplies(List<String> lines) {
        String command = null;
        List<String> block = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("$ ")) {
                addBlock(command, block);
                command = line.substring(2);
                block = new ArrayList<>();
            } else if (command != null) {
                block.add(line);
            }
        }
        addBlock(command, block);
    }

    private void addBlock(String command, List<String> block) {
        if (command == null) return;
        int end = block.size();
        while (end > 0 && block.get(end - 1).trim().isEmpty()) end--;
        StringBuilder output = new StringBuilder();
        for (String line : block.subList(0, end)) output.append(line).append('\n');
        replies.computeIfAbsent(command, k -> new ArrayList<>()).add(output.toString());
    }

    /** Starts on a free port of 127.0.0.1 and gives it. */
    public int start() throws IOException {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> type.user.equals(user)
                && Arrays.asList(type.passwords).indexOf(password) >= (onlySecondDcbPassword ? 1 : 0));
        server.setFileSystemFactory(new VirtualFileSystemFactory(storeFolder));
        ScpCommandFactory scp = new ScpCommandFactory();
        server.setCommandFactory((channel, command) -> {
            synchronized (commands) {
                commands.add(command);
            }
            if (command.startsWith("scp ")) {
                String dest = command.substring(command.lastIndexOf(' ') + 1);
                Path target = stored(dest);
                Files.createDirectories(dest.endsWith("/") ? target : target.getParent());
                return scp.createCommand(channel, command);
            }
            return new Answer(command);
        });
        server.start();
        return server.getPort();
    }

    public void stop() throws IOException {
        if (server != null) server.stop(true);
    }

    /** A DCB stand-in that refuses the first DCB password, so the app gets "Auth fail" and retries. */
    public void acceptOnlySecondDcbPassword() {
        onlySecondDcbPassword = true;
    }

    /** Where a file sent to the device path (e.g. /opt/galsalia/bin/dcb_mac) is stored. */
    public Path stored(String devicePath) {
        return storeFolder.resolve(devicePath.replaceFirst("^/+", ""));
    }

    /** Every exec command received, in order. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** Adds or replaces the reply to a command: successive runs get successive outputs, the last repeats. */
    public void reply(String command, String... outputs) {
        List<String> blocks = new ArrayList<>();
        for (String output : outputs) {
            blocks.add(output.isEmpty() || output.endsWith("\n") ? output : output + "\n");
        }
        synchronized (replies) {
            replies.put(command, blocks);
            runs.remove(command);
        }
    }

    /** The app's settings for a device of this type listening on 127.0.0.1:port; the other two are absent. */
    public static void pointAppAt(Type type, int port) {
        System.setProperty("ddt.port", String.valueOf(port));
        for (Type t : Type.values()) {
            System.setProperty("ddt.host." + t.address, t == type ? "127.0.0.1" : "");
        }
    }

    /** The output of the next run of a command, or null when it is not listed. */
    private String nextOutput(String command) {
        synchronized (replies) {
            List<String> blocks = replies.get(command);
            if (blocks == null || blocks.isEmpty()) return null;
            int run = runs.merge(command, 1, Integer::sum) - 1;
            return blocks.get(Math.min(run, blocks.size() - 1));
        }
    }

    /** One exec command other than scp. */
    private class Answer extends AbstractCommandSupport {
        Answer(String command) {
            super(command, null);
        }

        @Override
        public void run() {
            String command = getCommand();
            int status = 0;
            try {
                if (command.startsWith(SUDO)) {
                    InputStream in = getInputStream();
                    // Unlike sudo -S, which checks the password line, this reads one line and
                    // ignores it; with no line sent it waits for end of input.
                    for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) { }
                    command = command.substring(SUDO.length());
                }
                String output;
                if (command.startsWith(CHMOD)) {
                    // Unlike chmod, only the execute bits are set, read and write bits stay as
                    // they are, and a missing file still gives status 0.
                    stored(command.substring(CHMOD.length()).trim()).toFile().setExecutable(true, false);
                    output = "";
                } else {
                    output = nextOutput(command);
                    if (output == null) {
                        // A shell also gives 127 for an unknown command but prints an error on
                        // stderr; here the output stays empty.
                        output = "";
                        status = 127;
                    }
                }
                OutputStream out = getOutputStream();
                out.write(output.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                status = 1;
            }
            onExit(status);
        }
    }
}
