/*
 * Base class for the endpoint tests. Subclasses inherit a MockMvc and an ObjectMapper from the
 * booted context, plus three helpers that each perform a request, require status 200 and parse the
 * body into a Jackson tree. send posts JSON bodies, upload sends multipart, and read issues a GET.
 */
package com.zalvitra.spring.app;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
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
        // Every apostrophe becomes a double quote, so a JSON value here cannot contain an
        // apostrophe of its own. An empty string produces an empty body, which the copy tests rely
        // on.
        return mapper.readTree(mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"')))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
    }

    /** Uploads the bytes as the user's file of that name and returns the saved row. */
    protected JsonNode upload(long uid, String name, byte[] bytes) throws Exception {
        // The part must be named "file", and its content type is fixed to text/plain, which the
        // download test expects back.
        MockMultipartFile file = new MockMultipartFile("file", name, "text/plain", bytes);
        // uid is sent as a request parameter beside the file part, and alt is always "A", which
        // FilesTests checks on the returned row.
        return mapper.readTree(mvc.perform(multipart("/v1/uploadFile").file(file).param("uid", "" + uid).param("alt", "A"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
    }

    /**
     * Any status other than 200 fails the test inside this helper, so checks that expect 404 call
     * mvc directly instead.
     */
    protected JsonNode read(String path) throws Exception {
        return mapper.readTree(mvc.perform(get(path)).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString());
    }

}
