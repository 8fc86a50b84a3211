/*
 * Describes a bin file upload whose auth token, rendering map id and vehicle id travel in the URL
 * query. The reply maps to UploadBinFileResponse.
 */
package com.selledor.ecodrive.model.service.journey;

import com.selledor.ecodrive.model.service.FileUploadServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class UploadBinFileRequest extends FileUploadServiceRequest<UploadBinFileResponse> {

    private static final long serialVersionUID = 2454462022994833724L;

    private String authToken;
    private String serverDataRenderingMapId;
    private String vehicleId;

    public UploadBinFileRequest() {
        super(UploadBinFileResponse.class);
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getEndpoint() {
        // For token T, map id M and vehicle V, the result is the journey root followed by
        // uploadBinFile?authToken=T&serverDataRenderingMapId=M&vehicleId=V. An unset field appears
        // as the text null.
        StringBuffer result = new StringBuffer();
        result.append(NetworkService.ENDPOINT_JOURNEY);
        result.append("uploadBinFile?");
        result.append("authToken=").append(authToken).append("&");
        result.append("serverDataRenderingMapId=").append(serverDataRenderingMapId).append("&");
        // The last pair has no trailing ampersand, so any parameter appended after it needs one
        // added first.
        result.append("vehicleId=").append(vehicleId);
        return result.toString();
    }

    public String getServerDataRenderingMapId() {
        return serverDataRenderingMapId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setServerDataRenderingMapId(String serverDataRenderingMapId) {
        this.serverDataRenderingMapId = serverDataRenderingMapId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

}
