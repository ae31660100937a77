package com.sun.management.services.common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * <code>ConsoleConfiguration</code> reads in configuration files and
 * some environment variables. The files read in are
 * <console_conf area>/default.properties and
 * <console_conf area>/service.properties, and the environment is read
 * with a command based on the type of platform the console is running on.
 * The commands for each platform are as follows:
 * 
 * 
 * Solaris                env 
 * Linux                  env
 * Windows NT             cmd.exe /a /c set
 * Windows 2000           cmd.exe /A /C set
 * HP-UX                  env
 * AIX                    env
 * 
 */

public class ConsoleConfiguration {

    private static final String CONSOLE_HOME_PROP = "com.sun.web.console.home";
    private static final String CONSOLE_BASE_PROP = "com.sun.web.console.base";
    private static final String CONSOLE_CONF_PROP = "com.sun.web.console.conf";
    private static final String CONSOLE_LOG_PROP = "com.sun.web.console.logdir";
    private static final String DEFAULT_FILE_PROP =
	"webconsole.default.file";
    private static final String CONFIG_FILE_PROP = 
	"webconsole.config.file";
    private static final String OS_NAME_PROP = 
	"os.name";
	
    public static final String SUNOS_NAME = "SunOS";
    public static final String LINUX_NAME = "Linux";
    public static final String WINDOWS_NT_NAME = "Windows NT";
    public static final String WINDOWS_2K_NAME = "Windows 2000";
    public static final String HPUX_NAME = "HP-UX";
    public static final String AIX_NAME = "AIX";
	
    private static final String SUNOS_ENV_COMMAND = "env";
    private static final String LINUX_ENV_COMMAND = "env";
    private static final String HPUX_ENV_COMMAND = "env";
    private static final String AIX_ENV_COMMAND = "env";
    private static final String WINDOWS_NT_ENV_COMMAND = "cmd.exe /a /c set";
    private static final String WINDOWS_2K_ENV_COMMAND = "cmd.exe /A /C set";

    private static Properties props = null;
    private static Properties envs = null;

    /**
     * Ask the current JVM to set the system property <code>name</code> with
     * a value <code>value</code>. "set" only affects the value for the
     * current JVM.
     * @param propName Name of the system property
     * @param propValue Value of the system property
     */
    public static void setSystemProperty(String propName, String 
	propValue) {
	if (propName != null && propValue != null) {
	    try {
		System.setProperty(propName, propValue);
	    } catch (Exception e) {
		Debug.trace1("Cannot set system property", e);
	    }
	}
    }

    /**
     * This method loads the config file and returns the String
     * associated with <code>propName</code>
     * @return A <code>String</code> associated with the property name
     * @param propName The property name you would want to know the String value of
     */
    public static String getProperty(String propName) {
	String val = null;
	// Properties are loaded once and cached, so file edits after the first call are not seen.
	Properties pr = loadProperties();
	try {
	    val = pr.getProperty(propName);
	} catch (Exception ex) {
	}
	return val;
    }


    /**
     * This method loads the props file and returns the values of all properties
     * with names starting wih <code>propNamePrefix</code>. Property names are
     * assumed to end with serial numbers, starting from 1 (e.g. name.1, name.2, etc.).
     * @return String array of property values
     * @param propNamePrefix Property name prefix
     */
    public static String[] getPropertyList(String propNamePrefix) {
	Properties pr = loadProperties();
	ArrayList arr = new ArrayList();
	int i = 1;
	if (propNamePrefix != null) {
	    String name = propNamePrefix;
	    // A prefix "name" or "name." both read "name.1", "name.2" and so on; the first missing
	    // number ends the list, so "name.1" and "name.3" without "name.2" gives one value.
	    if (!name.endsWith(".")) {
		name = name.concat(".");
	    }
	    boolean sw = true;
	    while (sw) {
		String str = name + i;
		try {
		    String val = pr.getProperty(str);
		    if (val == null) {
			sw = false;
		    } else {
			arr.add(val);
		    }
		} catch (Exception x) {
		    sw = false;
		}
		i++;
	    }
	}

	// An unset or null prefix gives an empty array, never null.
	String[] sar = new String[arr.size()];
	if (arr.size() > 0) {
	    arr.toArray(sar);
	}
	return sar;
    }

