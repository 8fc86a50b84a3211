/*
 * Holds the auth token and an upload id for the getUploadStatus call under the journey root. The
 * keys come from the getter names, authToken and uploadID, so the capital ID is sent as written.
 */
package com.selledor.ecodrive.model.service.journey;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetUploadStatusRequest extends ServiceRequest<GetUploadStatusResponse> {

    private String authToken;
    private String uploadID;

    public GetUploadStatusRequest() {
        super(GetUploadStatusResponse.class);
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_JOURNEY + "getUploadStatus";
    }

    public String getUploadID() {
        return uploadID;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setUploadID(String uploadID) {
        this.uploadID = uploadID;
    }

}
