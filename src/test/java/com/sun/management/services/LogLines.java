package com.sun.management.services;

import com.sun.management.services.logging.ConsoleLogService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Collects the lines that reach the console logger while it is open.
 */
public class LogLines extends Handler {

    public List lines = new ArrayList();

    public LogLines() {
        ConsoleLogService.getConsoleLogger().addHandler(this);
        // the handler must outlive a collection, as the console's logger is shared
        System.gc();
    }

    public synchronized void publish(LogRecord record) {
        lines.add(record.getMessage());
    }

    public synchronized boolean has(String text) {
        for (int i = 0; i < lines.size(); i++) {
            if (((String) lines.get(i)).indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }

    public void flush() {
    }

    public void close() {
        ConsoleLogService.getConsoleLogger().removeHandler(this);
    }
}
