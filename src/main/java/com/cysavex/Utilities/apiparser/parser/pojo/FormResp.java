/*
 * Jackson binding for a form sync payload that maps the keys f, widget_shortcuts and d to named
 * fields, keeping widget_shortcuts as a String produced by RawJsonDeserializer.
 */
package com.cysavex.Utilities.apiparser.parser.pojo;

import com.cysavex.Models.FormItem;
import com.cysavex.Models.RawJsonDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

public class FormResp {



    @JsonProperty("f")
    public List<FormItem> formList;

    @JsonProperty("widget_shortcuts")
    @JsonDeserialize(using=RawJsonDeserializer.class)
    public String widgetShortcuts;

    @JsonProperty("d")
    public List<Integer> deleteFormList;
}