    /**
     * This method loads the config file and returns the String
     * array of all the properties.
     * @return A String array of property names from config file 
     */
    public static String[] getPropertyNames() {
	Properties pr = loadProperties();
	ArrayList arr = new ArrayList(pr.size());
	for (Enumeration en = pr.propertyNames(); en.hasMoreElements(); ) {
	    String name = (String)en.nextElement();
	    arr.add(name);
	}
	String[] sar = new String[arr.size()];
	if (arr.size() > 0) {
	    arr.toArray(sar);
	}
	return sar;
    }

    /**
     * This method checks the environment settings and then
     * the console config file and returns the value of property <code>propName</code>
     * @return A <code>String</code> associated with the property name
     * @param propName The property name you would want to know the String value of
     */
    public static String getEnvProperty(String propName) {
	String val = null;
	// Environment values win over config-file values of the same name.
	Properties pr = loadEnvProperties();
	Properties pr2 = loadProperties();
	try {
	    val = pr.getProperty(propName);
	    if (val == null) {
		val = pr2.getProperty(propName);
	    }
	} catch (Exception ex) {
	}
	return val;
    }

    /**
     * This is a utility method that reads in the value from the system
     * property <CONSOLE_HOME_PROP> and returns the value
     * @return A <code>String</code> associated with the console home path
     */
    public static String getConsoleHomePath() {
	return System.getProperty(CONSOLE_HOME_PROP);
    }

    /**
     * This is a utility method that reads in the value from the system
     * property <CONSOLE_CONF_PROP> and returns the value
     * @return A <code>String</code> associated with the console config path
     */
    public static String getConsoleConfPath() {
	return System.getProperty(CONSOLE_CONF_PROP);
    }

    /**
     * This is a utility method that reads in the value from the system
     * property <CONSOLE_BASE_PROP> and returns the value
     * @return A <code>String</code> associated with the base path
     */
    public static String getConsoleBasePath() {
	return System.getProperty(CONSOLE_BASE_PROP);
    }

    /**
     * This is a utility method that reads in the value from the system
     * property <CONSOLE_LOG_PROP> and returns the value
     * @return A <code>String</code> associated with the console log path
     */
    public static String getConsoleLogPath() {
	return System.getProperty(CONSOLE_LOG_PROP);
    }

    private static String getOSName() {
        String os = null;
        try {
            os = System.getProperty(OS_NAME_PROP);
        } catch (Exception ex) {
        }
	return os;
    } 

    private static String getDefaultFileName() {
        String filename = null;
        try {
            filename = System.getProperty(DEFAULT_FILE_PROP);
        } catch (Exception ex) {
        }
        if (filename == null) {
	    Debug.trace1("ConfigProps: using default config file name");
            // When the conf path is unset this yields "null" followed by the separator, so the
            // null check below never fires.
            filename = getConsoleConfPath() + File.separator +
                "default.properties";
            if (filename == null) {
	        Debug.trace1("ConfigProps: no default service properties");
            }
        }
	return filename;
    } 

    private static String getConfigFileName() {
        String filename = null;
        try {
            filename = System.getProperty(CONFIG_FILE_PROP);
        } catch (Exception ex) {
        }
        if (filename == null) {
	    Debug.trace1("ConfigProps: using default config file name");
            filename = getConsoleConfPath() + File.separator +
                "service.properties";
            if (filename == null) {
	        Debug.trace1("ConfigProps: no OS name in system props");
            }
        }
	return filename;
    } 

    /**
     * Synchronized so concurrent first calls load the files once; later callers get the same
     * shared Properties object.
     */
    private synchronized static Properties loadProperties() {

	// Return cached properties

	if (props != null) {
	    return props;
	}

	// Load default properties

        String name = getDefaultFileName();
	// Defaults are loaded first so entries from service.properties overwrite them key by key.
	props = loadFileProperties(name);

	// Load (and override) specific service properties

        name = getConfigFileName();
	if (name != null) {
	    Properties tprops = loadFileProperties(name);
	    if (tprops != null) {
		for (Enumeration en = tprops.propertyNames();
		    en.hasMoreElements(); ) {
		    String pname = (String)en.nextElement();
		    String pval = (String)tprops.get(pname);
		    props.put(pname, pval);
		}
	    }
	}

	return props;
    }

