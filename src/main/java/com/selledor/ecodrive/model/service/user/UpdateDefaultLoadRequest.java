/*
 * Sends the caller's auth token, a vehicle id and an int default load to the user service's
 * updateDefaultLoad endpoint.
 */
package com.selledor.ecodrive.model.service.user;

import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.net.NetworkService;

public class UpdateDefaultLoadRequest extends ServiceRequest<Void> {
		private String authToken;
		/**
		 * A primitive int, so a load that was never set is sent as 0 rather than as null.
		 */
		private int defaultLoad;
		private String vehicleId;

		public UpdateDefaultLoadRequest() {
			super(Void.class);
		}

		public String getAuthToken() {
			return authToken;
		}

		public int getDefaultLoad() {
			return defaultLoad;
		}

		@Override
		public String getEndpoint() {
			return NetworkService.ENDPOINT_USER + "updateDefaultLoad";
		}

		public String getVehicleId() {
			return vehicleId;
		}

		public void setAuthToken(String authToken) {
			this.authToken = authToken;
		}

		public void setDefaultLoad(int defaultLoad) {
			this.defaultLoad = defaultLoad;
		}

		public void setVehicleId(String vehicleId) {
			this.vehicleId = vehicleId;
		}
}
