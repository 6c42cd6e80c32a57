/*
 * Maps one element definition from JSON onto public fields through Jackson, ignoring any keys it
 * does not declare. The choices and markup values go through RawJsonDeserializer into String
 * fields. Header mode and searchable start with defaults that stay in place when their keys are
 * absent.
 */
package com.cysavex.Utilities.cache.definitions;

import com.cysavex.Models.RawJsonDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import app.form.widget.WidgetGroup;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ElementDefinition {

    @JsonProperty("type")
    public String type;


    @JsonProperty("sub_type")
    public String subType;

    @JsonProperty("identifier")
    public String identifier;

    @JsonProperty("conditions_js")
    public String conditionsJs;

    @JsonProperty("validity_conditions_js")
    public String validityConditionsJs;

    @JsonProperty("computation")
    public String computation;

    @JsonProperty("choices")
    @JsonDeserialize(using = RawJsonDeserializer.class)
    public String choices;

    @JsonProperty("markup")
    @JsonDeserialize(using = RawJsonDeserializer.class)
    public String markup;

    @JsonProperty("content_url")
    public String contentUrl;

    /**
     * Keeps WidgetGroup.expandKey when the JSON has no header_mode key; an explicit JSON null
     * would replace it with null.
     */
    @JsonProperty("header_mode")
    public String headerMode = WidgetGroup.expandKey;

    /**
     * Defaults to 2 when searchable is missing from the JSON.
     */
    @JsonProperty("searchable")
    public Integer searchable = 2;





}
