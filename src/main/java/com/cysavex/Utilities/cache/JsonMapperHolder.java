/*
 * Lazily creates one shared Jackson ObjectMapper and caches its TypeFactory for building the List
 * of ElementDefinition types. The mapper is configured so that an empty JSON string read as
 * DefinitionsHolder becomes an empty value instead of an error.
 */
package com.cysavex.Utilities.cache;

import com.cysavex.Utilities.cache.definitions.DefinitionsHolder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.cfg.CoercionAction;
import com.fasterxml.jackson.databind.cfg.CoercionInputShape;
import com.fasterxml.jackson.databind.type.TypeFactory;

public class JsonMapperHolder {
    static ObjectMapper mapper;
    static TypeFactory typeFactory;

    public static ObjectMapper getMapper() {
        if(mapper == null) {
            mapper = new ObjectMapper();
            mapper.coercionConfigFor(DefinitionsHolder.class).setCoercion(CoercionInputShape.EmptyString, CoercionAction.AsEmpty);
        }
        return mapper;
    }

    public static TypeFactory getTypeFactory() {
        if(typeFactory == null) {
            // Obtained through getMapper, so the coercion setting is applied before the factory is
            // first used.
            typeFactory = getMapper().getTypeFactory();
        }
        return typeFactory;
    }
}
