/*
 * Checks whether the iFiat/ecoDrive/data folder tree exists on external storage and counts the
 * entries in the iFiat/ecoDrive/Data folder. All paths are built once, when the class loads, from
 * Environment.getExternalStorageDirectory. The entry count is used only by thereAreFiles, and
 * directoryTreeThere uses only the three level paths.
 */
package com.selledor.ecodrive.util;

import android.os.Environment;

import java.io.File;

/**
 * Utilities per la gestione dei file
 * */
public class EcoDriveFileUtils {

    /**
     * The folder counted by thereAreFiles; it ends in "Data" with a capital D, while data ends in
     * lower case.
     */
    private static final String filePath= Environment.getExternalStorageDirectory().getPath()+ File.separator+"iFiat"+File.separator+"ecoDrive"+File.separator+"Data";
    private static final String root= Environment.getExternalStorageDirectory().getPath()+ File.separator+"iFiat";
    private static final String ecoDrive= Environment.getExternalStorageDirectory().getPath()+ File.separator+"iFiat"+File.separator+"ecoDrive";
    private static final String data= Environment.getExternalStorageDirectory().getPath()+ File.separator+"iFiat"+File.separator+"ecoDrive"+File.separator+"data";

    /**
     * Metodo Statico che controlla la presenza dela cartella ecoDrive
     * */
    public static boolean directoryTreeThere() {

        File rootDir = new File(root);
        File ecoDriveDir = new File(ecoDrive);
        File dataDir = new File(data);
        // && stops at the first missing level; true only when root, ecoDrive and data all exist.
        return rootDir.exists() && ecoDriveDir.exists() && dataDir.exists();

    }

    /**
     * Metodo Statico che verifica se sono presenti files nella cartella
     * */
    public static int thereAreFiles() {

        File dataFiles = new File(filePath);

        // A missing path, or a path that is a file rather than a directory, returns 0.
        if (dataFiles.exists()) {

            if (dataFiles.isDirectory()) {

                // Counts files and subfolders alike; list() returns null on an I/O error, which is
                // reported as 0.
                String[] entries = dataFiles.list();
                return entries != null ? entries.length : 0;
            }
        }

        return 0;
    }

}
