/*
 * Holds the fields for the SynchFleetData call, which sends an auth token, a fleet code and two
 * fleet URL strings to a path under the fleet root. The request is typed with Void and passes
 * Void.class up, so no reply object is defined for it. Each getter and setter pair shares the same
 * @JsonProperty key.
 */
package com.selledor.ecodrive.model.service.fleet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class SynchFleetDataRequest extends ServiceRequest<Void>{

    private static final long serialVersionUID = 6189368340467650547L;
    protected String authToken;
    protected String fleetCode;
    protected String fleetUrl;
    protected String fleetUrlData;

    public SynchFleetDataRequest() {
        super(Void.class);
    }

    /**
     * The key here is authtoken in all lower case. The journey and authentication requests send
     * authToken instead.
     */
    @JsonProperty("authtoken")
    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_FLEET + "SynchFleetData";
    }

    @JsonProperty("fleetcode")
    public String getFleetCode() {
        return fleetCode;
    }

    @JsonProperty("rqFleetUrl")
    public String getFleetUrl() {
        return fleetUrl;
    }

    @JsonProperty("rqFleetUrlData")
    public String getFleetUrlData() {
        return fleetUrlData;
    }

    @JsonProperty("authtoken")
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @JsonProperty("fleetcode")
    public void setFleetCode(String fleetCode) {
        this.fleetCode = fleetCode;
    }

    @JsonProperty("rqFleetUrl")
    public void setFleetUrl(String fleetUrl) {
        this.fleetUrl = fleetUrl;
    }

    @JsonProperty("rqFleetUrlData")
    public void setFleetUrlData(String fleetUrlData) {
        this.fleetUrlData = fleetUrlData;
    }
}
