package com.sun.management.services.logging;

import java.util.logging.Logger;

/**
 * Gives the console's one shared logger.
 */
public class ConsoleLogService {

    private static final String LOGGER_NAME = "com.sun.management.services";

    // held here: the log manager keeps loggers only weakly, and a collected one loses its handlers
    private static final Logger logger = Logger.getLogger(LOGGER_NAME);

    public static Logger getConsoleLogger() {
	return logger;
    }
}
