/*
 * Describes a data rendering map upload whose only parameter, the auth token, travels in the URL
 * query.
 */
package com.selledor.ecodrive.model.service.journey;

import com.selledor.ecodrive.model.service.FileUploadServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class UploadDataRenderingMapRequest extends FileUploadServiceRequest<UploadDataRenderingMapResponse> {

    private static final long serialVersionUID = 6321797709812204570L;

    private String authToken;

    public UploadDataRenderingMapRequest() {
        super(UploadDataRenderingMapResponse.class);
    }

    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getEndpoint() {
        // With token T, the result is the journey root followed by
        // uploadDataRenderingMap?authToken=T. An unset token appears as the text null.
        return new StringBuffer().append(NetworkService.ENDPOINT_JOURNEY).append("uploadDataRenderingMap?").append("authToken=")
                .append(authToken).toString();
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

}
