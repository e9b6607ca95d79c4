/*
 * Points SsdpDiscovery's static search host and port at a loopback socket that plays a camera,
 * answers one matching M-SEARCH with four responses, and checks the parsed result. Duplicates are
 * dropped and responses with another search target are ignored. The statics are captured when the
 * test instance is built and restored after each test, so later tests see the originals.
 */
package dssl.client.services;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Camera discovery (the screen the camera set-up starts from and returns to) lists the cameras
 * that answer its SSDP search: each once, and only answers to its own search target.
 */
public class SsdpCameraDiscoveryTest {
    /**
     * Captured at construction, before the test body changes the statics.
     */
    private final String host = SsdpDiscovery.searchHost;
    private final int port = SsdpDiscovery.searchPort;

    @After
    public void restore() {
        SsdpDiscovery.searchHost = host;
        SsdpDiscovery.searchPort = port;
    }

    @Test
    public void listsEachAnsweringCameraOnce() throws Exception {
        // Port 0 lets the system pick a free loopback port, which becomes the search port.
        try (DatagramSocket camera = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            SsdpDiscovery.searchHost = "127.0.0.1";
            SsdpDiscovery.searchPort = camera.getLocalPort();
            Thread responder = new Thread(() -> {
                try {
                    byte[] buffer = new byte[2048];
                    DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                    camera.receive(search);
                    String request = new String(search.getData(), 0, search.getLength(), StandardCharsets.US_ASCII);
                    // A request that is not an M-SEARCH for the camera target gets no answers.
                    if (!request.startsWith("M-SEARCH") || !request.contains("ST: " + SsdpCameraDiscovery.SEARCH_TARGET)) return;
                    // Two identical CAM0001 answers, one printer answer with a different target,
                    // and CAM0002; the expected result is 2 cameras, with the serial taken from
                    // the USN, such as "uuid:CAM0001::x" giving "CAM0001".
                    String[] answers = {
                            answer(SsdpCameraDiscovery.SEARCH_TARGET, "uuid:CAM0001::x", "TR-W2B5"),
                            answer(SsdpCameraDiscovery.SEARCH_TARGET, "uuid:CAM0001::x", "TR-W2B5"),
                            answer("urn:schemas-upnp-org:device:Printer:1", "uuid:PRN1", "printer"),
                            answer(SsdpCameraDiscovery.SEARCH_TARGET, "uuid:CAM0002::x", "TR-W2S1"),
                    };
                    for (String answer : answers) {
                        byte[] bytes = answer.getBytes(StandardCharsets.US_ASCII);
                        // Replies go to the search packet's source address, the discovery socket.
                        camera.send(new DatagramPacket(bytes, bytes.length, search.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            });
            responder.start();

            // blockingGet returns only once the discovery stream completes.
            List<SsdpCameraDiscovery.Camera> found = new SsdpCameraDiscovery(new SsdpDiscovery()).discover().toList().blockingGet();

            // Joining ensures every answer was sent before the assertions run.
            responder.join();
            assertEquals(2, found.size());
            assertEquals("CAM0001", found.get(0).serial);
            assertEquals("TR-W2B5", found.get(0).model);
            // The address is the sender's loopback IP.
            assertEquals("127.0.0.1", found.get(0).address);
            assertEquals("CAM0002", found.get(1).serial);
        }
    }

    /**
     * Builds an SSDP response with CRLF-ended header lines and a blank line ending the headers.
     */
    private static String answer(String searchTarget, String usn, String server) {
        return "HTTP/1.1 200 OK\r\nST: " + searchTarget + "\r\nUSN: " + usn + "\r\nSERVER: " + server + "\r\n\r\n";
    }
}
