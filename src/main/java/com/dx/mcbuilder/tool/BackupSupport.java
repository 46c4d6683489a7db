package com.dx.mcbuilder.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps one backup of the chosen world's database (the "directory" ChooseMap stores) in the app's
 * own folder, taken before a build and put back by undo.
 */
public class BackupSupport {
    private File worldDb;
    private File backup;

    public void init(Context context) {
        worldDb = new File(context.getSharedPreferences("directory", Context.MODE_PRIVATE).getString("directory", ""));
        backup = new File(context.getFilesDir(), "backup");
    }

    /**
     * Copies the world's database over the older backup.
     */
    public void create_backup() {
        try {
            delete(backup);
            copy(worldDb, backup);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the backup in place of the world's database.
     */
    public void undo_changes() {
        if (!backup.isDirectory()) {
            return;
        }
        try {
            delete(worldDb);
            copy(backup, worldDb);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("can't create " + to);
            }
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
