/*
 * Sends one M-SEARCH datagram and, on an io thread, reads answers from the same socket until
 * WAIT_SECONDS have passed or the observer disposes. Each datagram goes through parse, and only a
 * 200 answer whose ST header matches the search target, ignoring case, is emitted as an Answer;
 * the stream then completes. A socket, send or read failure ends it with that error.
 */
package dssl.client.services;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * SSDP search on the local network: sends an M-SEARCH for a search target and hands on each
 * answer (its headers, with the answering address) until the wait is over.
 */
@Singleton
public class SsdpDiscovery {
    /** Where the search goes: the SSDP group by default; a test points it at this machine. */
    public static volatile String searchHost = "239.255.255.250";
    public static volatile int searchPort = 1900;
    /**
     * Used both for the MX header sent and for the local listening window, so the wait matches the
     * time answerers are told they have.
     */
    static final int WAIT_SECONDS = 3;

    /** One answer: the lower-cased header names with their values, and the address it came from. */
    public static class Answer {
        public final String address;
        public final Map<String, String> headers;

        Answer(String address, Map<String, String> headers) {
            this.address = address;
            this.headers = headers;
        }

        public String header(String name) {
            // Names are stored lower-cased, so any case works here; a missing header reads as an
            // empty string.
            String value = headers.get(name.toLowerCase(Locale.ROOT));
            return value == null ? "" : value;
        }
    }

    @Inject
    public SsdpDiscovery() {
    }

    public Observable<Answer> search(String searchTarget) {
        return Observable.<Answer>create(emitter -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                String request = "M-SEARCH * HTTP/1.1\r\n"
                        + "HOST: " + searchHost + ":" + searchPort + "\r\n"
                        + "MAN: \"ssdp:discover\"\r\n"
                        + "MX: " + WAIT_SECONDS + "\r\n"
                        + "ST: " + searchTarget + "\r\n\r\n";
                byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(searchHost), searchPort));
                long deadline = System.currentTimeMillis() + WAIT_SECONDS * 1000L;
                byte[] buffer = new byte[2048];
                // Disposal is checked between reads; a read already waiting ends only at its
                // timeout.
                while (!emitter.isDisposed()) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) break;
                    // left is above zero here, so the read never waits without limit, and at most
                    // 3000, so the int cast holds; e.g. 1200 ms after sending, the read may wait
                    // 1800 ms.
                    socket.setSoTimeout((int) left);
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    Map<String, String> headers = parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    // An answer with no ST header gives null here, and equalsIgnoreCase(null) is
                    // false, so it is dropped.
                    if (headers != null && searchTarget.equalsIgnoreCase(headers.get("st"))) {
                        emitter.onNext(new Answer(packet.getAddress().getHostAddress(), headers));
                    }
                }
                emitter.onComplete();
            } catch (IOException e) {
                // tryOnError passes the error on only if the observer is still there.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /** The headers of an "HTTP/1.1 200 OK" answer; null for anything else. */
    static Map<String, String> parse(String message) {
        String[] lines = message.split("\r\n");
        if (lines.length == 0 || !lines[0].startsWith("HTTP/1.1 200")) return null;
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // Lines without a colon, or starting with one, are skipped; a later header with the
            // same name replaces the earlier one.
            if (colon <= 0) continue;
            // Only the first colon splits, so values such as URLs keep their own colons.
            headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
        }
        return headers;
    }
}
