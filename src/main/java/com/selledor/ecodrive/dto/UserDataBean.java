package com.selledor.ecodrive.dto;

import java.io.Serializable;
import java.util.List;

public class UserDataBean implements Serializable {

	/**
	 * Keep this value fixed. Changing it makes previously serialized instances fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -4612622683299963986L;
	
	private String userId;
	private String modelType;
	private String brandDescription;
	private String typeModel;
	private String series;
	/**
	 * The timestamp is held as a plain String, and no format is enforced here.
	 */
	private String myCarLastAccessTimestamp;
	/**
	 * devices is a primitive int, so an unset count reads as 0 rather than null, unlike every
	 * other field here.
	 */
	private int devices;

	/**
	 * The list is stored and returned by reference. Later changes to the list passed to
	 * setParameters, or to the one returned by getParameters, show up in this bean. Serialization
	 * fails with NotSerializableException if the list or any element is not serializable.
	 */
	private List<DeviceParameterBean> parameters;
	
	private ResultStatusBean resultStatus;
	
	
	/**
	 * @return the brandDescription
	 */
	public String getBrandDescription() {
		return brandDescription;
	}
	/**
	 * @return the devices
	 */
	public int getDevices() {
		return devices;
	}
	/**
	 * @return the modelType
	 */
	public String getModelType() {
		return modelType;
	}


	/**
	 * @return the myCarLastAccessTimestamp
	 */
	public String getMyCarLastAccessTimestamp() {
		return myCarLastAccessTimestamp;
	}


	/**
	 * @return the parameters
	 */
	public List<DeviceParameterBean> getParameters() {
		return parameters;
	}
	/**
	 * @return the resultStatus
	 */
	public ResultStatusBean getResultStatus() {
		return resultStatus;
	}
	/**
	 * @return the series
	 */
	public String getSeries() {
		return series;
	}
	/**
	 * @return the typeModel
	 */
	public String getTypeModel() {
		return typeModel;
	}
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param brandDescription the brandDescription to set
	 */
	public void setBrandDescription(String brandDescription) {
		this.brandDescription = brandDescription;
	}
	/**
	 * @param devices the devices to set
	 */
	public void setDevices(int devices) {
		this.devices = devices;
	}
	/**
	 * @param modelType the modelType to set
	 */
	public void setModelType(String modelType) {
		this.modelType = modelType;
	}
	
	/**
	 * @param myCarLastAccessTimestamp the myCarLastAccessTimestamp to set
	 */
	public void setMyCarLastAccessTimestamp(String myCarLastAccessTimestamp) {
		this.myCarLastAccessTimestamp = myCarLastAccessTimestamp;
	}	
	/**
	 * @param parameters the parameters to set
	 */
	public void setParameters(List<DeviceParameterBean> parameters) {
		this.parameters = parameters;
	}
	/**
	 * @param resultStatus the resultStatus to set
	 */
	public void setResultStatus(ResultStatusBean resultStatus) {
		this.resultStatus = resultStatus;
	}
	/**
	 * @param series the series to set
	 */
	public void setSeries(String series) {
		this.series = series;
	}
	/**
	 * @param typeModel the typeModel to set
	 */
	public void setTypeModel(String typeModel) {
		this.typeModel = typeModel;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
}
