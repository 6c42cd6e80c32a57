/*
 * Jackson binding of a form sync reply: a status string and the nested form_resp payload, ignoring
 * unknown keys.
 */
package com.cysavex.Utilities.apiparser.parser.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncFormResponse {

    @JsonProperty(value = "status")
    public String status;

    @JsonProperty("form_resp")
    public FormResp formResp;

}
