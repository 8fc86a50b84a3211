/*
 * Holds the fields for a fleet user authentication call and sets the JSON keys they are sent
 * under. A caller fills it through the setters, and getEndpoint supplies the path under the fleet
 * root. Each getter and its setter carry the same @JsonProperty name, so the key stays the same
 * whether the object is written or read back.
 */
package com.selledor.ecodrive.model.service.fleet;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class AuthenticateFleetUserRequest extends ServiceRequest<AuthenticateFleetUserResponse> {

    private static final long serialVersionUID = 8638847732504554296L;
    /**
     * The local prefix appears only in the field names. The keys come from the accessor
     * annotations, so this field is sent as applicationid.
     */
    protected String localApplicationId;
    protected String localAuthToken;
    protected String localEmailAddress;
    protected String fleetCode;
    protected String fleetURL;

    public AuthenticateFleetUserRequest() {
        super(AuthenticateFleetUserResponse.class);
    }

    @JsonProperty("applicationid")
    public String getApplicationId() {
        return localApplicationId;
    }

    @JsonProperty("authToken")
    public String getAuthToken() {
        return localAuthToken;
    }

    @JsonProperty("emailAddress")
    public String getEmailAddress() {
        return localEmailAddress;
    }

    @JsonIgnore
    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_FLEET + "SSOAuthenticateFleetUser";
    }

    @JsonProperty("fleetcode")
    public String getFleetCode() {
        return fleetCode;
    }

    @JsonProperty("rqFleetUrl")
    public String getFleetURL() {
        return fleetURL;
    }

    @JsonProperty("applicationid")
    public void setApplicationId(String applicationId) {
        this.localApplicationId = applicationId;
    }

    @JsonProperty("authToken")
    public void setAuthToken(String authToken) {
        this.localAuthToken = authToken;
    }

    @JsonProperty("emailAddress")
    public void setEmailAddress(String emailAddress) {
        this.localEmailAddress = emailAddress;
    }

    @JsonProperty("fleetcode")
    public void setFleetCode(String fleetCode) {
        this.fleetCode = fleetCode;
    }

    @JsonProperty("rqFleetUrl")
    public void setFleetURL(String fleetURL) {
        this.fleetURL = fleetURL;
    }

}
