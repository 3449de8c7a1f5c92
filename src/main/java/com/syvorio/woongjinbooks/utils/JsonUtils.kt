/*
 * Parses a JSON string into a HashMap with Jackson; the top-level value must be a JSON object.
 */
package com.syvorio.woongjinbooks.utils

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException

class JsonUtils {

    companion object {

        fun jsonToMap(json: String): HashMap<String, Any> {

            val mapper = ObjectMapper()

            try {

                return mapper.readValue(json, object : TypeReference<HashMap<String, Any>>() { })

            } catch (e: IOException) {
                // Any IOException, including malformed JSON, is rethrown without its original
                // cause.
                throw IllegalStateException("Json Parsing Error!!")
            }

        }

    }

}
