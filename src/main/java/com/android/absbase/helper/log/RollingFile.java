package com.android.absbase.helper.log;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Log block file settings and rotation.
 */
public final class RollingFile {
    File directory;

    String prefix = "Tracer.File";
    private int maxBytes = Integer.MAX_VALUE;
    private int maxFiles = Integer.MAX_VALUE;
    int bufferSize = 4 * 1024;
    long flushInterval = 10 * 1000;
    int flushCount = 10;
    String extension = ".log";
    long keepPeriod = Long.MAX_VALUE;

    public RollingFile(File dir,
                       int number, String prefix,
                       String extension,
                       long keepPeriod) {
        directory = dir;
        maxFiles = number;
        // Size and buffer limits are fixed here whatever the caller passes.
        maxBytes = 256 * 1024; //256k
        bufferSize = 8 * 1024; //8k
        this.prefix = prefix;
        flushInterval = 10 * 1000; // 10 seconds
        flushCount = 10;
        this.extension = extension;
        this.keepPeriod = keepPeriod;
    }


    /**
     * Returns -1 for names that do not start with a yyyy-MM-dd date. dirFilter keeps only
     * directories where this is above 0.
     */
    public static long parseDate(File file) {
        long time = -1;
        try{
            time = new SimpleDateFormat("yyyy-MM-dd").parse(file.getName()).getTime();
        } catch (Exception e){}
        return  time;
    }

    static FileFilter dirFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory() && parseDate(file) > 0;
        }
    };


    private FileFilter logFilter = new java.io.FileFilter() {
        @Override
        public boolean accept(File f) {
            // Only files named "<number>.<rest>" that end with the extension count as blocks, e.g.
            // "3.main.log".
            return f.getName().endsWith(extension)
                    && parseIndex(f) != -1;
        }
    };

    private Comparator<? super File> fileComparator
            = new Comparator<Object>() {
        @Override
        public int compare(Object aIn, Object bIn) {
            File a = (File) aIn;
            File b = (File) bIn;

            // Compares numeric indexes, so block 10 sorts after block 9.
            return parseIndex(a) - parseIndex(b);
        }
    };

    /**
     * Returns the block to write next and deletes the lowest-numbered blocks so at most maxFiles
     * remain. For example, blocks 1 to 26 with maxFiles 24 delete 1 and 2.
     */
    final File currentFile(File logDir) {
        File current;
        File[] files = logDir.listFiles(logFilter);

        int del;
        if (files == null
                || files.length == 0) {
            del = 0;
            current = new File(logDir, "1" + extension);
        } else {
            Arrays.sort(files, fileComparator);

            current = files[files.length - 1];
            del = files.length - maxFiles;

            // if the current file is larger than this many bytes,
            // start a new one.

            if ((int) current.length() > maxBytes) {
                current = new File(
                        logDir,
                        (parseIndex(current) + 1) + extension);
                del++;
            }
        }

        // remove any older files.

        for (int i = 0; i < del; i++) {
            files[i].delete();
        }
        return current;
    }

    private static int parseIndex(File f) {
        int i;

        try {
            String name = f.getName();
            // The index is the text before the first dot. A name without a dot, or with a
            // non-numeric prefix, gives -1.
            name = name.substring(0, name.indexOf('.'));
            i = Integer.parseInt(name);
        } catch (Exception e) {
            i = -1;
        }

        return i;
    }

}
