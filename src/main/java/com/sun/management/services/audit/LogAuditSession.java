package com.sun.management.services.audit;

import com.sun.management.services.authentication.UserRolePrincipal;
import com.sun.management.services.authorization.AuthorizationServiceFactory;
import com.sun.management.services.common.Debug;
import com.sun.management.services.logging.ConsoleLogService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

/**
 * Audit session that writes each event as one line to the console logger. Event objects are built
 * by reflection from a fixed table of interfaces and implementations. auditon stays true only if a
 * logger was obtained.
 */
public class LogAuditSession implements ConsoleAuditSession {
    private static final String UNKNOWN                = "unknown";
    private static final String HEADER                 = "console_audit_event";
    private static final String SUCCESS                = "succeeded";
    private static final String FAILURE                = "failed";
    private static final String SEPARATOR              = " : ";
    private static final String RESOURCE_BUNDLE        =
        "com.sun.management.services.audit.resources.Resources";

    private static final String AUDIT_TYPE_LOG         = "Log";
    private static final String AUDIT_TYPE_NONE        = "None";

    
    /**
     * This value is shared by all sessions and starts at the load-time clock, so ids differ
     * between runs. Each new session takes the next value: a base of 1000 gives ids "1000", "1001"
     * and so on.
     */
    private static long auditbase = System.currentTimeMillis();

    /**
     * The two tables are parallel. The interface at index i maps to the implementation at the same
     * index, so entries must be added or removed in pairs.
     */
    private static final String[] EVENT_TABLE_IF =
    { // interfaces
        "com.sun.management.services.audit.ConsoleAuditEvent_Login",
        "com.sun.management.services.audit.ConsoleAuditEvent_Logout",
        "com.sun.management.services.audit.ConsoleAuditEvent_RoleLogin",
        "com.sun.management.services.audit.ConsoleAuditEvent_Authorization"
    };


    private static final String[] EVENT_TABLE_IMPL =
    { // implementations
        "com.sun.management.services.audit.LogAuditEvent_Login",
        "com.sun.management.services.audit.LogAuditEvent_Logout",
        "com.sun.management.services.audit.LogAuditEvent_RoleLogin",
        "com.sun.management.services.audit.LogAuditEvent_Authorization"
    };

    private String audittype = null;
    private Logger auditlog = null;
    private ResourceBundle auditprb = null;
    private String auditid = null;
    private String prefix = null;
    private String username = null;
    private String rolename = null;
    private String hostname = null;
    private int portnum = 0;
    private boolean auditon = false;

    public LogAuditSession() {
        this(AUDIT_TYPE_LOG);
    }

    public LogAuditSession(String type) {
        audittype = type;
        // A null type becomes "None", which sends putEvent output to the debug trace instead of
        // the logger.
        if (type == null) {
            audittype = AUDIT_TYPE_NONE;
        }
        
        // set up class state
        auditon = true;
        auditid = getNextAuditId();
        // The bundle may be null if loading fails. getLocalizedResource then uses each key as its
        // own text.
        auditprb = getResourceBundle(null);
        // set up our tag prefix for tracing
        prefix = "Audit(" + audittype + "): ";
        // try to create the logging service
        auditlog = ConsoleLogService.getConsoleLogger();
        // Without a logger the session reports itself off. getSessionId and exportSession then
        // return null, and setIdentity records nothing.
        if (auditlog == null) {
            // something bad happened 
            auditon = false;
            // log a trace message, at least
            Debug.trace1(prefix + "logging subsytem unavailable");
        }
    }

    // returns a handle to the platform specific auditing mechanism
    public Object getPlatformAuditSession()
        throws ConsoleAuditException 
    {
        return auditlog;
    }

    public String getSessionId()
        throws ConsoleAuditException
    {
        // Returns null while auditing is off.
        String sessionID = null;
        if (auditon) {
            sessionID = auditid;
        }
        return sessionID;
    }

    // returns true if we can generate audit events   
    public boolean isAuditOn() {
        return auditon;
    }

    // serializes the object into a byte set
    public byte[] exportSession()
        throws ConsoleAuditException
    {
        byte[] es = null;
        if (auditon) { // only export anything if we are on
            String str = getAuditInfo();
            try {
                // Produces the UTF-8 bytes of getAuditInfo, e.g. "1000 : admin(jdoe) : host :
                // 8080". The result stays null when auditing is off or encoding fails.
                es = str.getBytes("UTF-8");
            } catch (Exception ex) { /* ignore */ }
        }
        return es;
    }

