/*
 * Warms the DNS cache by resolving each given name in turn on the calling thread, logging every
 * lookup and swallowing any failure. Both methods are synchronized, so lookups made through one
 * instance run one at a time.
 */
package com.norvarel.framework.core.dns;

import com.norvarel.framework.core.log.Logger;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DnsPrefetcher implements DnsResolver {

  private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

  public synchronized void prefetch(List<String> urls) {
    // A null or empty list does nothing.
    if (urls == null || urls.size() == 0) {
      return;
    }
    for (String str : urls) {
      resolveHost(str);
    }
  }

  public synchronized void resolveHost(String host) {
    try {
      Logger.debug("InetAddress.getAllByName: " + host);
      InetAddress.getAllByName(host);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
