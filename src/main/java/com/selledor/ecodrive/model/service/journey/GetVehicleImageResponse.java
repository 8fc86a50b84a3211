/*
 * Decodes the bytes given for GetVehicleImageResult into an Android Bitmap as the reply is read.
 */
package com.selledor.ecodrive.model.service.journey;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

public class GetVehicleImageResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    private Bitmap vehicleImage;

    public Bitmap getVehicleImage() {
        return vehicleImage;
    }

    // Payloads of 20 bytes or less are treated as invalid image data
    @JsonProperty("GetVehicleImageResult")
    public void setVehicleImage(byte[] vehicleImageData) {
        try {
            // A 21-byte payload is decoded and a 20-byte one is not. BitmapFactory.decodeStream
            // itself returns null for bytes it cannot decode.
            if (vehicleImageData.length > 20) {
                InputStream in = new ByteArrayInputStream(vehicleImageData);
                vehicleImage = BitmapFactory.decodeStream(in);
            } else {
                Utils.d("Image size error");
                vehicleImage = null;
            }
        } catch (Exception ex) {
            Utils.d(ex);
        }
    }
}
