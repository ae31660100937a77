/*
 * Wraps a native library of operating-system calls behind static Java methods: looking up user and
 * group ids, writing to the system log, fetching a password, changing file permissions and
 * checking admin rights. The library is loaded once in the static initializer, and library_loaded
 * gates every native call. When it is false, each wrapper logs a trace line and returns its
 * fallback instead. On Windows, three methods branch on the os.name property before any native
 * call.
 */
package com.sun.management.services.common;

import java.io.File;

public class CCServiceLibrary {

    private static final String JNI_LIBRARY_NAME = "webconsole_services";

    private static boolean library_loaded = false;

    static {
	try {
	    System.loadLibrary(JNI_LIBRARY_NAME);
	    // Set only after loadLibrary returns; a Throwable such as UnsatisfiedLinkError leaves it
	    // false and is only traced, so the class still loads.
	    library_loaded = true;
	} catch (Throwable ex) {
	    Debug.trace1("ServiceLibrary: error loading " +
		JNI_LIBRARY_NAME + " library: ", ex);
	}
    }

    private static native void doSyslog(
	String message, String iden, int severity);

    private static native int getUid(String username);

    private static native int getGid(String username);

    private static native String getPswd();
    
    private static native int makeExecutable(String filepath);

    private static native int makePrivate(
	String filepath, String username, int writable);

    private static native int isAdmin();

    public static int getUserId(String username) {
	// -1 is returned when the library is missing or username is null; otherwise the native result
	// is passed through unchanged.
	int uid = -1;
	if (library_loaded) {
	    if (username != null) {
		uid = getUid(username);
	    }
	} else {
	    Debug.trace1("ServiceLibrary: library not loaded");
	}
	return uid;
    }

    public static int getGroupId(String username) {
	int gid = -1;
	if (library_loaded) {
	    if (username != null) {
		gid = getGid(username);
	    }
	} else {
	    Debug.trace1("ServiceLibrary: library not loaded");
	}
	return gid;
    }

    public static void writeSyslog(
	String message, String identity, int severity) {
	if (library_loaded) {
	    if (message == null) {
		message = "<null>";
	    }
	    if (identity == null) {
		identity = "<null>";
	    }
	    doSyslog(message, identity, severity);
	} else {
	    Debug.trace1("ServiceLibrary: library not loaded");
	}
    }

    public static String getPassword() {
	String value = null;
	if (library_loaded) {
	    value = getPswd();
	} else {
	    Debug.trace1("ServiceLibrary: library not loaded");
	}
	return value;
    }

    public static void makeFileExecutable(String filepath) {

	// If this is Windows, the make executable logic should be renaming
	// the file from filepath to filepath.bat
	String os = System.getProperty("os.name");
	if (os != null && (os.toLowerCase().indexOf("windows") != -1)) {
	    // Example: on Windows, /tmp/run becomes /tmp/run.bat, replacing any existing .bat file;
	    // makeExecutable below still receives the original path.
	    String newpath = filepath + ".bat";
	    try {
		File fOld = new File(filepath);
		File fNew = new File(newpath);
		if (fNew.exists()) {
		    fNew.delete();
		}
		if (fOld.exists()) {
		    fOld.renameTo(fNew);
		}
	    } catch (Exception ex) {
		Debug.trace1(
		    "Unable to rename file: " + filepath);
	    }
	}

	if (library_loaded) {
	    makeExecutable(filepath);
	} else {
	    Debug.trace1("ServiceLibrary: library not loaded");
	}
    }

    public static void makeFilePrivate(
	String filepath, String username, boolean bWritable) {

	// On Windows this is a no-op
	String os = System.getProperty("os.name");
	if (os != null && (os.toLowerCase().indexOf("windows") != -1)) {
	    Debug.trace1(
		"Unable to make file private: " + filepath);
	    return;
	}

	if (library_loaded) {
	    // The boolean is passed to native code as 1 for writable and 0 otherwise.
	    makePrivate(filepath, username, (bWritable ? 1 : 0));
	} else {
	    Debug.trace1("ServiceLibrary: library not loaded");
	}
    }

    public static int isUserAdmin() {

	String os = System.getProperty("os.name");		
	if (os != null && (os.toLowerCase().indexOf("windows") != -1)) {
	    return 0;
	}

	// Defaults to 1 when the library is not loaded, whereas Windows already returned 0 above.
	int priv = 1;

	if (library_loaded) {
	    priv = isAdmin();		// UNIX-like system
	} else {
	    Debug.trace1("ServiceLibrary: library not loaded");
	}

	return priv;
    }
}
