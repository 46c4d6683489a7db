// Stand-in for Firebase Storage (com.google.firebase.storage.StorageReference): a path whose object is read
// from the local folder named by the system property "firebase.storage.dir".
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    public static final String ROOT_DIR_PROPERTY = "firebase.storage.dir";

    /** Path relative to the root, segments joined with '/', no leading or trailing '/' ("" for the root). */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A reference below this one; {@code childPath} may hold several '/'-separated segments. */
    public StorageReference child(String childPath) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : childPath.split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(joined.toString());
    }

    /** The full path, starting with '/' ("/" for the root). */
    public String getPath() {
        return "/" + path;
    }

    /**
     * The local file holding this object, or null when the system property "firebase.storage.dir"
     * is unset. The file may not exist (the object is missing).
     */
    public File getFile() {
        String root = System.getProperty(ROOT_DIR_PROPERTY);
        if (root == null || root.isEmpty()) return null;
        return path.isEmpty() ? new File(root) : new File(root, path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
