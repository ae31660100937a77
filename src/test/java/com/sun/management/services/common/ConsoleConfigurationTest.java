/*
 * Checks ConsoleConfiguration against the test conf files and the process environment. getProperty
 * reads file values, getEnvProperty takes an environment variable and otherwise falls back to the
 * file value, and getPropertyList gives the same array whether or not the prefix ends in a dot.
 */
package com.sun.management.services.common;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class ConsoleConfigurationTest {

    @Test
    public void readsConfFilesAndEnvironment() {
	assertEquals("service", ConsoleConfiguration.getProperty("console.name"));
	assertEquals("from default", ConsoleConfiguration.getProperty("only.default"));
	assertTrue(Arrays.asList(ConsoleConfiguration.getPropertyNames())
	    .contains("only.default"));
	assertEquals(System.getenv("PATH"), ConsoleConfiguration.getEnvProperty("PATH"));
	assertEquals("from default", ConsoleConfiguration.getEnvProperty("only.default"));
	ConsoleConfiguration.setSystemProperty("console.test.prop", "set");
	assertEquals("set", System.getProperty("console.test.prop"));
    }

    @Test
    public void listEndsAtFirstMissingNumber() {
	String[] colors = { "red", "green" };
	assertArrayEquals(colors, ConsoleConfiguration.getPropertyList("color"));
	assertArrayEquals(colors, ConsoleConfiguration.getPropertyList("color."));
	// A null prefix gives an empty array rather than an exception.
	assertEquals(0, ConsoleConfiguration.getPropertyList(null).length);
    }

    @Test
    public void environmentWinsOverFiles() {
	assertEquals(System.getenv("HOME"), ConsoleConfiguration.getEnvProperty("HOME"));
	// HOME is also set in the test conf files, so the file value comes back here even though the
	// environment defines HOME.
	assertEquals("from file", ConsoleConfiguration.getProperty("HOME"));
    }
}
