import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

/**
 * The link between two phones for the two-player game. The phones' Bluetooth can't be had here,
 * so the link runs over the host's socket connections: the hosting phone listens on the port of
 * the "Link-Peer" property (host:port), and a joining phone lists that peer and connects to it.
 * Statuses: 0 idle, 1 listening, 2 searching, 3 connecting, 6 connected as host, 7 peers found
 * (current.peerNames), 8 connected as guest. Every boolean call returns true on failure.
 */
public final class Device implements Runnable {

    public static Device current;
    public String[] peerNames;
    private static int status;
    private static String appId;
    private static ServerSocketConnection server;
    private static StreamConnection connection;
    private static DataInputStream in;
    private static DataOutputStream out;
    private final int role;

    private Device(int role) {
        this.role = role;
    }

    /** Role 0 hosts; any other role looks for the peer to join. */
    public static boolean start(String id, int role, boolean unused) {
        closeNetwork();
        appId = id;
        String peer = GameMidlet.instance.getAppProperty("Link-Peer");
        if (peer == null) {
            return true;
        }
        current = new Device(role);
        status = role == 0 ? 1 : 2;
        new Thread(current).start();
        return false;
    }

    public void run() {
        String peer = GameMidlet.instance.getAppProperty("Link-Peer");
        try {
            if (role == 0) {
                server = (ServerSocketConnection) Connector.open("socket://" + peer.substring(peer.indexOf(':')));
                connect(server.acceptAndOpen(), 6);
            } else if (status == 2) {
                // The first run of a joining Device only lists the one configured peer; confirm
                // sets status 3 and runs the same Device again, which then takes the connecting
                // branch.
                peerNames = new String[]{peer};
                status = 7;
            } else {
                connect((StreamConnection) Connector.open("socket://" + peer), 8);
            }
        } catch (Throwable t) {
            // Only the link still current may close the network, so a thread left over from an
            // earlier start cannot tear down a newer link.
            if (current == this) {
                closeNetwork();
            }
        }
    }

    /** Checks both sides run the same build, then reports the link as up. */
    private static void connect(StreamConnection link, int linked) throws Exception {
        // The connection is kept before the streams are opened, so closeNetwork can close it even
        // if the handshake below fails.
        connection = link;
        in = link.openDataInputStream();
        out = link.openDataOutputStream();
        // Each side writes its id before reading the other's, so neither waits for the other to
        // speak first. A different id throws, and run then closes the link.
        out.writeUTF(appId);
        out.flush();
        if (!appId.equals(in.readUTF())) {
            throw new Exception();
        }
        status = linked;
    }

    /** Connects to the peer listed at index. */
    public static boolean confirm(int index) {
        // Joining is only possible once peers were found (status 7), and index must be within
        // peerNames.
        if (current == null || status != 7 || index < 0 || index >= current.peerNames.length) {
            return true;
        }
        status = 3;
        new Thread(current).start();
        return false;
    }

    public static int getStatus() {
        return status;
    }

    public static boolean send(byte[] data) {
        try {
            out.write(data);
            out.flush();
            return false;
        } catch (Throwable t) {
            return true;
        }
    }

    /** Waits until data is full. */
    public static boolean receive(byte[] data) {
        try {
            in.readFully(data);
            return false;
        } catch (Throwable t) {
            return true;
        }
    }

    public static boolean hasData() {
        try {
            // Before any link, or after closeNetwork, the stream is null and this reports no data.
            return in.available() > 0;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void closeNetwork() {
        // The status and current are cleared first, so a link thread failing after this sees
        // current != this and leaves the new state alone.
        status = 0;
        current = null;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Throwable t) {
        }
        try {
            if (server != null) {
                server.close();
            }
        } catch (Throwable t) {
        }
        connection = null;
        server = null;
        in = null;
        out = null;
    }
}
