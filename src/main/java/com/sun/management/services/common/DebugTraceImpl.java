package com.sun.management.services.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <code>DebugTraceImpl</code> is concrete implementation of
 * {@link com.sun.management.services.common.DebugTrace} that provides trace
 * logging capability based on the following options :
 * <br>
 * <ul>
 * <li>Debug level for filtering trace logs, with higher level providing
 *     more detailed information.</li><br>
 * <li>Name for the file to hold trace logs.</li><br>
 * <li>Method name to identify the trace logs routine as part of the
 *     trace log.(-m)</li><br>
 * <li>Include package name for class name.(-M)</li><br>
 * <li>Include timestamp as part of the trace logs.(-t)</li><br>
 * <li>Include thread IDs as part of the trace logs.(-p)</li><br>
 * <li>Maximum size for each trace file in num of MB's.</li><br>
 * <li>Number of files to store the trace logs.</li>
 * <li>Max number of elements in a stack trace.</li>
 * </ul>
 **/
public final class DebugTraceImpl implements DebugTrace {

    private static final int    TRACE_OFF = 0;
    private static final String TRACE_HEADER = "Debug trace enabled ";

    private String trace_file;
    private int    trace_level = TRACE_OFF;
    private long   trace_maxsize;
    private int    trace_maxfiles;
    private int    trace_stacksize;
    private boolean trace_time = false;
    private boolean trace_method = false;
    private boolean trace_package = false;
    private boolean trace_thread = false;

    private long               trace_size;
    private FileOutputStream   trace_fo = null;
    private OutputStreamWriter trace_ow = null;
    private BufferedWriter     trace_bw = null;
    private PrintWriter        trace_pw = null;

    public DebugTraceImpl(String filename, int level, String options,
	int maxsize, int maxfiles, int stacksize) {
	trace_level = level;
	trace_file = filename;
	if (options != null) {
	     // 'M' implies 'm': including the package also turns on class and method output.
	     trace_method = (options.indexOf('m') >= 0) |
			    (options.indexOf('M') >= 0);
	     trace_package = options.indexOf('M') >= 0;
	     trace_time = options.indexOf('t') >= 0;
	     trace_thread = options.indexOf('p') >= 0;
	}
	// Maximum size is given in megabytes; 2 gives 2097152 bytes, counted in characters below.
	trace_maxsize = maxsize * 1048576L;
	trace_maxfiles = maxfiles;
	trace_stacksize = stacksize;
    }

    public synchronized void enableTrace(int level) {
	trace_level = level;
	if (trace_level > TRACE_OFF) {
	    openTrace();
	} else {
	    closeTrace();
	}
    }

    public synchronized void disableTrace() {
	closeTrace();
	trace_level = TRACE_OFF;
    }

    public int getLevel() {
	return trace_level;
    }

    public void trace(int level, String message, String className,
	String methodName, Throwable ex) {
	// Messages are written when their level is at or below the current trace level.
	if (trace_level >= level) {
	    writeTrace(message, className, methodName);
	    if (ex != null) {
		writeStackTrace(ex);
	    }
	}
    }

    public synchronized void openTrace() {

	if (trace_pw != null) {
	    return;
	}

	// Check if file exists

	File curr_file = new File(trace_file);
	// An existing file already over the limit is rolled first, so the header opens a fresh file.
	if (curr_file.length() > trace_maxsize) {
	    rollTrace();
	}
	// An existing file is appended to, so its length counts towards the roll-over limit.
	if (curr_file.exists()) {
	    trace_size = curr_file.length();
	} else {
	    try {
		curr_file.createNewFile();
	    } catch (Exception ex) {
		// A file that cannot be created turns tracing off.
		trace_level = TRACE_OFF;
	    }
	    trace_size = 0;
	}

	// Open writers

	if (trace_level > TRACE_OFF) { 
	    try {
		trace_fo = new FileOutputStream(trace_file, true);
		trace_ow = new OutputStreamWriter(trace_fo, "UTF-8");
		trace_bw = new BufferedWriter(trace_ow);
	        trace_pw = new PrintWriter(trace_bw, true);
	    } catch (Exception ex) {
		trace_level = TRACE_OFF;
	    }

	    // Write header 

	    SimpleDateFormat sdf = new SimpleDateFormat(
		"EEE, d MMM yyyy, HH:mm:ss");
	    // The header also goes through writeTrace, so it counts towards the size limit.
	    writeTrace(TRACE_HEADER + sdf.format(new Date()));
	}
    }