    private synchronized static Properties loadFileProperties(String filename) {

	// Read props file

	boolean fnf = false;
	FileInputStream fin = null;
	BufferedInputStream bin = null;
	try {
	    // A missing file gives an empty Properties rather than null.
	    fin = new FileInputStream(filename);
	    bin = new BufferedInputStream(fin);
	} catch (FileNotFoundException fex) {
	    fnf = true;
	}
	Properties props = new Properties();
	if (!fnf) {
	    try {
		props.load(bin);
		if (Debug.isOn()) {
		    debugProps(props);
		}
	    } catch (IOException ex) {
		Debug.trace1("ConfigProps: error loading props" +
		    ex.getMessage());
	    }
	} else {
	    Debug.trace1("Configprops: props file " +
		filename + " not found");
	}

	// Cleanup

	try { fin.close(); } catch (Exception ex) {}
	try { bin.close(); } catch (Exception ex) {}

	return props;
    }

    private synchronized static Properties loadEnvProperties() {
		
	// The environment is read once per JVM by running a command and cached, even if the read
	// failed and the result is empty.
	if (envs != null) {
	    return envs;
	}

	// Get OS

	String cmd = null;
	String os = getOSName(); 
	if (os != null) {
	    if (os.equals(SUNOS_NAME)) {
		cmd = SUNOS_ENV_COMMAND;
	    } else if (os.equals(LINUX_NAME)) {
		cmd = LINUX_ENV_COMMAND;
	    } else if (os.equals(WINDOWS_NT_NAME)) {
		cmd = WINDOWS_NT_ENV_COMMAND;
	    } else if (os.equals(WINDOWS_2K_NAME)) {
		cmd =  WINDOWS_2K_ENV_COMMAND;
	    } else if (os.equals(HPUX_NAME)) {
		cmd =  HPUX_ENV_COMMAND;
	    } else if (os.equals(AIX_NAME)) {
		cmd =  AIX_ENV_COMMAND;
	    }
	}
	// An unrecognised or missing OS name falls back to "env".
	if (cmd == null) {
	    Debug.trace1("ConfigProps: no OS name in system props");
	    cmd = SUNOS_ENV_COMMAND;
	}

	// Read in the environment

	InputStream is = null;
	Properties tprops = null;
	try {
	    Runtime rt = Runtime.getRuntime();
	    Process proc = rt.exec(cmd);
	    is = proc.getInputStream();
	    // os may be null here; readEnvProps then throws inside its loop, leaving an empty result.
	    tprops = readEnvProps(is, os);
	} catch (Exception ex) {
	    Debug.trace1("ConfigProps: error reading env vars: " +
		ex.getMessage());
	}

	// Cleanup

	if (is != null) {
	    try { is.close(); } catch (Exception ex) {}
	}
	if (tprops == null) {
	    tprops = new Properties();
	}

        Debug.trace1("ConfigProps: read " + tprops.size() +
	    " environment properties");

	envs = tprops;
	return envs;
    }

    private static Properties readEnvProps(InputStream is, String os) {

	InputStreamReader ir = new InputStreamReader(is);
	BufferedReader br = new BufferedReader(ir);
	Properties eprops = new Properties();
	String line;
	try {
	    while ((line = br.readLine()) != null) {
		int index = line.indexOf('=');
		// Lines without "=", or starting with it, are skipped; only the first "=" splits, so
		// values may contain "=".
		if (index > 0) {
		    String name = line.substring(0, index);
		    String value = line.substring(index+1);
		    // Windows names are upper-cased so lookups must use upper case there.
		    if (os.equals(WINDOWS_NT_NAME) ||
			os.equals(WINDOWS_2K_NAME)) {
			eprops.setProperty(name.toUpperCase(), value);
		    } else {
			eprops.setProperty(name, value);
		    }
		}
	    }
	} catch (Exception ex) {
	    Debug.trace1("ConfigProps: error reading env stream: " +
		ex.getMessage());
	}

	// Cleanup

	if (br != null) {
	    try { br.close(); } catch (Exception ex) {}
	}
	if (ir != null) {
	    try { ir.close(); } catch (Exception ex) {}
	}

	return eprops;
    }

    private static void debugProps(Properties p) {
	Debug.trace1("ConfigProps: " +
	    p.size() + " properties loaded");
	for (Enumeration en = p.propertyNames();
	    en.hasMoreElements(); ) {
	    String name = (String)en.nextElement();
	    String val = p.getProperty(name);
	    Debug.trace1("   " + name + "=" +
		(val == null ? "null" : val));
	}
    }
}
