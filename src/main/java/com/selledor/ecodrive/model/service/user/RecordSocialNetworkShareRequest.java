/*
 * Records a share on a social network through the END_POINT_SOCIAL_SERVICE base, a different
 * constant from the END_POINT_SOCIAL used for badges. It sends an auth token with two ints,
 * numInfoShared and socialNetworkType, both 0 until set, and expects a Void response.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class RecordSocialNetworkShareRequest extends ServiceRequest<Void> {
	private String authToken;
	private int numInfoShared;
	private int socialNetworkType;

	public RecordSocialNetworkShareRequest() {
		super(Void.class);
	}

	public String getAuthToken() {
		return authToken;
	}

	@Override
	public String getEndpoint() {
		return NetworkService.END_POINT_SOCIAL_SERVICE + "RecordSocialNetworkShare";
	}

	public int getNumInfoShared() {
		return numInfoShared;
	}

	public int getSocialNetworkType() {
		return socialNetworkType;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setNumInfoShared(int numInfoShared) {
		this.numInfoShared = numInfoShared;
	}

	public void setSocialNetworkType(int socialNetworkType) {
		this.socialNetworkType = socialNetworkType;
	}
}
