/*
 * Packs a list request into bytes written back to back: a 2-byte list id, the encoded name, a
 * 4-byte start index, a 4-byte count, then the encoded filter and sort order. The buffer is
 * zero-padded up to 100 bytes when the parts are shorter and grows to their total when they are
 * longer.
 */
package com.torlelor.uconnectmobile.dquiddevice.list;

import com.torlelor.dquidmiddleware.utils.ByteUtils;

/**
 * Serializes the list request parameters of the class into a buffer of at least 100 bytes.
 */

public class ListRequestPacket {

    int listId;                 // list Id
    String name;                // Name
    int startIndex;             // Start index.
    int count;                  // Count.
    String filter;              // Filter.
    String sortOrder;           // Sort order.

    public ListRequestPacket(int listId,String name,int pos,int count,String filter,String sortOrder) {
        this.listId = listId;
        this.name = name;
        this.startIndex= pos;
        this.count= count;
        this.filter=filter;
        this.sortOrder=sortOrder;
    }

    /**
     * Return the byte buffer of the packet.
     * */
    public byte[] toBytes() {
        byte[] bListId = ByteUtils.intToTwoBytesArray(listId);
        byte[] bName = ByteUtils.stringToByteArray(name);
        byte[] bStartIndex = ByteUtils.intToFourBytesArray(startIndex);
        byte[] bCount = ByteUtils.intToFourBytesArray(count);
        byte[] bFilter = ByteUtils.stringToByteArray(filter);
        byte[] bSortOrder = ByteUtils.stringToByteArray(sortOrder);

        // For example, parts totalling 30 bytes give a 100-byte buffer with 70 trailing zeros, and
        // 130 bytes give a 130-byte buffer with no padding.
        byte[] finalBuffer= new byte[Math.max(100, bListId.length + bName.length + bStartIndex.length
                + bCount.length + bFilter.length + bSortOrder.length)];
        // The single running write position shared by the six copy loops, so the field order in
        // the buffer follows the loop order below.
        int index= 0;
        for(int i=0; i<bListId.length;i++){
            finalBuffer[index]=bListId[i];
            index++;
        }

        for(int i=0; i<bName.length;i++){
            finalBuffer[index]=bName[i];
            index++;
        }

        for(int i=0; i<bStartIndex.length;i++){
            finalBuffer[index]=bStartIndex[i];
            index++;
        }

        for(int i=0; i<bCount.length;i++){
            finalBuffer[index]=bCount[i];
            index++;
        }

        for(int i=0; i<bFilter.length;i++){
            finalBuffer[index]=bFilter[i];
            index++;
        }

        for(int i=0; i<bSortOrder.length;i++){
            finalBuffer[index]=bSortOrder[i];
            index++;
        }
        return finalBuffer;
    }
}
