/*
 * Calls CCServiceLibrary's native helpers on a POSIX file system: it looks up user and group IDs,
 * checks for an administrator, and changes modes on a temporary file.
 */
package com.sun.management.services.common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;

public class CCServiceLibraryTest {

    private String mode(File f) throws Exception {
	return PosixFilePermissions.toString(
	    Files.getPosixFilePermissions(f.toPath()));
    }

    @Test
    public void callsTheNativeHelpers() throws Exception {
	assertEquals(0, CCServiceLibrary.getUserId("root"));
	assertEquals(0, CCServiceLibrary.getGroupId("root"));
	// An unknown user gives -1.
	assertEquals(-1, CCServiceLibrary.getUserId("no-such-user-here"));
	String me = System.getProperty("user.name");
	// isUserAdmin returns 0 for root and 1 for anyone else.
	assertEquals("root".equals(me) ? 0 : 1, CCServiceLibrary.isUserAdmin());

	File f = File.createTempFile("ccservice", ".sh");
	f.deleteOnExit();
	Files.setPosixFilePermissions(f.toPath(),
	    PosixFilePermissions.fromString("rw-r-----"));
	CCServiceLibrary.makeFileExecutable(f.getPath());
	// Starting from rw-r-----, execute bits are added, including for others, who have no read bit.
	assertEquals("rwxr-x--x", mode(f));
	CCServiceLibrary.makeFilePrivate(f.getPath(), me, true);
	assertEquals("rw-------", mode(f));
	// With false the owner also loses write, leaving r--------.
	CCServiceLibrary.makeFilePrivate(f.getPath(), me, false);
	assertEquals("r--------", mode(f));
    }
}
