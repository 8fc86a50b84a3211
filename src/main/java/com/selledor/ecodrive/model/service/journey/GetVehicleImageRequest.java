/*
 * Holds the inputs for fetching a vehicle image: application id, auth token, model and color ids,
 * and the wanted width and height. Unlike the other journey requests, getEndpoint returns the
 * ENDPOINT_REGISTY_GET_VEHICLE_IMAGE constant whole, with nothing appended. No field or accessor
 * is annotated, so the keys come from the getter names.
 */
package com.selledor.ecodrive.model.service.journey;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetVehicleImageRequest extends ServiceRequest<GetVehicleImageResponse> {

    private String applicationId;
    private String authToken;
    private String colorId;
    /**
     * width and height are ints, so they hold 0 unless they are set.
     */
    private int height;
    private String modelId;
    private int width;

    public GetVehicleImageRequest() {
        super(GetVehicleImageResponse.class);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getColorId() {
        return colorId;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_REGISTY_GET_VEHICLE_IMAGE;
    }

    public int getHeight() {
        return height;
    }

    public String getModelId() {
        return modelId;
    }

    public int getWidth() {
        return width;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setColorId(String colorId) {
        this.colorId = colorId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
