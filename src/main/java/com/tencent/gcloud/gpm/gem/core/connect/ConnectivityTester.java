/*
 * Probes six host/port pairs named by the strategy template and reports one result string per pair
 * in a single event. testConnectivity() runs only when both collaborators are present and the
 * template's "domain" flag is true. For each pair it reads the host and port from the template,
 * resolves the host, times that lookup, tries a TCP connect and formats the outcome. The probes
 * run one after another on the calling thread, blocking on DNS and on connects that can each take
 * up to 3 seconds.
 */
package com.tencent.gcloud.gpm.gem.core.connect;

import com.tencent.gcloud.gpm.gem.base.report.GemReportHelper;
import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

public final class ConnectivityTester {

    private final CCStrategyTemplate mCCStrategyTemplate;
    private final GemReportHelper mGemReportHelper;

    public ConnectivityTester(CCStrategyTemplate strategyTemplate, GemReportHelper gemReportHelper) {
        mCCStrategyTemplate = strategyTemplate;
        mGemReportHelper = gemReportHelper;
    }

    private String getSocketConnectivity(String domainName, String portName) {
        String domain = mCCStrategyTemplate.getString(domainName, "0.0.0.0", "0.0.0.0");
        int port = mCCStrategyTemplate.getInt(portName, 0);
        return getSocketConnectivity(domain, port);
    }

    public void testConnectivity() {
        if (null == mCCStrategyTemplate || null == mGemReportHelper) {
            GPMLogger.w("[ConnectivityTester] testConnectivity: null == mCCStrategyTemplate || null == mGemReportHelper");
            return;
        }

        if (!mCCStrategyTemplate.getBool("domain", false)) {
            return;
        }

        // Report key dN carries the result for the template's domainN/portN pair.
        final Map<String, String> reportParams = CollectionCompat.createMap(6);

        reportParams.put("d1", getSocketConnectivity("domain1", "port1"));
        reportParams.put("d2", getSocketConnectivity("domain2", "port2"));
        reportParams.put("d3", getSocketConnectivity("domain3", "port3"));
        reportParams.put("d4", getSocketConnectivity("domain4", "port4"));
        reportParams.put("d5", getSocketConnectivity("domain5", "port5"));
        reportParams.put("d6", getSocketConnectivity("domain6", "port6"));
        mGemReportHelper.reportEvent("gsdk_report_con", reportParams);
    }


    /**
     * Returns "-1" for every domain, which fills the fourth field of each result string.
     */
    private static String getHttpDns(String domain) {
        return "-1";
    }


    /**
     * Result format is host_lookupMs_ip_httpDns_port_connected. Example: a 12 ms lookup followed
     * by a refused connect gives host_12_<ip>_-1_80_false; a failed lookup leaves lookupMs and ip
     * at -1.
     */
    private static String getSocketConnectivity(String domain, int port) {
        if (null == domain || (domain != null && domain.length() == 0)) {
            // A null or empty host gets a fixed record of -1 fields that keeps the port unless it
            // is 0; for example port 443 gives -1_-1_-1_-1_443_-1.
            return "-1_-1_-1_-1_" + ((port == 0) ? (-1) : port) + "_-1";
        }

        final Socket socket = new Socket();
        final String httpDns = getHttpDns(domain);

        long tsTime = -1;
        String ip = "-1";
        boolean isConnected = false;
        try {
            long tsStart = System.currentTimeMillis();
            InetAddress byName = InetAddress.getByName(domain);
            ip = byName.getHostAddress();
            // Only the DNS lookup is timed; the connect below is not part of the reported time.
            tsTime = System.currentTimeMillis() - tsStart;
            // The connect gives up after 3000 ms; any failure, timeout included, is caught below
            // and leaves isConnected false.
            socket.connect(new InetSocketAddress(domain, port), 3000);
            if (!socket.isClosed() && socket.isConnected()) {
                isConnected = true;
            }
        } catch (Exception e) {
            GPMLogger.w("getSocketConnectivity error:" + e.getMessage());
        } finally {
            // Closing in finally releases the socket whether or not the lookup or connect
            // succeeded.
            try {
                socket.close();
            } catch (IOException e) {
                GPMLogger.w("getSocketConnectivity close socket error:" + e.getMessage());
            }
        }
        return domain + "_" + tsTime + "_" + ip + "_" + httpDns + "_" + port + "_" + isConnected;
    }


}