    // sets the subject's name and host information in the session
    public void setIdentity(Subject subject, String host, int port) {
        if (!auditon) { // only record identity if we are on
            return;
        }
        String user = null;
        String role = null;
        // try to get the principal from the subject
        Principal pr = AuthorizationServiceFactory.getPrincipal(subject, null);
        // A UserRolePrincipal supplies both user and role. Any other principal gives only its
        // name, with a null role. With no principal both stay null, and getUserName reports
        // "unknown".
        if (pr != null) {
            // got it
            user = pr.getName();
            // check for a role
            if (pr instanceof UserRolePrincipal) {
                UserRolePrincipal urp = (UserRolePrincipal) pr;
                user = urp.getUserName();
                role = urp.getRoleName();
            }
        }
        // store the session info
        synchronized (this) {
            // All four fields are written under the instance lock, so getUserName never pairs the
            // user of one identity with the role of another.
            this.username = user;
            this.rolename = role;
            this.hostname = host;
            this.portnum  = port;
        }
        
        // trace the audit info
        Debug.trace3(prefix + "set identity: " + getAuditInfo());
    }
    
    
    // returns a new event tied to this session as a context
    public ConsoleAuditEvent getAuditEvent(String eventType)
        throws ConsoleAuditException
    {
        // get the implementation class for the event
        Class cl = getAuditEventClass(eventType);
        ConsoleAuditEvent event = null;
        try {
            // The event class needs a public constructor taking exactly one ConsoleAuditSession.
            // Any lookup, constructor or instantiation failure is reported as audit_err_06 with
            // the event type.
            Class[] paramTypes = new Class[] { ConsoleAuditSession.class };
            Object[] paramList = new Object[] { this };
            Constructor ctr = cl.getConstructor(paramTypes);
            event = (ConsoleAuditEvent) ctr.newInstance(paramList);
        } catch (InvocationTargetException ix) {
            // extract the invocation from there
            Throwable ax = ix.getTargetException();
            // The reported message is the constructor's own, not the reflection wrapper's.
            Debug.trace1(prefix
                                 + "new event constructor error: "
                                 + ax.getMessage());
            throw new ConsoleAuditException("audit_err_06",
                                                    eventType,
                                                    ax.getMessage());
        } catch (Exception ex) {
            Debug.trace1(prefix
                                 + "new event unexpected error: "
                                 + ex.getMessage());
            throw new ConsoleAuditException("audit_err_06",
                                                    eventType,
                                                    ex.getMessage());
        }
        return event;
    }

    
    // sets a default label for all further events (like an event tag)
    public void setLabel(String label)
        throws ConsoleAuditException
    {
        // no label is stored here; only a trace is written
        Debug.trace1(prefix + "wrote a security label!");
    }
    
    // returns the user name, prefixed with the role if one is set
    public String getUserName() {
        String user = null;
        String role = null;
        synchronized (this) {
            user = username;
            role = rolename;
        }
        if (user != null) {
            // have a user name, append the role
            if (role != null) {
                // Role "admin" with user "jdoe" gives "admin(jdoe)". A role without a user is
                // dropped and "unknown" is returned.
                user = role + "(" + user + ")";
            }
        } else { // get the default
            user = UNKNOWN;
        }
        return user;
    }
    
    // disposes all resources associated with the session
    public void dispose() {
        // trace for server debugging help
        Debug.trace3(prefix + "clean up session " + auditid);
    }

    //ConsoleAuditSession implementation specific methods

    // put an audit event to the log
    public void putEvent(String eventType,
                         String message,
                         int    status)
    {
        // create a buffer to log information
        StringBuffer sb = new StringBuffer(256);
        // Line layout is header : id : type status : user : message. Status 0 is success and any
        // other value, including negatives, is failure. With no bundle this gives
        // "console_audit_event : 1000 : Login succeeded : jdoe : text".
        sb.append(getLocalizedResource(HEADER));
        sb.append(SEPARATOR);
        // add console session id
        sb.append(auditid);
        sb.append(SEPARATOR);
        // add the audit event type (represeting the context)
        if (eventType == null) {
            sb.append(UNKNOWN);
        } else {
            sb.append(eventType);
        }
        sb.append(" ");
        // add the status
        if (status == 0) { // SUCCESS
            sb.append(getLocalizedResource(SUCCESS));
        } else { // FAILURE
            sb.append(getLocalizedResource(FAILURE));
        }
        sb.append(SEPARATOR);
        // add the user
        sb.append(getUserName());
        sb.append(SEPARATOR);
        // add the message
        if (message != null) {
            sb.append(message);
        }

        // Only the exact type "Log" goes to the logger, when there is one. Every other type,
        // including "None", and any event without a logger goes to the debug trace.
        String str = sb.toString();

        // Log the event now

        if (audittype.equals(AUDIT_TYPE_LOG) && auditlog != null) {
            auditlog.log( Level.INFO, str);
        } else { // hey, it's something else, log it instead
            Debug.trace1(prefix + str);
        }
    }

