/*
 * Writes diagnostic text through one shared instance. Each call opens the named file in the dump
 * folder for appending, writes the text and a newline, then closes it. synchronized keeps lines
 * from different threads from interleaving through this instance. An IOException is logged, not
 * thrown.
 */
package app.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.config.FileManager;
import app.log.AppLog;

/**
 * Appends lines of diagnostic text to named files in the app's dump folder.
 */
public class FileWriterUtil {
    private static final FileWriterUtil instance = new FileWriterUtil();

    public static FileWriterUtil getInstance() {
        return instance;
    }

    public synchronized void writeToShareFile(String fileName, String text) {
        try (FileWriter writer = new FileWriter(new File(FileManager.getDumpDir(), fileName), true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            AppLog.error("FileWriterUtil", fileName + ": " + e);
        }
    }
}
