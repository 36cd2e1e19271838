/*
 * Keeps one appending writer to the activity log open between openResource and closeResource.
 * While no writer is open, each write opens the file, appends and closes it again. Access to the
 * shared writer is synchronized on the class, and I/O failures are logged rather than thrown.
 */
package com.galvedex.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.Logger;

/** Appends the billing jobs' activity to the log file named by the system property billing.activity.log. */
public class BillingActivityWriter {

    private static Logger logger = Logger.getLogger(BillingActivityWriter.class);
    /**
     * Shared by all callers. It is null when the log is closed or when opening failed.
     */
    private static Writer writer;

    private static File getFile() {
        return new File(System.getProperty("billing.activity.log", "billing-activity.log"));
    }

    public static synchronized void openResource() {
        try {
            // The true flag appends to an existing file. FileWriter encodes with the platform
            // default charset.
            writer = new FileWriter(getFile(), true);
        } catch (IOException e) {
            logger.error("Could not open the billing activity log", e);
        }
    }

    public static synchronized void write(String text) {
        try {
            if (writer != null) {
                writer.write(text);
                // Flushed after every write, so text reaches the file without waiting for
                // closeResource.
                writer.flush();
            } else {
                Writer out = new FileWriter(getFile(), true);
                try {
                    out.write(text);
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            logger.error("Could not write the billing activity log", e);
        }
    }

    public static void writeln(String text) {
        // Not synchronized itself, but the text and separator pass to write as one string, so they
        // are written together.
        write(text + System.getProperty("line.separator"));
    }

    public static synchronized void closeResource() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                logger.error("Could not close the billing activity log", e);
            }
            writer = null;
        }
    }
}