    // construct event message
    String getLocalizedMessage(String key, String[] params) {
        String msg = null;
        if (key != null) {
            // Placeholders such as {0} in the pattern are filled from params. A key without a
            // resource is used as the pattern itself.
            msg = MessageFormat.format(getLocalizedResource(key), params);
        } else {
            msg = "null";
        }
        return msg;
    }


    // -- private implementation

    private String getNextAuditId() {
        // The post-increment runs under the class lock, so two sessions created at the same moment
        // never share an id.
        long lval = 0;
        // get exclusive access
        synchronized (this.getClass()) {

            // increment the base for the next id
            lval = auditbase++;
        }
        // come up with an audit id
        return Long.toString(lval);
    }


    private Class getAuditEventClass(String eventType)
        throws ConsoleAuditException
    {
        String implName = null;
        // find the implementation class for the event
        if (eventType != null) {
            // Names must match the full interface name exactly. A null or unknown name raises
            // audit_err_07 before any class is loaded.
            for (int i = 0; i < EVENT_TABLE_IF.length; i++) {
                if (eventType.equals(EVENT_TABLE_IF[i]))  {
                    // found and we have a list
                    implName = EVENT_TABLE_IMPL[i];
                    break;
                }
            }
        }
        if (implName == null) {
            String str = eventType == null ? "null" : eventType;
            Debug.trace1(prefix + "unsupported event: " + str);
            throw new ConsoleAuditException("audit_err_07", str);
        }
        // load the implementation class
        Class cl = null;
        try {
            cl = Class.forName(implName);
        } catch (Exception ex) {
            // log a trace
            Debug.trace1(prefix + "event class not found: " + implName);
            throw new ConsoleAuditException("audit_err_08", implName);
        }
        return cl;
    }

    private String getLocalizedResource(String key) {
        String ptrn = null;
        try {
            // try to get the user specific resource
            ptrn = auditprb.getString(key);
        } catch (Exception ex) {
            // A missing key, or no bundle at all, falls back to the key text, so message building
            // never fails for lack of resources.
            ptrn = key;
        }
        return ptrn;
    }

    private ResourceBundle getResourceBundle(Locale loc) {
        ResourceBundle prb = null;
        if (loc == null) {
            // use default
            loc = Locale.getDefault();
        }
        // use this classloader
        ClassLoader cl = getResourceClassLoader();
        try {
            if (cl == null) {
                // go with default
                prb = ResourceBundle.getBundle(RESOURCE_BUNDLE, loc);
            } else { // specify class loader
                prb = ResourceBundle.getBundle(RESOURCE_BUNDLE, loc, cl);
            }
        } catch (Exception ex) {
            // record a debug trace
            Debug.trace1(prefix + "error getting resources: " + ex.getMessage());
        }
        return prb;
    }

    private ClassLoader getResourceClassLoader() {
        ClassLoader cl = null;
        try {
            // try this class' loader
            cl = getClass().getClassLoader();
        } catch (Exception ex) {
            // go with system then
            cl = ClassLoader.getSystemClassLoader();
        }
        return cl;
    }
    
    private String getAuditInfo() {
        // something readable
        StringBuffer sb = new StringBuffer(128);
        // add the id
        sb.append(auditid);
        sb.append(SEPARATOR);
        // add the user
        sb.append(getUserName());
        sb.append(SEPARATOR);
        // add the host
        if (hostname != null) {
            sb.append(hostname);
        } else { // place holder
            sb.append(UNKNOWN);
        }
        sb.append(SEPARATOR);
        // add the port
        if (portnum > 0) {
            // Zero or negative ports are shown as "unknown".
            sb.append(portnum);
        } else { // place holder
            sb.append(UNKNOWN);
        }
        return sb.toString();
    }
}
