package com.zalvitra.spring.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class CourseTreeTests extends ApiTests {

    @Test
    void createdCourseIsReadBack() throws Exception {
        JsonNode course = send(post("/v1/courses"), "{\"uid\":1,\"title\":\"Intro course\",\"weight\":0,\"status\":1}");
        assertTrue(course.get("created").asLong() > 0);
        assertEquals(course.get("created"), course.get("changed"));

        JsonNode read = read("/v1/courses/" + course.get("cid").asLong());
        assertEquals("Intro course", read.get("title").asText());
        assertEquals(1, read.get("status").asInt());
    }

}
