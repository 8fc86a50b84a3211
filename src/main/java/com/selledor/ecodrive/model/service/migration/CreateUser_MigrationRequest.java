/*
 * Describes a create-user call to the migration service. Callers fill the token, email, password,
 * profile info and language through setters, and the shared ServiceRequest base types the reply as
 * CreateUser_MigrationResponse. The endpoint is the migration base path with createUser appended.
 * Fields left unset stay null.
 */
package com.selledor.ecodrive.model.service.migration;

import com.selledor.ecodrive.model.Language;
import com.selledor.ecodrive.model.UserInfo;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class CreateUser_MigrationRequest extends ServiceRequest<CreateUser_MigrationResponse> {
   private String authToken;
    private String emailAddress;
    private UserInfo info;
    private Language language;
    private String password;

    /**
     * Passes the response class so the base type parameter and the runtime class agree.
     */
    public CreateUser_MigrationRequest() {
        super(CreateUser_MigrationResponse.class);
    }
    public String getAuthToken() {
        return this.authToken;
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    /**
     * Result is NetworkService.ENDPOINT_MIGRATION followed directly by createUser, with no
     * separator added here.
     */
    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_MIGRATION + "createUser";
    }

    public UserInfo getInfo() {
        return this.info;
    }

    public Language getLanguage() {
        return this.language;
    }

    public String getPassword() {
        return this.password;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setInfo(UserInfo userInfo) {
        this.info = userInfo;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
