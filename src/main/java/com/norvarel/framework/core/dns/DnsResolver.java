/*
 * Lets callers resolve a host before connecting to it.
 */
package com.norvarel.framework.core.dns;

/**
 * Resolves a host name ahead of its use.
 */
public interface DnsResolver {
    void resolveHost(String host);
}
