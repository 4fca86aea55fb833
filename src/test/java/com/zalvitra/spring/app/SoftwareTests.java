/*
 * Runs one software record through its whole REST lifecycle: create, partial update, read, delete,
 * and the not-found replies afterwards. Creating with only a version fills in a default title and
 * company. Each later step works on the same soid and depends on the earlier steps having
 * succeeded.
 */
package com.zalvitra.spring.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class SoftwareTests extends ApiTests {

    @Test
    void softwareGetsDefaultsAndChangesOnlyTheFieldsGiven() throws Exception {
        JsonNode software = send(post("/v1/software"), "{'version':'2.0'}");
        assertEquals("Scorm Generator", software.get("title").asText());
        assertEquals("Examplesoft", software.get("company").asText());
        assertEquals("2.0", software.get("version").asText());

        long soid = software.get("soid").asLong();
        // Only company is sent, so the version still reading "2.0" afterwards shows that fields
        // left out of the body keep their stored values.
        mvc.perform(put("/v1/software/" + soid).contentType(MediaType.APPLICATION_JSON).content("{\"company\":\"Acme\"}"))
                .andExpect(content().string("Software updated"));
        software = read("/v1/software/" + soid);
        assertEquals("Acme", software.get("company").asText());
        assertEquals("2.0", software.get("version").asText());

        mvc.perform(delete("/v1/software/" + soid)).andExpect(content().string("Software " + soid + " deleted"));
        mvc.perform(get("/v1/software/" + soid)).andExpect(status().isNotFound());
        // A second delete of the same id answers 404 rather than repeating the success message.
        mvc.perform(delete("/v1/software/" + soid)).andExpect(status().isNotFound());
        // An empty body still gets the not-found reply and message, so existence is checked no
        // matter what fields are sent.
        mvc.perform(put("/v1/software/" + soid).contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isNotFound()).andExpect(content().string("Software " + soid + " does not exist"));
    }

}
