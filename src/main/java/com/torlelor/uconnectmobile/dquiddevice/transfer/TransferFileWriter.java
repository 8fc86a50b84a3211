/*
 * Writes one transferred file chunk by chunk through a buffered stream and records the transfer's
 * id, size and display name for FileTransferManager.
 */
package com.torlelor.uconnectmobile.dquiddevice.transfer;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TransferFileWriter {

    BufferedOutputStream output;
    public int transferId;
    public String fileName;
    public int transferSize;
    public File file;

    public TransferFileWriter(int id, int size, File fileName, String name) throws IOException {
        Boolean isExternalStorageAvilable, isExternalStorageWriteable;
        isExternalStorageAvilable = isStorageAvailable();
        isExternalStorageWriteable = isStorageWritable();
        // Both checks pass only when storage is MEDIA_MOUNTED; otherwise nothing is opened, output
        // stays null and transferId stays 0.
        if (isExternalStorageAvilable & isExternalStorageWriteable) {
            file = fileName;
            // Any existing content is replaced, since the FileOutputStream opens without append.
            file.createNewFile();
            output = new BufferedOutputStream(new FileOutputStream(file));
            transferId = id;
            this.fileName = name;
            this.transferSize = size;
        }
    }

    private boolean isStorageAvailable() {
        boolean avail = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            avail = true;
        }
        return avail;
    }

    private boolean isStorageWritable() {
        boolean writeable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            writeable = true;
        }

        return writeable;
    }

    public void write(byte[] bytes) throws IOException {
        // Flushing after every chunk pushes it to the file stream before the next one arrives.
        output.write(bytes);
        output.flush();
    }

    public void close() throws IOException {
        output.close();
    }
}
