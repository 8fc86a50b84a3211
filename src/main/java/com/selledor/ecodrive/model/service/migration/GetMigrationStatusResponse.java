/*
 * Holds the migration status as an UploadState value; Jackson maps the GetMigrationStatusResult
 * key of the reply onto the setter, and callers read it through getStatus.
 */
package com.selledor.ecodrive.model.service.migration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selledor.ecodrive.model.UploadState;

import java.io.Serializable;

public class GetMigrationStatusResponse implements Serializable {
	private static final long serialVersionUID = -4566144380232759247L;
	private UploadState status;

    public UploadState getStatus() {
        return this.status;
    }

    @JsonProperty("GetMigrationStatusResult")
    public void setStatus(UploadState uploadState) {
        this.status = uploadState;
    }
}
