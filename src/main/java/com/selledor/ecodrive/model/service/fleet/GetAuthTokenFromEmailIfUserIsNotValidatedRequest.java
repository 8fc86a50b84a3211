/*
 * Holds the fields for a fleet call that returns an auth token for an email address and a
 * verification code. The caller sets all three values, and getEndpoint appends
 * GetAuthTokenFromEmailIfUserIsNotValidated to the fleet root. Each getter and setter pair shares
 * one @JsonProperty key, so the key is the same in both directions.
 */
package com.selledor.ecodrive.model.service.fleet;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetAuthTokenFromEmailIfUserIsNotValidatedRequest extends ServiceRequest<GetAuthTokenFromEmailIfUserIsNotValidatedResponse> {

    private static final long serialVersionUID = 4930061233170022758L;
    private String applicationID;
    private String emailAddress;
    private String verificationCode;

    public GetAuthTokenFromEmailIfUserIsNotValidatedRequest() {
        super(GetAuthTokenFromEmailIfUserIsNotValidatedResponse.class);
    }

    @JsonProperty("applicationid")
    public String getApplicationID() {
        return applicationID;
    }

    @JsonProperty("emailAddress")
    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_FLEET + "GetAuthTokenFromEmailIfUserIsNotValidated";
    }

    /**
     * Jackson writes the key exactly as given. The capital V here, unlike the lower-case
     * applicationid and emailAddress, is sent as written.
     */
    @JsonProperty("VerificationCode")
    public String getVerificationCode() {
        return verificationCode;
    }

    @JsonProperty("applicationid")
    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    @JsonProperty("emailAddress")
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    @JsonProperty("VerificationCode")
    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

}