    public synchronized void closeTrace() {

	// Closed from outermost writer inward so buffered output is flushed before the file stream
	// closes.
	if (trace_pw != null) {
	    try { trace_pw.close(); } catch (Exception ex) {}
	    trace_pw = null;
	}
 
	if (trace_bw != null) {
	    try { trace_bw.close(); } catch (Exception ex) {}
	    trace_bw = null;
	}

	if (trace_ow != null) {
	    try { trace_ow.close(); } catch (Exception ex) {}
	    trace_ow = null;
	}

	if (trace_fo != null) {
	    try { trace_fo.close(); } catch (Exception ex) {}
	    trace_fo = null;
	}
    }

    private void writeStackTrace(Throwable ex) {

	String cn = ex.getClass().getName();
	String msg = "Exception " + cn + ":  " +
	    ex.getMessage();
	writeTrace(msg);

        Throwable rx = ex.getCause();
        if (rx != null) {
            msg = "---Root cause: " + rx.getMessage();
            writeTrace(msg);
        }

	if (trace_stacksize < 1) {
	    return;
	}

	StackTraceElement[] elems = ex.getStackTrace();
	// At most trace_stacksize frames are written; zero or less writes only the message and root
	// cause.
	int i, j = elems.length;
	if (j > trace_stacksize) {
	    j = trace_stacksize;
	}

	for (i=0; i<j; i++) {
	    writeTrace("    " + elems[i].toString());
	}
    }

    private void writeTrace(String msg, String className, String methodName) {
	String trace_msg = "";

	// Add time

	if (trace_time) {
	    SimpleDateFormat sdf =
		new SimpleDateFormat("HH:mm:ss");
	    trace_msg = sdf.format(new Date()) + " | ";
	}

	// Add thread id

	if (trace_thread) {
	    Thread th = Thread.currentThread();
	    trace_msg = trace_msg + th.getName() + " | ";
	}
	
	// Add method info

	if (trace_method && (className != null)) {
	    if (!trace_package) {
		int i = className.lastIndexOf('.');
		// A name ending in "." keeps its full form rather than becoming empty.
		if (i > 0 && i < (className.length() - 1)) {
		    className = className.substring(i+1);
		}
	    }
	    String clmd = className;
	    if (methodName != null) {
		 clmd = clmd + ":" + methodName;
	    }
	    trace_msg = trace_msg + clmd + " | ";
	}

	// Add user message

	if (msg == null) {
	    msg = "null message";
	}
	trace_msg = trace_msg + msg;

	// Write out

	writeTrace(trace_msg);
    }

    private synchronized void writeTrace(String msg) {

	if (msg == null) {
	    return;
	}

	// Update file size

	trace_size = trace_size + msg.length() + 1;
	if (trace_size > trace_maxsize) {
	    // Close, roll and reopen in this order so the current file is renamed to "_1" before a
	    // fresh file is created.
	    closeTrace();
	    rollTrace();
	    openTrace();
	    // The new file holds the header openTrace wrote, and then this message.
	    trace_size = trace_size + msg.length() + 1;
	}

	// Write out message

	try {
	    trace_pw.println(msg);
	} catch (Exception ex) {
	    // Ignore
	}
    }

    /**
     * Files are trace_file, trace_file_1 up to trace_file_N; the highest is deleted and the rest
     * shift up by one, highest first so no rename overwrites a file not yet moved.
     */
    private void rollTrace() {
	
	File[] files = new File[trace_maxfiles + 1];
	files[0] = new File(trace_file);
	for (int i=1; i<trace_maxfiles + 1; i++) {
	    files[i] = new File(trace_file + "_" + i);
	}

	// Delete highest file

	try {
	    if (files[trace_maxfiles].exists()) {
		files[trace_maxfiles].delete();
	    }
	} catch (Exception ex) {
	    // Ignore
	}

	// Roll over the rest, if needed

	if (trace_maxfiles > 0) {
	    for (int i = trace_maxfiles - 1; i >= 0; i--) {
		try {
		    if (files[i].exists()) {
			files[i].renameTo(files[i + 1]);
		    }
		} catch (Exception ex) {
		    // Ignore
		}
	    }
	}
    }
}
