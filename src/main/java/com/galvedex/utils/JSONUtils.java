/*
 * Converts objects to and from JSON strings with one shared Jackson ObjectMapper.
 */
package com.galvedex.utils;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JSONUtils {

    private static final ObjectMapper mapper = new ObjectMapper();

    public static String toJSONString(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (IOException e) {
            // Write failures become an unchecked IllegalArgumentException. fromJSONString, by
            // contrast, passes its checked exceptions to the caller.
            throw new IllegalArgumentException("Could not write JSON", e);
        }
    }

    public static <T> T fromJSONString(String json, Class<T> type) throws JsonParseException, JsonMappingException,
            IOException {
        return mapper.readValue(json, type);
    }
}
