/*
 * init parses the two target lists into static fields. Each test run resolves every target, times
 * it with a fresh TcpTester or UdpTester, and sends all the results as one report. Targets stay
 * unresolved until a test, so DNS lookups run on the testing thread. test holds the class lock, so
 * init and other tests wait until a run finishes.
 */
package com.tencent.gcloud.gpm.gem.core.speed;

import android.content.Context;

import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Delay tests toward the servers that cloud control names ("tcp" and "udp": "host:port" entries
 * separated by ';' or ','). Each target is tried three times, each try up to RTT_THRESHOLD ms;
 * the best delay is reported in "gsdk_report_speed" as tcpN/udpN = host_port_delay (-1: no answer).
 * At start the protocol that "up_protocol" names ("tcp" or "udp") is tested; any other value tests
 * nothing. One test runs at a time.
 */
public final class SpeedTestManager {
    private static final int RTT_THRESHOLD = 2000;
    private static final int TRIES = 3;

    private static GemReportHelper sReportHelper = null;
    /**
     * init replaces these lists wholesale and never modifies them in place. They are empty until
     * init runs, which makes tests do nothing.
     */
    private static List<InetSocketAddress> sTcpTargets = new ArrayList<>();
    private static List<InetSocketAddress> sUdpTargets = new ArrayList<>();

    private SpeedTestManager() {
    }

    private static List<InetSocketAddress> parse(String cfg) {
        List<InetSocketAddress> targets = new ArrayList<>();
        if (cfg == null) {
            return targets;
        }
        // Splits on either separator and cuts at the last colon, so "host1:80;host2:81" gives two
        // targets. Entries with no colon or an empty host are skipped, and a port that is not a
        // number is logged and skipped.
        for (String entry : cfg.split("[;,]")) {
            int pos = entry.lastIndexOf(':');
            if (pos > 0) {
                try {
                    // createUnresolved leaves the DNS lookup to test, so parsing does no network
                    // I/O.
                    targets.add(InetSocketAddress.createUnresolved(entry.substring(0, pos).trim(),
                            Integer.parseInt(entry.substring(pos + 1).trim())));
                } catch (NumberFormatException e) {
                    GPMLogger.w("speed test target: " + entry);
                }
            }
        }
        return targets;
    }

    public static synchronized void init(Context context, GemReportHelper reportHelper, String tcpCfg, String udpCfg) {
        sReportHelper = reportHelper;
        sTcpTargets = parse(tcpCfg);
        sUdpTargets = parse(udpCfg);
    }

    public static void startTest(String upProtocol) {
        if ("tcp".equalsIgnoreCase(upProtocol)) {
            testTcpSpeed();
        } else if ("udp".equalsIgnoreCase(upProtocol)) {
            test("udp", sUdpTargets);
        }
    }

    public static void testTcpSpeed() {
        test("tcp", sTcpTargets);
    }

    private static synchronized void test(String protocol, List<InetSocketAddress> targets) {
        // Nothing is reported when there are no targets or when init has not supplied a report
        // helper.
        if (targets.isEmpty() || sReportHelper == null) {
            return;
        }
        Map<String, String> params = CollectionCompat.createMap(targets.size());
        int i = 0;
        for (InetSocketAddress target : targets) {
            // Stays -1 when the host cannot be resolved or the tester throws an IOException, so
            // every target still gets an entry.
            short delay = -1;
            try {
                InetAddress addr = InetAddress.getByName(target.getHostString());
                AbsSpeedTester tester = "tcp".equals(protocol) ? new TcpTester(target.getPort()) : new UdpTester(target.getPort());
                delay = tester.getDelay(addr, RTT_THRESHOLD, TRIES);
            } catch (IOException e) {
                GPMLogger.w("speed test " + target + ": " + e.getMessage());
            }
            // Keys count from 1 in list order. For example, the second UDP target on port 9000
            // with a 35 ms delay gives udp2 = host_9000_35.
            params.put(protocol + (++i), target.getHostString() + "_" + target.getPort() + "_" + delay);
        }
        sReportHelper.reportEvent("gsdk_report_speed", params);
    }

    /** Best of threadNum tries: TCP connect time. */
    static final class TcpTester extends AbsSpeedTester {
        private final int mPort;

        TcpTester(int port) {
            mPort = port;
        }

        @Override
        protected short getDelayInternal(InetAddress addr, int rttThreshold, int threadNum) {
            // -1 means no try has succeeded yet, and the first success always replaces it.
            short best = -1;
            for (int i = 0; i < threadNum; i++) {
                // Here threadNum is the number of sequential tries. Each try uses a new socket
                // with a connect timeout of rttThreshold ms, and failed or timed-out tries are
                // ignored.
                try (Socket socket = new Socket()) {
                    long start = getCurrentTimeMills();
                    socket.connect(new InetSocketAddress(addr, mPort), rttThreshold);
                    // The elapsed time is capped at Short.MAX_VALUE before the cast, so a long
                    // wait cannot wrap to a negative short.
                    short delay = (short) Math.min(Short.MAX_VALUE, getCurrentTimeMills() - start);
                    best = (best < 0 || delay < best) ? delay : best;
                } catch (IOException ignored) {
                }
            }
            return best;
        }
    }

    /** Best of threadNum tries: time until the server echoes a datagram. */
    static final class UdpTester extends AbsSpeedTester {
        private final int mPort;

        UdpTester(int port) {
            mPort = port;
        }

        @Override
        protected short getDelayInternal(InetAddress addr, int rttThreshold, int threadNum) {
            short best = -1;
            for (int i = 0; i < threadNum; i++) {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setSoTimeout(rttThreshold);
                    // Each try sends a one-byte payload holding the try index, then waits up to
                    // rttThreshold ms for any reply of up to 64 bytes. The reply's content is not
                    // checked.
                    byte[] data = new byte[]{(byte) i};
                    long start = getCurrentTimeMills();
                    socket.send(new DatagramPacket(data, data.length, addr, mPort));
                    socket.receive(new DatagramPacket(new byte[64], 64));
                    short delay = (short) Math.min(Short.MAX_VALUE, getCurrentTimeMills() - start);
                    best = (best < 0 || delay < best) ? delay : best;
                } catch (IOException ignored) {
                }
            }
            return best;
        }
    }
}
