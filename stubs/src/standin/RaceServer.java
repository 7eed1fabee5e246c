/*
 * Stand-in for the live race server (TCP) that the VirtualEye config names in <virtualeye host port>.
 * Listens on 127.0.0.1:port. Each client gets a server heartbeat (0x10 0x60 0x10 0x03) every second
 * and the frames of the recorded race <dataDir>/racing.example/mobiledev/finalRace.bin, each sent
 * when its time comes, counted from the first timed frame; frames without a time go with the one
 * before them. After the last frame only heartbeats follow.
 *
 * Recorded race layout (as VERacingDataParser reads it): frames 0x10 <id> <body> 0x10 0x03, every
 * 0x10 byte of id or body sent as 0x10 0x10. Fields are big-endian, offsets count from the id byte.
 *   0xB1 course info: [1] version, [2-3] race id, [4-7] scheduled start (epoch s, a multiple of 128
 *        so that it stays exact as a float), [8] legs, [9-10] course angle, [11] race status
 *   0xB3 boat: [1] version, [2-3] race id, [4-5] boat id (team << 6 | n), [6-9] time (1/100 s of
 *        the day, GMT), [10-13] latitude, [14-17] longitude (1e-7 degree + 2^31), [18-19] z + 32768,
 *        [20-21] heading (1/100 degree), [22-23] heel, [24-25] pitch (1/100 degree + 90), [26] sails,
 *        [27] status, [28-29] speed (cm/s), [30-32] distance from the leader (mm)
 *   0xB4 rounding: [1] version, [2-3] race id, [4-5] boat id, [6] mark (0 the start, legs the
 *        finish), [7-10] time (1/100 s)
 *   0xB6 penalty: [1] version, [2-3] race id, [4-5] boat id, [6-8] time (1/10 s), [9] type,
 *        [10] penalties
 * The sample race: two races of 4 legs starting 2019-05-01 12:48:00 GMT, race ids 10011 and 10021
 * (type * 10000 + number * 10 + flight; matchinfo.txt names them by race id / 10), boats 65, 129, 193
 * (teams 1-3) and 257, 321, 385 (teams 4-6); a boat packet every 2 s per boat from 12:47:30, course
 * info for both races every 10 s, a rounding packet at each mark, one penalty for boat 193.
 *
 *   java -cp target/classes standin.RaceServer 4005 stubs/data
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RaceServer {
    private static final byte[] HEARTBEAT = {0x10, 0x60, 0x10, 0x03};

    private final ServerSocket server;
    private final List<byte[]> frames = new ArrayList<>();
    private final List<Double> times = new ArrayList<>();

    private RaceServer(int port, File dataDir) throws IOException {
        byte[] data = Files.readAllBytes(new File(dataDir, "racing.example/mobiledev/finalRace.bin").toPath());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int start = 0;
        double time = -1;
        for (int i = 0; i + 1 < data.length; i++) {
            if (data[i] != 0x10) {
                body.write(data[i]);
            } else if (data[++i] != 0x03) {
                body.write(data[i]);
            } else {
                byte[] b = body.toByteArray();
                time = b.length > 10 && (b[0] & 0xff) == 0xB3 ? number(b, 6, 4) / 100.0
                        : b.length > 10 && (b[0] & 0xff) == 0xB4 ? number(b, 7, 4) / 100.0
                        : b.length > 10 && (b[0] & 0xff) == 0xB6 ? number(b, 6, 3) / 10.0 : time;
                byte[] frame = new byte[i + 1 - start];
                System.arraycopy(data, start, frame, 0, frame.length);
                frames.add(frame);
                times.add(time);
                body.reset();
                start = i + 1;
            }
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    private static long number(byte[] b, int at, int length) {
        long n = 0;
        for (int i = at; i < at + length; i++) {
            n = n << 8 | (b[i] & 0xff);
        }
        return n;
    }

    /** Starts listening on 127.0.0.1:port; returns the running server. */
    public static RaceServer start(int port, File dataDir) throws IOException {
        final RaceServer race = new RaceServer(port, dataDir);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = race.server.accept();
                        Thread relay = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                race.relay(client);
                            }
                        });
                        relay.setDaemon(true);
                        relay.start();
                    }
                } catch (IOException closed) {
                    // stop() closed the server socket
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return race;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void relay(Socket client) {
        try (Socket c = client; OutputStream out = c.getOutputStream()) {
            long begin = System.currentTimeMillis();
            long nextBeat = begin;
            double first = -1;
            int next = 0;
            while (!server.isClosed()) {
                long now = System.currentTimeMillis();
                if (now >= nextBeat) {
                    out.write(HEARTBEAT);
                    nextBeat = now + 1000;
                }
                if (next < frames.size()) {
                    double time = times.get(next);
                    if (first < 0) {
                        first = time;
                    }
                    if (time < 0 || now >= begin + (long) ((time - first) * 1000)) {
                        out.write(frames.get(next++));
                        continue;
                    }
                }
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException gone) {
            // the client went away or the server stopped
        }
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("RaceServer on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }
}
