package com.norvarel.framework.http.napi;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * A host name resolver the engine can use in place of the system's.
 */
public interface DnsResolver {
    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
