package com.selledor.ecodrive.httpLib;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * StringEntity that reports upload progress to a listener while its bytes are written.
 */
@SuppressWarnings("deprecation")
public class UCStringEntity extends StringEntity {

    private volatile long temp;
    private volatile long totalSentByteCount;
    private OnByteWrittenListener onByteWrittenListener;

    public UCStringEntity(String body) throws UnsupportedEncodingException {
        super(body);


    }

    public long getBytesWritten(){
        return totalSentByteCount;
    }


    public void setOnByteWrittenListener(OnByteWrittenListener listener){
        this.onByteWrittenListener = listener;
    }

    /**
     * Reports progress every 1024 bytes, and again once the total reaches the content length. A
     * 2500-byte body gives callbacks at 1024, 2048 and 2500. FilterOutputStream sends array writes
     * through write(int), so every byte is counted. The total is reset at the start of each writeTo,
     * so a second writeTo counts from zero.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        totalSentByteCount = 0;
        temp = 0;
        super.writeTo(new FilterOutputStream(out) {
            @Override
            public void write(int one_byte) throws IOException {

                super.write(one_byte);

                totalSentByteCount++;

                temp++;

                /** Avoid updating progress too frequently i.e. every 1024 bytes */
                if(temp >= 1024 || totalSentByteCount >= UCStringEntity.this.getContentLength()){

                    temp = 0;

                    if(onByteWrittenListener != null){
                        onByteWrittenListener.onByteWritten(UCStringEntity.this);
                    }
                }
            }
        });
    }

    public interface OnByteWrittenListener{
        void onByteWritten(UCStringEntity entity);
    }
}
