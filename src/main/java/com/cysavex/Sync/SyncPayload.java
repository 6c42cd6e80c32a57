/*
 * Serializable result holder with completion and retry flags, an error message, and an
 * ApiException field named formData.
 */
package com.cysavex.Sync;

import app.core.response.ApiException;

import java.io.Serializable;

public class SyncPayload implements Serializable {
    public boolean complete;
    public ApiException formData;
    public String errorMessage;
    public boolean retryable;
}
