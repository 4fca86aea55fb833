/*
 * Checks that generating a course returns a zip download holding the manifest, the index page and
 * the course's logo. The test uploads logo bytes for user 1 and creates a course whose logo URL
 * points at that upload. It then starts the asynchronous generate request and dispatches it to
 * collect the zip bytes. Those bytes are unpacked into a map from entry name to content for the
 * assertions. A second course with an outside logo URL is checked only for the start of
 * generation.
 */
package com.zalvitra.spring.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;

class ScormPackageTests extends ApiTests {

    @Test
    void packageHoldsTheTemplateAndTheCourseLogo() throws Exception {
        // The nanoTime suffix gives each run a fresh file name, so an upload left over from an
        // earlier run cannot make the logo assertion pass.
        String name = "logo" + System.nanoTime() + ".png";
        byte[] logo = { (byte) 0x89, 'P', 'N', 'G' };
        upload(1, name, logo);
        long cid = send(post("/v1/courses"),
                "{'uid':1,'title':'Safety Basics','logo':'http://localhost:8080/downloadFile/1/" + name + "'}")
                .get("cid").asLong();

        MvcResult started = mvc.perform(get("/v1/generate/courses/" + cid)).andExpect(request().asyncStarted())
                .andReturn();
        // The download name comes from the title, with the space in "Safety Basics" turned into an
        // underscore, giving Safety_Basics.zip.
        byte[] zip = mvc.perform(asyncDispatch(started))
                .andExpect(header().string("Content-Disposition", "attachment; filename=Safety_Basics.zip"))
                .andReturn().getResponse().getContentAsByteArray();

        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // readAllBytes reads only to the end of the current entry, so each entry's content is
            // taken before getNextEntry moves on.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        assertTrue(entries.containsKey("imsmanifest.xml"), entries.keySet().toString());
        assertTrue(entries.containsKey("index.html"));
        // The uploaded logo must appear under local/assets/ with its original name and exactly the
        // same bytes.
        assertArrayEquals(logo, entries.get("local/assets/" + name));

        long webLogo = send(post("/v1/courses"), "{'uid':1,'title':'Web','logo':'https://example.org/a.png'}")
                .get("cid").asLong();
        // This only asserts that async processing begins; the result is never dispatched, so the
        // package for a remote logo is not inspected.
        mvc.perform(get("/v1/generate/courses/" + webLogo)).andExpect(request().asyncStarted());
    }

}
