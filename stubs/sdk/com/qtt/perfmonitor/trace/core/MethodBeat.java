package com.qtt.perfmonitor.trace.core;

/**
 * Stand-in for the tracing hooks of a performance monitor that is not served: the calls the
 * build inserted at method entry and exit do nothing here.
 */
public class MethodBeat {

    public static void i(int methodId) {
    }

    public static void o(int methodId) {
    }
}
