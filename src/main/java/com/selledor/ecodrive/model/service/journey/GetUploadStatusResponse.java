/*
 * Carries the reply of getUploadStatus. The value under GetUploadStatusResult is mapped into the
 * project's UploadStatus type, which stays null if that key is missing.
 */
package com.selledor.ecodrive.model.service.journey;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.UploadStatus;

import java.io.Serializable;

public class GetUploadStatusResponse implements Serializable {

    private static final long serialVersionUID = -5363469706920911907L;
    private UploadStatus uploadStatus;

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    @JsonProperty("GetUploadStatusResult")
    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

}
