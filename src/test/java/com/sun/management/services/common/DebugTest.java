/*
 * Exercises tracing in two ways: through Debug, reading the trace file under the console log path,
 * and through a DebugTraceImpl built directly. The tests check the line layout (time,
 * class:method, message) and the stack output, fill the file past its limit to force one rolled
 * copy with suffix _1, and check that a short write under a 2048 MB limit neither rolls nor drops
 * the enable header.
 */
package com.sun.management.services.common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The conf folder of the tests sets level 3, options Mt, maxsize 1 and
 * maxfiles 1.
 */
public class DebugTest {

    private File trace = new File(ConsoleConfiguration.getConsoleLogPath(),
	"console_debug_log");
    private File rolled = new File(trace.getPath() + "_1");

    /**
     * Reads the rolled file before the current one so text comes out in write order. A file that
     * does not exist adds nothing.
     */
    private String readTrace() throws Exception {
	String text = "";
	File[] files = { rolled, trace };
	for (int i = 0; i < files.length; i++) {
	    if (files[i].exists()) {
		text += new String(Files.readAllBytes(files[i].toPath()),
		    StandardCharsets.UTF_8);
	    }
	}
	return text;
    }

    @Test
    public void tracesTimeClassMethodAndStack() throws Exception {
	assertTrue(Debug.isOn());
	Debug.trace3("marker three");
	Debug.trace1("marker one", new IllegalStateException("boom"));
	String text = readTrace();
	assertTrue(text.matches("(?s).*\\d\\d:\\d\\d:\\d\\d \\| "
	    + "com\\.sun\\.management\\.services\\.common\\.DebugTest:"
	    + "tracesTimeClassMethodAndStack \\| marker three\n.*"));
	assertTrue(text.contains("Exception java.lang.IllegalStateException:  boom\n"
	    + "    com.sun.management.services.common.DebugTest."));
    }

    @Test
    public void rollsOverWithOneFile() throws Exception {
	char[] chars = new char[1000];
	Arrays.fill(chars, 'x');
	String line = new String(chars);
	for (int i = 0; i < 1200; i++) {
	    Debug.trace1(line);
	}
	// 1200 lines of about 1000 bytes make about 1.2 MB, past the 1 MB (1048576 byte) maximum. So
	// at least one roll happens, and the rolled copy holds close to a full megabyte.
	assertTrue(trace.length() < 1048576);
	assertTrue(rolled.exists());
	assertTrue(rolled.length() > 1000000);
    }

    @Test
    public void writesUnderAMaximumSizeOf2048MB() throws Exception {
	File large = new File(trace.getParent(), "large_debug_log");
	File largeRolled = new File(large.getPath() + "_1");
	large.delete();
	largeRolled.delete();
	DebugTraceImpl dt = new DebugTraceImpl(large.getPath(), 1, null, 2048, 1, 0);
	dt.enableTrace(1);
	dt.trace(1, "under the limit", null, null, null);
	dt.disableTrace();
	String text = new String(Files.readAllBytes(large.toPath()),
	    StandardCharsets.UTF_8);
	assertTrue(text.startsWith("Debug trace enabled "));
	assertTrue(text.endsWith("\nunder the limit\n"));
	assertFalse(largeRolled.exists());
    }
}
