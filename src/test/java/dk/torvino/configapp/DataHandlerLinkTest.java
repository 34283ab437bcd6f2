/*
 * Opens a loopback ServerSocket on port 30015 and checks three things. DataHandler sends a
 * CommandPacket as its Gson JSON followed by a zero byte. readPacket splits the incoming bytes at
 * zero bytes into separate packets. readPacket returns null once the server closes the socket.
 */
package dk.torvino.configapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import json.protocol.CommandPacket;

/** The socket link to the back end, against a server on its port; its host is 127.0.0.1 (src/test/resources/hosts). */
@RunWith(RobolectricTestRunner.class)
public class DataHandlerLinkTest {

    @Test
    public void packetsGoOutZeroTerminatedAndRepliesAreReadUntilTheServerCloses() throws Exception {
        // A backlog of 1 on the loopback address; try-with-resources closes the server even when
        // an assertion fails.
        try (ServerSocket server = new ServerSocket(30015, 1, InetAddress.getLoopbackAddress())) {
            DataHandler link = new DataHandler();
            link.connect();
            // Blocks until DataHandler's connection arrives; the backlog holds it, since connect
            // runs before this line.
            Socket peer = server.accept();
            CommandPacket packet = new CommandPacket();
            packet.setTck("T1");
            link.sendPacket(packet);
            InputStream in = peer.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            // Collects bytes up to the zero terminator; the zero itself is not kept.
            for (int b = in.read(); b != 0; b = in.read())
                got.write(b);
            assertEquals(new Gson().toJson(packet), got.toString(UTF_8));

            // two replies, the second shorter: each read from the start of the buffer
            peer.getOutputStream().write("{\"Tck\":\"R1\",\"Cmds\":[{\"Cmd\":\"LIntens\",\"Vals\":[{\"Intens\":40}]}]}\0{\"Tck\":\"R2\"}\0".getBytes(UTF_8));
            CommandPacket reply = link.readPacket();
            assertEquals("R1", reply.getTck());
            // readInt finds the Intens field of the LIntens command and reads 40.
            assertEquals(40, reply.readInt("LIntens", "Intens"));
            assertEquals("R2", link.readPacket().getTck());
            peer.close();
            // Once the peer has closed, readPacket returns null instead of a packet.
            assertNull(link.readPacket());
            link.disconnect();
        }
    }
}
