/*
 * Holds the fields for creating a fleet user, with the JSON key set on each field rather than on
 * the accessors. Jackson links each annotated field to its getter and setter by matching names, so
 * the field's key applies to the whole property. The accessor names therefore have to keep
 * matching the field names. getEndpoint appends CreateFleetUser to the fleet root.
 */
package com.selledor.ecodrive.model.service.fleet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.Language;
import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.UserInfo;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class CreateFleetUserRequest extends ServiceRequest<CreateFleetUserResponse> {

    private static final long serialVersionUID = 1516878960651693499L;
    @JsonProperty("applicationid")
    private String applicationID;

    /**
     * Sent under the key rqFleetUrl, the same key AuthenticateFleetUserRequest uses for its fleet
     * URL.
     */
    @JsonProperty("rqFleetUrl")
    private String rgFleetUrl;

    @JsonProperty("fleetcode")
    private String fleetcode;

    @JsonProperty("emailAddress")
    private String emailAddress;

    /**
     * info, language and marketCode are project model types, so the keys inside them come from
     * those types, not from this class.
     */
    @JsonProperty("info")
    private UserInfo info;

    @JsonProperty("language")
    private Language language;

    @JsonProperty("marketCode")
    private MarketCode marketCode;

    @JsonProperty("password")
    private String password;

    /**
     * Passes CreateFleetUserResponse.class to ServiceRequest, matching the generic argument so
     * that both name the same reply type.
     */
    public CreateFleetUserRequest(){
        super(CreateFleetUserResponse.class);
    }

    public String getApplicationID() {
        return applicationID;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_FLEET + "CreateFleetUser";
    }

    public String getFleetcode() {
        return fleetcode;
    }

    public UserInfo getInfo() {
        return info;
    }

    public Language getLanguage() {
        return language;
    }

    public MarketCode getMarketCode() {
        return marketCode;
    }

    public String getPassword() {
        return password;
    }

    public String getRgFleetUrl() {
        return rgFleetUrl;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFleetcode(String fleetcode) {
        this.fleetcode = fleetcode;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setMarketCode(MarketCode marketCode) {
        this.marketCode = marketCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRgFleetUrl(String rgFleetUrl) {
        this.rgFleetUrl = rgFleetUrl;
    }

}
