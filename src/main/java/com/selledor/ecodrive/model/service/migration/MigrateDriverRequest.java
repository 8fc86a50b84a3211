/*
 * Sends driver migration data (auth token, default load, profile tag and vehicle ID) to the
 * migration service's migrateDriver path. Both the type parameter and the class passed to the base
 * are Void, so the response is typed as Void.
 */
package com.selledor.ecodrive.model.service.migration;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class MigrateDriverRequest extends ServiceRequest<Void> {
    
    private String authToken;
    /**
     * Primitive int, so it is 0 rather than null when the caller never sets it.
     */
    private int defaultLoad;
    private String profileTag;
    private String vehicleID;
    
    public MigrateDriverRequest() {
        super(Void.class);
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public int getDefaultLoad() {
        return this.defaultLoad;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_MIGRATION + "migrateDriver";
    }

    public String getProfileTag() {
        return this.profileTag;
    }

    public String getVehicleID() {
        return this.vehicleID;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setDefaultLoad(int defaultLoad) {
        this.defaultLoad = defaultLoad;
    }

    public void setProfileTag(String profileTag) {
        this.profileTag = profileTag;
    }

    public void setVehicleID(String vehicleID) {
        this.vehicleID = vehicleID;
    }
}
