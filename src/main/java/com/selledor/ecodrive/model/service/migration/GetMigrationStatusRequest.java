/*
 * Asks the migration service for the migration status; the caller sets the auth token, and the
 * reply is typed as GetMigrationStatusResponse.
 */
package com.selledor.ecodrive.model.service.migration;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class GetMigrationStatusRequest extends ServiceRequest<GetMigrationStatusResponse> {
    
	private String authToken;

    public GetMigrationStatusRequest() {
        super(GetMigrationStatusResponse.class);
    }
    public String getAuthToken() {
        return this.authToken;
    }

    /**
     * Appends getMigrationStatus to the migration base path, with no separator added here.
     */
    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_MIGRATION + "getMigrationStatus";
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
