/*
 * Tests upload, download, listing, update and deletion of file rows through the HTTP endpoints.
 * The checks cover both the JSON rows and the bytes written under uploads/. File names and the uid
 * come from nanoTime, so each test's files and per-user lists belong to it alone.
 */
package com.zalvitra.spring.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class FilesTests extends ApiTests {

    private final long uid = System.nanoTime();

    @Test
    void uploadedFileIsStoredAndDownloaded() throws Exception {
        String name = uid + ".txt";
        byte[] bytes = "some text".getBytes();
        JsonNode row = upload(uid, name, bytes);
        // MockMvc requests go to localhost, so the stored uri is the download path built from the
        // uploading uid and the file name.
        assertEquals("http://localhost/downloadFile/" + uid + "/" + name, row.get("uri").asText());
        assertEquals("A", row.get("alt").asText());
        // The bytes land under uploads/ relative to the working folder, where FileStorageService
        // writes them.
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get("uploads", name)));

        mvc.perform(get("/downloadFile/" + uid + "/" + name)).andExpect(status().isOk())
                .andExpect(content().bytes(bytes)).andExpect(content().contentType("text/plain"))
                .andExpect(header().string("Content-Disposition", "attachment; filename=\"" + name + "\""));
        // An unknown name answers 404, and so does the right name under another uid, so a download
        // must match the uid the file was uploaded with.
        mvc.perform(get("/downloadFile/1/never" + name)).andExpect(status().isNotFound());
        mvc.perform(get("/downloadFile/" + (uid + 1) + "/" + name)).andExpect(status().isNotFound());
    }

    @Test
    void filesArePagedByUserAndInAll() throws Exception {
        long first = upload(uid, uid + "a.txt", new byte[] { 1 }).get("fid").asLong();
        upload(uid, uid + "b.txt", new byte[] { 2 });
        JsonNode mine = read("/v1/user/" + uid + "/files?pageSize=5");
        assertEquals(2, mine.size());
        // With pageSize=5 both uploads come back, the earlier one first.
        assertEquals(first, mine.get(0).get("fid").asLong());
        // The list without paging parameters holds one row, because the default page size is 1.
        assertEquals(1, read("/v1/user/" + uid + "/files").size());
        mvc.perform(get("/v1/user/-1/files")).andExpect(status().isNotFound())
                .andExpect(content().string("Files by -1 does not exist"));

        JsonNode all = read("/v1/files?pageSize=2&sortBy=created");
        assertEquals(2, all.size());
        // sortBy=created orders the rows from oldest to newest.
        assertTrue(all.get(0).get("created").asLong() <= all.get(1).get("created").asLong());
        assertEquals(1, read("/v1/files").size());
        // The test expects the first row of the default listing to have a fid no higher than this
        // test's first upload.
        assertTrue(read("/v1/files").get(0).get("fid").asLong() <= first);
    }

    @Test
    void fileRowIsReadUpdatedAndDeleted() throws Exception {
        long fid = upload(uid, uid + ".txt", new byte[] { 1 }).get("fid").asLong();
        // Each PUT sends one parameter, and the read below shows the other field was kept.
        mvc.perform(put("/v1/files/" + fid).param("alt", "B")).andExpect(content().string("Files updated"));
        mvc.perform(put("/v1/files/" + fid).param("vtt", "WEBVTT")).andExpect(content().string("Files updated"));
        JsonNode row = read("/v1/files/" + fid);
        assertEquals("B", row.get("alt").asText());
        assertEquals("WEBVTT", row.get("vtt").asText());

        mvc.perform(delete("/v1/files/" + fid)).andExpect(content().string("File " + fid + " deleted"));
        mvc.perform(get("/v1/files/" + fid)).andExpect(status().isNotFound());
        // After deletion, a second delete answers 404, and so does an update, whose body names the
        // fid.
        mvc.perform(delete("/v1/files/" + fid)).andExpect(status().isNotFound());
        mvc.perform(put("/v1/files/" + fid).param("alt", "B").param("vtt", "")).andExpect(status().isNotFound())
                .andExpect(content().string("File " + fid + " does not exist"));
    }

}
