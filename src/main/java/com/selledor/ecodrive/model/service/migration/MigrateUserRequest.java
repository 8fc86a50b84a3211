/*
 * Describes the migrateUser call to the migration service. The caller sets the application ID,
 * community tag, market code and user tag, and the reply is typed as MigrateUserResponse, which
 * carries an auth token.
 */
package com.selledor.ecodrive.model.service.migration;

import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class MigrateUserRequest extends ServiceRequest<MigrateUserResponse> {
   
	private String applicationID;
    private String communityTag;
    /**
     * Stored as the MarketCode object itself; no market or region string is extracted here.
     */
    private MarketCode marketCode;
    private String userTag;

    public MigrateUserRequest() {
        super(MigrateUserResponse.class);
    }

    public String getApplicationID() {
        return this.applicationID;
    }

    public String getCommunityTag() {
        return this.communityTag;
    }

    /**
     * Result is the migration base path followed directly by migrateUser.
     */
    @Override
    public String getEndpoint() {
        return NetworkService.ENDPOINT_MIGRATION + "migrateUser";
    }

    public MarketCode getMarketCode() {
        return this.marketCode;
    }

    public String getUserTag() {
        return this.userTag;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public void setCommunityTag(String communityTag) {
        this.communityTag = communityTag;
    }

    public void setMarketCode(MarketCode marketCode) {
        this.marketCode = marketCode;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }
}
