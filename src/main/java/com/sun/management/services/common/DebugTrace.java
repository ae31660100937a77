package com.sun.management.services.common;

/**
 * <code>DebugTrace</code> writes trace messages up to a debug level;
 * {@link com.sun.management.services.common.Debug} hands each message on
 * to one of these.
 */
public interface DebugTrace {

    public void enableTrace(int level);

    public void disableTrace();

    public int getLevel();

    public void trace(int level, String message, String className,
	String methodName, Throwable ex);

    public void openTrace();

    public void closeTrace();
}
