package com.galvolin.engine.log;

import android.content.Context;

import com.galvolin.utils.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the latest LogEvent in a file of the app's private storage, so it outlasts the process:
 * an event written before the app was killed is read back at the next start.
 */
public class LogStorage {
    protected final File file;

    public LogStorage(Context context) {
        file = new File(context.getFilesDir(), "gg_log_event");
    }

    /**
     * Replaces the stored event. It is written to a temporary file that is then renamed over the
     * old one, so a kill during the write leaves the previous event readable.
     */
    public synchronized void write(LogEvent event) {
        File temp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(event);
        } catch (Exception e) {
            Debug.w(e);
            return;
        }
        if (!temp.renameTo(file)) {
            Debug.w("LogStorage", "cannot replace " + file);
        }
    }

    /**
     * Returns the stored event, or null when there is none or it cannot be read.
     */
    public synchronized LogEvent read() {
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (LogEvent) in.readObject();
        } catch (Exception e) {
            Debug.w(e);
            return null;
        }
    }

    public synchronized void clear() {
        file.delete();
    }

    /**
     * Each call opens and closes its own stream, so nothing stays open here.
     */
    public void close() {
    }
}
