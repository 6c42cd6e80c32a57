/*
 * Jackson binding for the apps object of a sync response. Unknown keys are skipped, and each
 * public field is filled from the JSON key of the same name. user_organization_details goes
 * through RawJsonDeserializer into a String that stays empty when the key is absent.
 */
package com.cysavex.Utilities.apiparser.parser.pojo;

import com.cysavex.Models.AppInfo;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormShortcut;
import com.cysavex.Models.RawJsonDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Apps {
    // Field names are the JSON keys of the response
    public List<AppInfo> a;
    public List<Integer> d;
    public List<FormItem> f;
    public List<FormShortcut> form_shortcuts;
    public List<AppInfo> t;
    public List<AppInfo> u;

    @JsonProperty("user_organization_details")
    @JsonDeserialize(using = RawJsonDeserializer.class)
    public String user_organization_details="";
}
