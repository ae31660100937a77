package com.sun.management.services.logging;

import java.util.logging.Logger;

/**
 * Gives the console's one shared logger.
 */
public class ConsoleLogService {

    private static final String LOGGER_NAME = "com.sun.management.services";

    public static Logger getConsoleLogger() {
	return Logger.getLogger(LOGGER_NAME);
    }
}
