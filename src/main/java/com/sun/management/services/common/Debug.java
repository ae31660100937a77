package com.sun.management.services.common;

import java.io.File;

/**
 * <code>Debug</code> is the static trace facade of the console services.
 * On first use it reads the settings debug.trace.level, debug.trace.file,
 * debug.trace.options, debug.trace.maxsize, debug.trace.maxfiles and
 * debug.trace.stacksize through ConsoleConfiguration, and then hands each
 * message on to one DebugTraceImpl with its level and the calling class
 * and method.
 */
public final class Debug {

    private static final String TRACE_FILE = "console_debug_log";

    private static volatile DebugTrace tracer = null;
    private static boolean loading = false;

    private Debug() {}

    public static void trace1(String message) {
	trace(1, message, null);
    }

    public static void trace1(String message, Throwable ex) {
	trace(1, message, ex);
    }

    public static void trace2(String message) {
	trace(2, message, null);
    }

    public static void trace3(String message) {
	trace(3, message, null);
    }

    public static void trace3(String message, Throwable ex) {
	trace(3, message, ex);
    }

    public static boolean isOn() {
	DebugTrace dt = getTracer();
	return (dt != null && dt.getLevel() > 0);
    }

    private static void trace(int level, String message, Throwable ex) {
	DebugTrace dt = getTracer();
	if (dt == null || dt.getLevel() < level) {
	    return;
	}
	// [0] is this method, [1] the traceN method, [2] its caller
	String className = null;
	String methodName = null;
	StackTraceElement[] elems = new Throwable().getStackTrace();
	if (elems.length > 2) {
	    className = elems[2].getClassName();
	    methodName = elems[2].getMethodName();
	}
	dt.trace(level, message, className, methodName, ex);
    }

    private static DebugTrace getTracer() {
	if (tracer != null) {
	    return tracer;
	}
	// ConsoleConfiguration traces while it loads the settings read here,
	// holding its own lock, so take that lock first. Messages traced
	// while the settings load are dropped.
	synchronized (ConsoleConfiguration.class) {
	    if (tracer != null || loading) {
		return tracer;
	    }
	    loading = true;
	    try {
		int level = getIntProperty("debug.trace.level", 0);
		String file = ConsoleConfiguration.getProperty("debug.trace.file");
		if (file == null) {
		    file = new File(ConsoleConfiguration.getConsoleLogPath(),
			TRACE_FILE).getPath();
		}
		DebugTraceImpl dt = new DebugTraceImpl(file, level,
		    ConsoleConfiguration.getProperty("debug.trace.options"),
		    getIntProperty("debug.trace.maxsize", 2),
		    getIntProperty("debug.trace.maxfiles", 2),
		    getIntProperty("debug.trace.stacksize", 10));
		if (level > 0) {
		    dt.enableTrace(level);
		}
		tracer = dt;
	    } finally {
		loading = false;
	    }
	}
	return tracer;
    }

    private static int getIntProperty(String name, int value) {
	try {
	    value = Integer.parseInt(
		ConsoleConfiguration.getProperty(name).trim());
	} catch (Exception ex) {
	    // absent or not a number: keep the default
	}
	return value;
    }
}
