/*
 * Receives a file from the device in chunks, writes it into a transfer directory on external
 * storage and, once it is complete, splits the received zip into one zip per trip.
 * registerListeners and startTransfer must both run before chunks arrive: the first hooks
 * FileTransferData and connection events, the second opens a TransferFileWriter and sets
 * bytesRemaining from the announced size. Each matching chunk is written and its length
 * subtracted. Reaching exactly zero finishes the transfer, going below zero fails it, and a
 * disconnect discards it; each of these unregisters both listeners. listPendingFiles returns files
 * in the transfer directory whose names contain the logged-in fiat id.
 */
package com.torlelor.uconnectmobile.dquiddevice.transfer;

import android.os.Environment;

import dralelix.sdk.core.events.ConnectionStatus;
import dralelix.sdk.core.events.DquidPayload;
import dralelix.sdk.core.events.Event;
import dralelix.sdk.core.events.EventListener;

import com.torlelor.uconnectmobile.dquiddevice.DraleLixControl;
import com.torlelor.uconnectmobile.dquiddevice.messages.DataMessage;
import com.torlelor.uconnectmobile.dquiddevice.messages.NamedMessage;
import com.torlelor.uconnectmobile.support.AppLogger;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Handles file data being transferred via the DraleLixSDK.
 */
public class FileTransferManager {

    /**
     * Writer of the current transfer; onChunkReceived expects startTransfer to have set it.
     */
    TransferFileWriter writer;
    /**
     * Bytes still expected for the current transfer, taken from the size in the start message; a
     * value above zero at the next startTransfer marks an unfinished transfer.
     */
    int bytesRemaining = 0;
    private EventListener<DquidPayload> fileTransferListener = new EventListener<DquidPayload>() {
        @Override
        public void onEvent(Event<DquidPayload> event) {
            if (event != null) {
                // Only FileTransferData events are handled; any exception while parsing or
                // handling a chunk is logged and does not leave onEvent.
                if (event.getName().equalsIgnoreCase("FileTransferData")) {
                    AppLogger.logDebug("FileTransferManager", "FileTransferData");
                    try {
                        DataMessage dataMsg = new DataMessage(event.getData().getValue());
                        FileTransferManager.this.onChunkReceived(dataMsg);
                    } catch (Exception e) {
                        AppLogger.logDebug("AAA", "AAA: " + e);
                    }
                }
            }
        }
    };

    private EventListener<ConnectionStatus> connectionListener = new EventListener<ConnectionStatus>() {
        @Override
        public void onEvent(Event<ConnectionStatus> event) {
            if (event.getData().getState() == ConnectionStatus.ConnectionState.DISCONNECTED) {
                // Acts only while a transfer is open: it closes the writer, zeroes its id so
                // chunks for the old id no longer match, and deletes the partial file. Listeners
                // are removed on every disconnect, so registerListeners must run again before the
                // next transfer.
                if (transferInfo != null && writer != null) {
                    try {
                        writer.close();
                        writer.transferId = 0;
                    } catch (IOException e) {
                        MessageUtility.printStackTrace(e);
                    }
                    deleteFile(transferInfo.name);
                    transferInfo = null;
                }
                unregisterListeners(DraleLixControl.getInstance());
            }
        }
    };

    private TransferCallback callback;
    private String deviceId;
    /**
     * Start message of the transfer in progress; it is cleared on completion, overflow and
     * disconnect, and it decides whether the completion callback runs.
     */
    private NamedMessage transferInfo;



    public void unregisterListeners(DraleLixControl device) {
        if (device != null) {
            device.getDralelixDevice().removeListener("FileTransferData", fileTransferListener);
            device.getDralelixDevice().removeListener("EVENT_CONNECTION", connectionListener);
        }
    }

    /**
     * A name that resolves outside the transfer directory makes the resolve throw; this is logged
     * and nothing is deleted. The delete result is not checked.
     */
    public static void deleteFile(String name) {
        try {
            File toDelete = resolveInTransferDirectory(name);
            toDelete.delete();
        } catch (IOException e) {
            MessageUtility.printStackTrace(e);
        }
    }

    private static File resolveInTransferDirectory(String name) throws IOException {
        File directory = getTransferDirectory();
        File file = new File(directory, name);
        String directoryPath = directory.getCanonicalPath();
        // Compares canonical paths, so a name with .. segments or an absolute path is rejected:
        // ../x resolves above FTM and throws. The directory itself is also rejected because a
        // separator must follow its path.
        if (!file.getCanonicalPath().startsWith(directoryPath + File.separator)) {
            throw new IOException("File outside of transfer directory: " + name);
        }
        return file;
    }

