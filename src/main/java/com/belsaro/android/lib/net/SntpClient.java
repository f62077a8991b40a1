/*
 * Gets network time on each requestTime call. commons-net's NTPUDPClient queries the host,
 * computeDetails works out the clock offset, and the local clock plus that offset is stored for
 * getNtpTime. A failed request leaves the earlier value in place.
 */
package com.belsaro.android.lib.net;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;

/**
 * Asks an NTP server the time (through commons-net) and keeps it as the local clock corrected by
 * the measured offset.
 */
public class SntpClient
{
	private long ntpTime;

	/**
	 * True if the server answered within timeoutMs; then getNtpTime() gives its time.
	 */
	public boolean requestTime(String host, int timeoutMs)
	{
		NTPUDPClient client = new NTPUDPClient();
		client.setDefaultTimeout(timeoutMs);
		try {
			client.open();
			TimeInfo info = client.getTime(InetAddress.getByName(host));
			info.computeDetails();
			Long offset = info.getOffset();
			// A missing offset counts as 0, so the stored time is then just the local clock.
			ntpTime = System.currentTimeMillis() + (offset == null ? 0 : offset);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// The socket is closed on every path, including a failure.
			client.close();
		}
	}

	/**
	 * Milliseconds since 1970 of the last answer.
	 */
	public long getNtpTime() { return ntpTime; }
}
