/*
 * Carries the reply of uploadBinFile. The value under UploadBinFileResult is read into uploadId,
 * which stays null when the reply lacks that key.
 */
package com.selledor.ecodrive.model.service.journey;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UploadBinFileResponse implements Serializable {

    private static final long serialVersionUID = -7034728259298466326L;
    private String uploadId;

    public String getUploadId() {
        return uploadId;
    }

    @JsonProperty("UploadBinFileResult")
    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

}
