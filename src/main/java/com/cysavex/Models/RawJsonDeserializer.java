/*
 * A Jackson deserializer that returns a nested JSON value as a string.
 */
package com.cysavex.Models;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Keeps a nested JSON value as its raw JSON text.
 */
public class RawJsonDeserializer extends JsonDeserializer<String> {
    @Override
    public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Requires the parser's codec to be an ObjectMapper. The whole value is read as a tree and
        // written back compactly, so an object comes back as its JSON text and a plain string
        // comes back with its quotes.
        ObjectMapper mapper = (ObjectMapper) p.getCodec();
        JsonNode node = mapper.readTree(p);
        return mapper.writeValueAsString(node);
    }
}
