/*
 * Decodes six length-prefixed texts, title through folder, one after another from the array's
 * first byte. readNextText uses the offset field as a shared cursor. The order of calls in the
 * constructor therefore defines the byte layout it expects.
 */
package com.torlelor.uconnectmobile.dquiddevice.messages;

import com.torlelor.dquidmiddleware.utils.ByteUtils;
import com.torlelor.dquidmiddleware.utils.DecodedString;

public class TrackInfo {
    public String title = "";
    public String album = "";
    public String author = "";
    public String genre = "";
    public String file = "";
    public String folder = "";

    /**
     * Cursor into data that starts at 0 and is advanced by each readNextText call; no method
     * resets it.
     */
    private int offset = 0;

    public TrackInfo(byte[] data) {
        title = readNextText(data);
        album = readNextText(data);
        author = readNextText(data);
        genre = readNextText(data);
        file = readNextText(data);
        folder = readNextText(data);

    }

    /**
     * Reads next string from data and increments offset.
     *
     * @param data message bytes
     * @return next String
     */
    private String readNextText(byte[] data) {
        DecodedString text = ByteUtils.getText(offset, data);
        String result = text.text;
        // Skipping the header plus the decoded byte length puts the next call on the following
        // text.
        offset += ByteUtils.textHeaderSize() + text.length;
        return result;
    }

    @Override
    public String toString() {
        String result = "";

        result += "Title:'" + title + "', ";
        result += "Album:'" + album + "', ";
        result += "Author:'" + author + "' ";
        result += "Genre:'" + genre + "', ";
        result += "File:'" + file + "', ";
        result += "Folder:'" + folder + "', ";

        return result;
    }
}
