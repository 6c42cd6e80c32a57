/*
 * Top-level Jackson binding of an API response: status and error fields plus the nested apps_resp;
 * unknown keys are ignored.
 */
package com.cysavex.Utilities.apiparser.parser.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Root {

    /**
     * The initializer, not defaultValue, keeps status empty when the key is absent.
     */
    @JsonProperty(value = "status",defaultValue = "")
    public String status="";

    @JsonProperty("reason")
    public String reason;

    @JsonProperty("status_code")
    public String statusCode;

    @JsonProperty("error_code")
    public String errorCode;

    public AppsResp apps_resp;

    public AppsResp getApps_resp() {
        return apps_resp;
    }

    public void setApps_resp(AppsResp apps_resp) {
        this.apps_resp = apps_resp;
    }
}
