// Stand-in for the storage library (not served by the registry): lists a folder's files.
package com.snatik.storage;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Storage {

    public Storage(Context context) {
    }

    /** The folder's files, sorted by name; an empty list when the folder can't be read. */
    public List<File> getFiles(String path) {
        File[] files = new File(path).listFiles(File::isFile);
        List<File> list = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            list.addAll(Arrays.asList(files));
        }
        return list;
    }
}
