package com.zalvitra.spring.app;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Runs requests through the whole Spring context against the PostgreSQL database of the settings.
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class ApiTests {

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected ObjectMapper mapper;

    /** Sends the request with a JSON body written with ' for ", expects 200 and returns the JSON answer. */
    protected JsonNode send(MockHttpServletRequestBuilder request, String json) throws Exception {
        return mapper.readTree(mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"')))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
    }

    protected JsonNode read(String path) throws Exception {
        return mapper.readTree(mvc.perform(get(path)).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString());
    }

}