    private static File getTransferDirectory() {
        // Creates UConnect and then UConnect/FTM under external storage, one level at a time;
        // mkdir results are not checked.
        File directory = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "UConnect");
        if (!directory.isDirectory()) {
            directory.mkdir();
        }
        directory = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "UConnect", "FTM");
        if (!directory.isDirectory()) {
            directory.mkdir();
        }
        return directory;
    }

    public void registerListeners(DraleLixControl device) {
        if (device != null) {
            device.getDralelixDevice().registerListener("FileTransferData", fileTransferListener);
            device.getDralelixDevice().registerListener("EVENT_CONNECTION", connectionListener);
        }
    }



    /**
     * Sets the callback that will get notified of any completed transfers.
     */
    public void setCallback(TransferCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the device id.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Signals that a transfer is starting */
    public void startTransfer(NamedMessage nm) {
        if (deviceId == null) {
            deviceId = "UNKNOWN";
        }

        transferInfo = nm;
        if (bytesRemaining > 0) { //there was a bungled file transfer
            bytesRemaining = 0;
            try {
                writer.close();
            } catch (IOException ey) {
                /* Do nothing. Attempt to close gracefully*/
            }
        }
        // A new writer is created when none exists. An existing writer with another id is
        // closed and replaced.
        if (writer != null) { //there was a file currently writing
            if (writer.transferId != nm.id) {
                try {
                    writer.close();
                    bytesRemaining = 0;
                } catch (IOException e) {
                    MessageUtility.printStackTrace(e);
                }
                writer = null;
            }
        }
        if (writer == null) {
            try {
                // The name from the start message is checked against the transfer directory; a
                // rejected name or a failed open is logged and leaves writer null and
                // bytesRemaining unchanged.
                File file = resolveInTransferDirectory(transferInfo.name);
                writer = new TransferFileWriter(nm.id, nm.code, file, nm.name);
                // Example: a code of 1000 means chunks with lengths totalling 1000 complete the
                // transfer.
                bytesRemaining = nm.code; //size of file in bytes
            } catch (IOException e) {
                MessageUtility.printStackTrace(e);
            }
        }
    }

    /** Handles a file transfer chunk */
    private void onChunkReceived(DataMessage dataMsg) {
        // Chunks with another id are neither written nor counted, but the completion and overflow
        // checks below still run.
        if (dataMsg.id == writer.transferId) {
            try {
                writer.write(dataMsg.payload);
                // Subtracts the length field, not the payload array size. Example: size 1000 with
                // chunks of 600 and 400 reaches 0 and completes; 600 then 500 gives -100 and
                // fails.
                bytesRemaining -= dataMsg.length;
            } catch (IOException e) {
                MessageUtility.printStackTrace(e);
            }
        }
        if (bytesRemaining == 0) { //all of the chunks for this file arrived
            String strFiatId = CipherDBHandler.getInstance().getFiatID();
            AppLogger.logDebug("FILE", "File " + writer.fileName + " with size="
                    + dataMsg.length + " and ID=" + dataMsg.id + " just transferred.");
            try {
                writer.close();
            } catch (IOException e) {
                MessageUtility.printStackTrace(e);
            }
            // The zipped folder is emptied of earlier entries first, so only this archive's
            // contents are repackaged.
            File unzipDir = new File(getTransferDirectory() + File.separator + "zipped");
            if (!unzipDir.exists()) {
                unzipDir.mkdirs();
            } else {
                String[] children = unzipDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(unzipDir, children[i]).delete();
                }
            }
            try {
                /* Unzip the file */
                unzip(writer.file, unzipDir);

                /* Zip new files */
                File eddrmFile = null;
                List<File> tripFiles = new ArrayList<File>();
                String[] children = unzipDir.list();
                AppLogger.logDebug("FILE", "number of trips received: " + children.length);

                File file;
                for (int i = 0; i < children.length; i++) {
                    file = new File(unzipDir, children[i]);
                    AppLogger.logDebug("FILE", "trip file: " + children[i]);
                    // Entries whose names start with eddrm, in any letter case, form the shared
                    // file; if several match, the last one listed is used. Every other entry
                    // counts as a trip.
                    if (children[i].toLowerCase().startsWith("eddrm")) {
                        eddrmFile = file;
                    } else {
                        tripFiles.add(file);
                    }
                }

                // Repackaging needs a shared file, at least one trip and an open transfer;
                // otherwise the received zip and the extracted entries are left in place.
                if (eddrmFile != null && tripFiles.size() > 0 && transferInfo != null) { //create the new files to send
                    String tripFileName;
                    File tripFile;
                    int fileCount = 1;
                    // Example: a received name trips.zip with fiat id X gives trips_X_1.zip,
                    // trips_X_2.zip and so on, each holding one trip plus the eddrm file. These
                    // names contain the fiat id, which is how listPendingFiles finds them.
                    tripFileName = transferInfo.name.replace(".zip", "_" + strFiatId);
                    String path;
                    for(Iterator iter = tripFiles.iterator(); iter.hasNext(); ++fileCount) {
                        tripFile = (File) iter.next();
                        path = resolveInTransferDirectory(new StringBuilder().append(tripFileName).append("_").append(fileCount).append(".zip").toString()).getPath();
                        zip(new String[] { tripFile.getAbsolutePath(), eddrmFile.getAbsolutePath() }, path);
                        AppLogger.logDebug("FILE", "zipped new trip file: " + path);
                    }
                    writer.file.delete();
                    unzipDir.delete();
                }
            } catch (IOException e) {
                MessageUtility.printStackTrace(e);
            }
            // The callback runs only while transferInfo is still set, so it fires at most once per
            // start message, including when unzipping or repackaging failed.
            if (transferInfo != null) {
                if (callback != null) {
                    callback.onTransferComplete();
                }
                transferInfo = null;
            }

            // Status 0 is sent after completion and status 1 after an overflow, each with the
            // transfer id.
            DraleLixControl.getInstance().sendFileTransferStatus(writer.transferId, 0, null);

            unregisterListeners(DraleLixControl.getInstance());
        }
        if (bytesRemaining < 0) {
            AppLogger.logDebug("FILE", "Error: file " + writer.fileName + " with size=" +
                    dataMsg.length + " and ID=" + dataMsg.id + " is bigger than expected.");
            // The id is saved before it is zeroed, so the failure status names the right transfer.
            int failedTransferId = writer.transferId;
            try {
                writer.close();
                writer.transferId = 0;
            } catch (IOException e) {
                MessageUtility.printStackTrace(e);
            }
            if (transferInfo != null) {
                deleteFile(transferInfo.name);
                transferInfo = null;
            }

            DraleLixControl.getInstance().sendFileTransferStatus(failedTransferId, 1, null);

            unregisterListeners(DraleLixControl.getInstance());
        }
    }

    public static List<File> listPendingFiles() {

        List<File> files = new ArrayList<File>();
        String strFiatId = CipherDBHandler.getInstance().getFiatID();
        // No fiat id, or a blank one, gives an empty list.
        if(strFiatId==null || strFiatId.trim().length()==0)
            return files;// do not return any file if no fiat is logged in.

        File[] dirFiles = getTransferDirectory().listFiles();
        if (dirFiles != null) {
            for (File f : dirFiles) {
                // Matches by substring, so any file in FTM whose name contains the id is listed,
                // not only the repackaged trips.
                if(f.getName().contains(strFiatId)){
                    //getting only files related to the logged in fiat-id
                    files.add(f);
                }
            }
        }

        return files;
    }

    /**
     * Extracts every entry under extractTo and creates folders as needed. The first entry that
     * resolves outside extractTo throws, and entries written before it stay on disk.
     */
    public static void unzip(File zip, File extractTo) throws IOException {
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            String targetPath = extractTo.getCanonicalPath();
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(extractTo, entry.getName());
                String filePath = file.getCanonicalPath();
                // reject entries that would be written outside of the target directory
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                }
                // Directory entries only create their own folder; file entries need their parent
                // folder to exist first.
                File dir = entry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                }
                if (entry.isDirectory()) {
                    continue;
                }

                FileOutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    while (-1 != (read = in.read(buffer))) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Entries are named by the part after the last "/", so two inputs with the same file name give
     * duplicate entry names. Exceptions are logged and rethrown as IOException, which can leave a
     * partial zip.
     */
    public static void zip(String[] files, String zipFile) throws IOException {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        /* Compress files */
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            byte[] data = new byte[2048];

            for (int i = 0; i < files.length; i++) {
                AppLogger.logVerbose("Compress", "Adding: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, 2048);
                try {
                    // Example: /a/b/trip1.csv becomes the entry trip1.csv.
                    ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, 2048)) != -1) {
                        out.write(data, 0, count);
                    }
                    out.closeEntry();
                } finally {
                    origin.close();
                }
            }
        } catch (Exception e) {
            AppLogger.logError("Compress", e.getLocalizedMessage());
            throw new IOException(e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Notified by onChunkReceived after a completed transfer that still had its start message set.
     */
    public interface TransferCallback {
        void onTransferComplete();
    }
}
