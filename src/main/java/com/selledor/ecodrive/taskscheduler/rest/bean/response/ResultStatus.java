/*
 * Serializable result of an operation: a numeric status and, when set, an error code and an error
 * description.
 */
package com.selledor.ecodrive.taskscheduler.rest.bean.response;

import java.io.Serializable;

public class ResultStatus implements Serializable {
	private static final long serialVersionUID = -4348054705699231158L;
	
  /**
   * Boxed Integer, so a status that was never set reads back as null rather than 0; the error
   * fields are null in the same way.
   */
  private Integer status;
  private String errorCode;
  private String errorDescription;

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  public Integer getStatus() {
    return status;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public void setErrorDescription(String errorDescription) {
    this.errorDescription = errorDescription;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

}
