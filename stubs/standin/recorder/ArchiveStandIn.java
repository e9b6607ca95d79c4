/*
 * STAND-IN, the archive part of the recorder stand-in (RecorderStandIn mounts it on "/archive/" of
 * its one HTTPS server, with its sessions): it answers the archive requests of
 * dssl.client.archive.ArchiveApi from the records it holds, the same daily schedule of records
 * (seconds of the day, local time, "records" of recorder.json) on every day.
 */
package standin.recorder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

class ArchiveStandIn implements HttpHandler {

    private static final long SECOND = 1_000_000L;
    private static final long FRAME = 40_000L;
    private static final long MIN_EXPORT = 5 * SECOND;
    private static final long MAX_EXPORT = 30 * 60 * SECOND;

    /** The playback of one opened archive. */
    private static final class Playback {
        final String channel;
        long position;
        boolean playing;
        double speed = 1;
        long end = Long.MAX_VALUE;
        long startedAt;

        Playback(String channel, long position) {
            this.channel = channel;
            this.position = position;
        }
    }

    private final long[][] daily;
    private final Predicate<String> sessions;
    private final Map<String, Playback> playbacks = new ConcurrentHashMap<>();
    /** The last archive opened in each session: a new one starts where it is (initial archive positioning). */
    private final Map<String, Playback> lastOpened = new ConcurrentHashMap<>();

    /**
     * @param daily    the records of every day: [begin, end) in seconds of the day
     * @param sessions tells whether a session id is signed in
     */
    ArchiveStandIn(long[][] daily, Predicate<String> sessions) {
        this.daily = daily;
        this.sessions = sessions;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (!sessions.test(q.getOrDefault("sid", ""))) {
                reply(exchange, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            switch (action) {
                case "token": {
                    String channel = q.getOrDefault("channel", "");
                    if (channel.isEmpty()) {
                        reply(exchange, 404, "{\"error\":\"no_channel\"}");
                        return;
                    }
                    String token = UUID.randomUUID().toString();
                    Playback last = lastOpened.get(q.get("sid"));
                    if (last != null)
                        advance(last);
                    Playback opened = new Playback(channel, last != null ? last.position : micros(LocalDateTime.now()));
                    playbacks.put(token, opened);
                    lastOpened.put(q.get("sid"), opened);
                    reply(exchange, 200, "{\"token\":\"" + token + "\"}");
                    return;
                }
                case "records": {
                    StringBuilder out = new StringBuilder("{\"records\":[");
                    for (int i = 0; i < daily.length; i++)
                        out.append(i > 0 ? "," : "").append('[').append(daily[i][0]).append(',').append(daily[i][1]).append(']');
                    reply(exchange, 200, out.append("]}").toString());
                    return;
                }
                case "status":
                    reply(exchange, 200, status(playback(q)));
                    return;
                case "command":
                    reply(exchange, 200, command(playback(q), q));
                    return;
                case "export":
                    export(exchange, q);
                    return;
                default:
                    reply(exchange, 404, "{\"error\":\"unknown\"}");
            }
        } catch (IllegalArgumentException e) {
            reply(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private Playback playback(Map<String, String> q) {
        Playback p = playbacks.get(q.getOrDefault("token", ""));
        if (p == null)
            throw new IllegalArgumentException("bad_token");
        return p;
    }

    /** Brings a playing archive's position up to now, stopping it at its end or at the present. */
    private synchronized void advance(Playback p) {
        if (!p.playing)
            return;
        long now = System.nanoTime();
        p.position += (long) ((now - p.startedAt) / 1000 * p.speed);
        p.startedAt = now;
        long limit = Math.min(p.end, micros(LocalDateTime.now()));
        if (p.position >= limit) {
            p.position = limit;
            p.playing = false;
        }
    }

    private String status(Playback p) {
        advance(p);
        return "{\"time\":" + p.position + ",\"state\":\"" + (p.playing ? "play" : "stop") + "\"}";
    }

    private String command(Playback p, Map<String, String> q) {
        advance(p);
        switch (q.getOrDefault("cmd", "")) {
            case "play":
                if (q.containsKey("from"))
                    p.position = Long.parseLong(q.get("from"));
                p.end = q.containsKey("to") ? Long.parseLong(q.get("to")) : Long.MAX_VALUE;
                p.speed = Double.parseDouble(q.getOrDefault("speed", "1"));
                p.playing = true;
                p.startedAt = System.nanoTime();
                break;
            case "stop":
                p.playing = false;
                break;
            case "seek":
                p.position = Long.parseLong(q.get("time"));
                p.startedAt = System.nanoTime();
                break;
            case "next_frame":
                p.playing = false;
                p.position += FRAME;
                break;
            case "prev_frame":
                p.playing = false;
                p.position -= FRAME;
                break;
            case "next_record":
                p.playing = false;
                p.position = nextRecordStart(p.position);
                break;
            case "prev_record":
                p.playing = false;
                p.position = previousRecordStart(p.position);
                break;
            default:
                throw new IllegalArgumentException("unknown_command");
        }
        return status(p);
    }

    /** A small file for [begin, end], sent over a while: refused when the range is too short, too long or holds no record. */
    private void export(HttpExchange exchange, Map<String, String> q) throws IOException {
        long begin = Long.parseLong(q.get("begin"));
        long end = Long.parseLong(q.get("end"));
        if (end - begin < MIN_EXPORT || end - begin > MAX_EXPORT || !hasRecords(begin, end))
            throw new IllegalArgumentException("bad_interval");
        byte[] header = ("archive " + q.get("channel") + " " + begin + " " + end + "\n").getBytes(StandardCharsets.UTF_8);
        // Past the one-line header, the body is all zero bytes, 16 for each second of the range (a
        // 60-second range gives the header plus 960 bytes). Unlike a recorder's export, it is
        // therefore no playable video, although it is sent as video/mp4.
        byte[] body = new byte[header.length + (int) ((end - begin) / SECOND) * 16];
        System.arraycopy(header, 0, body, 0, header.length);
        exchange.getResponseHeaders().add("Content-Type", "video/mp4");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            // made as a recorder makes it, over time: a minute of the range every 50 ms
            for (int at = 0; at < body.length; at += 60 * 16) {
                out.write(body, at, Math.min(60 * 16, body.length - at));
                out.flush();
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private List<long[]> recordsAround(long micros) {
        LocalDate day = time(micros).toLocalDate();
        List<long[]> list = new ArrayList<>();
        for (int d = -1; d <= 1; d++) {
            long start = micros(day.plusDays(d).atStartOfDay());
            for (long[] r : daily)
                list.add(new long[]{start + r[0] * SECOND, start + r[1] * SECOND});
        }
        return list;
    }

    private boolean hasRecords(long begin, long end) {
        for (long[] r : recordsAround(begin))
            if (r[0] < end && r[1] > begin)
                return true;
        return false;
    }

    private long nextRecordStart(long micros) {
        for (long[] r : recordsAround(micros))
            if (r[0] > micros)
                return r[0];
        return micros;
    }

    private long previousRecordStart(long micros) {
        long result = micros;
        for (long[] r : recordsAround(micros))
            if (r[0] < micros - SECOND)
                result = r[0];
        return result;
    }

    private static long micros(LocalDateTime time) {
        Instant i = time.atZone(ZoneId.systemDefault()).toInstant();
        return i.getEpochSecond() * SECOND + i.getNano() / 1000;
    }

    private static LocalDateTime time(long micros) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(Math.floorDiv(micros, SECOND)), ZoneId.systemDefault());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
