/*
 * Jackson binding for the apps_resp object: the apps payload, its status, and
 * is_more_data_present, which reads false when the key is missing; unknown keys are ignored.
 */
package com.cysavex.Utilities.apiparser.parser.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppsResp {

    public Apps apps;

    @JsonProperty("is_more_data_present")
    public boolean isMoreDataPresent;

    public String status;

    public Apps getApps() {
        return apps;
    }

    public void setApps(Apps apps) {
        this.apps = apps;
    }

}
