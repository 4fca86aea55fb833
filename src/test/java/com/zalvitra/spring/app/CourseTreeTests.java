/*
 * Tests the course tree endpoints end to end. Each test builds its own course, meta row, lesson,
 * slide and column through POST, then reads, copies, lists, updates or deletes them and checks the
 * JSON or the text answers. The ids returned by tree() are passed from request to request, so the
 * checks look at rows the test made itself. The per-test uid keeps the per-user course listing
 * from counting rows made by other tests or earlier runs.
 */
package com.zalvitra.spring.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class CourseTreeTests extends ApiTests {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own nanoTime value,
     * and the user course listing in childListsArePagedByTheirParent counts on that.
     */
    private final long uid = System.nanoTime();

    /**
     * Posts the JSON and returns the named id field of the created row, for example "cid" for a
     * course.
     */
    private long add(String path, String json, String id) throws Exception {
        return send(post(path), json).get(id).asLong();
    }

    /** A course with one meta row, one lesson, one slide and one column; returns their ids. */
    private long[] tree() throws Exception {
        // Weight 2 is the value the copy test expects the copied course to raise to 3, and uid
        // places the course in this test's own user listing.
        long cid = add("/v1/courses", "{'uid':" + uid + ",'title':'T','weight':2,'status':1}", "cid");
        // The copy and meta tests look this color row up by its key.
        add("/v1/coursesmeta", "{'cid':" + cid + ",'rkey':'color','rvalue':'red'}", "cmid");
        long lid = add("/v1/lessons", "{'cid':" + cid + ",'uid':" + uid + ",'title':'L','weight':0}", "lid");
        long sid = add("/v1/slides", "{'lid':" + lid + ",'uid':" + uid + ",'title':'S','weight':0}", "sid");
        long clid = add("/v1/columns", "{'sid':" + sid + ",'uid':" + uid + ",'grid':'12','features':'f'}", "clid");
        // The ids come back in tree order, so t[0] is cid, t[1] lid, t[2] sid and t[3] clid, and
        // the looping tests index them by that order.
        return new long[] { cid, lid, sid, clid };
    }

    /**
     * Picks the request builder by method name and sends "{}" with PUT so the update endpoints get
     * a JSON body. Any other name falls back to POST. Both the status and the exact body are
     * checked, and an empty text means the body must be empty.
     */
    private void expect(int status, String method, String path, String text) throws Exception {
        mvc.perform(method.equals("GET") ? get(path) : method.equals("DELETE") ? delete(path)
                : method.equals("PUT") ? put(path).contentType(MediaType.APPLICATION_JSON).content("{}") : post(path))
                .andExpect(status().is(status)).andExpect(content().string(text));
    }

    @Test
    void createdCourseIsReadBack() throws Exception {
        // The JSON has no created or changed field, so this answer shows the server sets both, and
        // to the same value when a course is created.
        JsonNode course = send(post("/v1/courses"), "{'uid':1,'title':'Intro course','weight':0,'status':1}");
        assertTrue(course.get("created").asLong() > 0);
        assertEquals(course.get("created"), course.get("changed"));

        JsonNode read = read("/v1/courses/" + course.get("cid").asLong());
        assertEquals("Intro course", read.get("title").asText());
        assertEquals(1, read.get("status").asInt());
    }

    @Test
    void addNeedsTheParentAndSetsStatusAndType() throws Exception {
        // An empty body lacks the parent id, so each add answers 422 with a reason naming the
        // missing parent.
        mvc.perform(post("/v1/lessons").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isUnprocessableEntity()).andExpect(status().reason("Invalid input Course ID is missing"));
        mvc.perform(post("/v1/slides").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isUnprocessableEntity()).andExpect(status().reason("Invalid input Lesson ID is missing"));
        mvc.perform(post("/v1/columns").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isUnprocessableEntity()).andExpect(status().reason("Invalid input Slide ID is missing"));

        long[] t = tree();
        JsonNode lesson = read("/v1/lessons/" + t[1]);
        // The lesson was posted without status or type, so 1 and "basic" are defaults filled in on
        // add.
        assertEquals(1, lesson.get("status").asInt());
        assertEquals("basic", lesson.get("type").asText());
        // The add replaces the given status 0 with 1, but keeps the given type.
        JsonNode column = send(post("/v1/columns"), "{'sid':" + t[2] + ",'status':0,'type':'quiz'}");
        assertEquals(1, column.get("status").asInt());
        assertEquals("quiz", column.get("type").asText());
    }

    @Test
    void readsShowTheTreeBelow() throws Exception {
        long[] t = tree();
        // A course read nests lessons, slides and columns, so one GET reaches the column three
        // levels down.
        JsonNode lesson = read("/v1/courses/" + t[0]).get("lessons").get(0);
        assertEquals(t[1], lesson.get("lid").asLong());
        assertEquals(t[2], lesson.get("slides").get(0).get("sid").asLong());
        assertEquals(t[3], lesson.get("slides").get(0).get("columns").get(0).get("clid").asLong());
        assertEquals(t[2], read("/v1/lessons/" + t[1]).get("slides").get(0).get("sid").asLong());
        assertEquals(t[3], read("/v1/slides/" + t[2]).get("columns").get(0).get("clid").asLong());
        assertEquals("12", read("/v1/columns/" + t[3]).get("grid").asText());
        // For id -1, each of the five reads answers 404 with an empty body.
        for (String path : new String[] { "courses", "lessons", "slides", "columns", "coursesmeta" }) {
            expect(404, "GET", "/v1/" + path + "/-1", "");
        }
    }

    @Test
    void courseIsCopiedWithEverythingBelow() throws Exception {
        long[] t = tree();
        // The empty string is sent as the JSON body, and the answer is the new course row.
        JsonNode copy = send(post("/v1/copy/courses/" + t[0]), "");
        long cid = copy.get("cid").asLong();
        assertNotEquals(t[0], cid);
        // The source has weight 2 and the copy comes back with 3, while the source keeps 2, as the
        // checks further down show.
        assertEquals(3, copy.get("weight").asInt());
        // The meta row is copied along with the course and can be found under the new cid.
        assertEquals("red", read("/v1/course/" + cid + "/coursemeta/rkey/color").get(0).get("rvalue").asText());

        JsonNode lesson = read("/v1/courses/" + cid).get("lessons").get(0);
        assertEquals(cid, lesson.get("cid").asLong());
        JsonNode slide = lesson.get("slides").get(0);
        // A new sid shows the slide was copied rather than moved, and the lid and sid checks show
        // each copied child points at its copied parent.
        assertNotEquals(t[2], slide.get("sid").asLong());
        assertEquals(lesson.get("lid"), slide.get("lid"));
        assertEquals(slide.get("sid"), slide.get("columns").get(0).get("sid"));

        // The source keeps its weight and its single original lesson, so the copy adds nothing
        // under it.
        JsonNode source = read("/v1/courses/" + t[0]);
        assertEquals(2, source.get("weight").asInt());
        assertEquals(t[1], source.get("lessons").get(0).get("lid").asLong());
        assertEquals(1, source.get("lessons").size());
        // Copying a course with an unknown id answers 404 with an empty body.
        expect(404, "POST", "/v1/copy/courses/-1", "");
    }

    @Test
    void lessonSlideAndColumnAreCopiedWithEverythingBelow() throws Exception {
        long[] t = tree();
        // A copied lesson stays in the same course t[0] and comes back with its copied slides and
        // columns nested inside.
        JsonNode lesson = send(post("/v1/copy/lessons/" + t[1]), "");
        assertEquals(t[0], lesson.get("cid").asLong());
        JsonNode slide = lesson.get("slides").get(0);
        assertEquals(lesson.get("lid"), slide.get("lid"));
        assertEquals(slide.get("sid"), slide.get("columns").get(0).get("sid"));

        slide = send(post("/v1/copy/slides/" + t[2]), "");
        assertEquals(t[1], slide.get("lid").asLong());
        // The copied slide gets weight 1 where the source slide has 0, and it stays under lesson
        // t[1].
        assertEquals(1, slide.get("weight").asInt());
        assertEquals(slide.get("sid"), slide.get("columns").get(0).get("sid"));

        JsonNode column = send(post("/v1/copy/columns/" + t[3]), "");
        assertNotEquals(t[3], column.get("clid").asLong());
        assertEquals(t[2], column.get("sid").asLong());
        // The course now has two lessons, the original and the lesson copy; the slide and column
        // copies add no lessons.
        assertEquals(2, read("/v1/courses/" + t[0]).get("lessons").size());
        for (String path : new String[] { "lessons", "slides", "columns" }) {
            expect(404, "POST", "/v1/copy/" + path + "/-1", "");
        }
    }

    @Test
    void listAllHoldsEveryRow() throws Exception {
        long[] t = tree();
        // Each pair names a list endpoint and its id field, and position i lines up with t[i].
        String[][] lists = { { "courses", "cid" }, { "lessons", "lid" }, { "slides", "sid" }, { "columns", "clid" } };
        for (int i = 0; i < lists.length; i++) {
            long id = t[i];
            JsonNode all = read("/v1/" + lists[i][0]);
            String key = lists[i][1];
            // findValues collects the key at any depth, nested rows included, so the check proves
            // only that the id is present, not where it sits.
            assertTrue(all.findValues(key).stream().anyMatch(v -> v.asLong() == id), lists[i][0]);
        }
        assertTrue(read("/v1/coursesmeta").findValues("cid").stream().anyMatch(v -> v.asLong() == t[0]));
    }

    @Test
    void childListsArePagedByTheirParent() throws Exception {
        // Two trees plus course "A" give this user three courses. With sortBy=title and
        // pageSize=2, page 0 holds "A" and one "T", and page 1 holds the remaining "T".
        long[] t = tree();
        long[] other = tree();
        add("/v1/courses", "{'uid':" + uid + ",'title':'A'}", "cid");
        JsonNode courses = read("/v1/user/" + uid + "/courses?pageSize=2&sortBy=title");
        assertEquals("A", courses.get(0).get("title").asText());
        assertEquals(2, courses.size());
        assertEquals(1, read("/v1/user/" + uid + "/courses?pageNo=1&pageSize=2&sortBy=title").size());
        // Without paging parameters only one row comes back, and below, pageNo=1 returns the
        // second lesson, so the default page size is 1 and pages count from 0.
        assertEquals(1, read("/v1/user/" + uid + "/courses").size());

        // Course t[0] now has lessons "L" and "A", and a title sort puts "A" first.
        add("/v1/lessons", "{'cid':" + t[0] + ",'title':'A'}", "lid");
        JsonNode lessons = read("/v1/course/" + t[0] + "/lessons?pageSize=5&sortBy=title");
        assertEquals(2, lessons.size());
        assertEquals("A", lessons.get(0).get("title").asText());
        assertEquals(1, read("/v1/course/" + t[0] + "/lessons?pageNo=1").size());
        // The lesson and slide of the second tree each hold one child, so these lists show that
        // listing by parent leaves out the first tree's rows.
        assertEquals(other[2], read("/v1/lessons/" + other[1] + "/slides?pageSize=5").get(0).get("sid").asLong());
        assertEquals(1, read("/v1/lessons/" + other[1] + "/slides?pageSize=5").size());
        assertEquals(other[3], read("/v1/slides/" + other[2] + "/columns?pageSize=5").get(0).get("clid").asLong());
        assertEquals(1, read("/v1/slides/" + other[2] + "/columns?pageSize=5").size());
        // With a second column, the unparameterised column list returns both rows, unlike the
        // course and lesson lists above, which return one.
        add("/v1/columns", "{'sid':" + t[2] + "}", "clid");
        assertEquals(2, read("/v1/slides/" + t[2] + "/columns").size());
    }

    @Test
    void updateChangesOnlyTheFieldsGiven() throws Exception {
        long[] t = tree();
        // Only title is sent. The reads that follow show weight and uid kept, so absent fields
        // leave the stored values alone.
        mvc.perform(put("/v1/courses/" + t[0]).contentType(MediaType.APPLICATION_JSON).content("{\"title\":\"New\"}"))
                .andExpect(content().string("Course updated"));
        JsonNode course = read("/v1/courses/" + t[0]);
        assertEquals("New", course.get("title").asText());
        assertEquals(2, course.get("weight").asInt());
        assertEquals(uid, course.get("uid").asLong());

        // tree() does not return the meta row's cmid, so it is found by its key.
        long cmid = read("/v1/course/" + t[0] + "/coursemeta/rkey/color").get(0).get("cmid").asLong();
        mvc.perform(put("/v1/coursesmeta/" + cmid).contentType(MediaType.APPLICATION_JSON).content("{\"rvalue\":\"blue\"}"))
                .andExpect(content().string("Course Meta updated"));
        assertEquals("blue", read("/v1/coursesmeta/" + cmid).get("rvalue").asText());
        assertEquals("color", read("/v1/coursesmeta/" + cmid).get("rkey").asText());

        // Each path is paired with the word its answer uses, and t[i + 1] skips the course id at
        // t[0].
        String[][] children = { { "lessons", "Lesson" }, { "slides", "Slide" }, { "columns", "Column" } };
        for (int i = 0; i < children.length; i++) {
            String path = "/v1/" + children[i][0] + "/" + t[i + 1];
            mvc.perform(put(path).contentType(MediaType.APPLICATION_JSON).content("{\"type\":\"quiz\"}"))
                    .andExpect(content().string(children[i][1] + " updated"));
            assertEquals("quiz", read(path).get("type").asText());
            assertEquals(uid, read(path).get("uid").asLong());
            // Updating an unknown id answers 404 with a body that names the kind and the id.
            expect(404, "PUT", "/v1/" + children[i][0] + "/-1", children[i][1] + " -1 does not exist");
        }
        expect(404, "PUT", "/v1/courses/-1", "Course -1 does not exist");
        expect(404, "PUT", "/v1/coursesmeta/-1", "Course Meta -1 does not exist");
    }

    @Test
    void deleteTakesTheChildrenWithIt() throws Exception {
        long[] t = tree();
        // Deleting the course removes its lesson, slide and column, and each of them now reads as
        // 404.
        expect(200, "DELETE", "/v1/courses/" + t[0], "Course " + t[0] + " deleted");
        expect(404, "GET", "/v1/lessons/" + t[1], "");
        expect(404, "GET", "/v1/slides/" + t[2], "");
        expect(404, "GET", "/v1/columns/" + t[3], "");

        // A fresh tree is built each time, because the one before it was deleted.
        t = tree();
        expect(200, "DELETE", "/v1/lessons/" + t[1], "Lesson " + t[1] + " deleted");
        expect(404, "GET", "/v1/columns/" + t[3], "");
        // The course survives the deletion of its lesson and now has an empty lessons list.
        assertEquals(0, read("/v1/courses/" + t[0]).get("lessons").size());

        t = tree();
        expect(200, "DELETE", "/v1/slides/" + t[2], "Slide " + t[2] + " deleted");
        expect(404, "GET", "/v1/columns/" + t[3], "");
        // A separate tree supplies a column to delete directly.
        long clid = tree()[3];
        expect(200, "DELETE", "/v1/columns/" + clid, "Slide " + clid + " deleted");

        // t still holds the third tree, whose course and meta row the slide deletion left in
        // place.
        long cmid = read("/v1/course/" + t[0] + "/coursemeta/rkey/color").get(0).get("cmid").asLong();
        expect(200, "DELETE", "/v1/coursesmeta/" + cmid, "Course Meta" + cmid + " deleted");
        // Once the only color row is deleted, the key lookup answers 404.
        expect(404, "GET", "/v1/course/" + t[0] + "/coursemeta/rkey/color", "");
        // Deleting an unknown id of any kind answers 404 with an empty body.
        for (String path : new String[] { "courses", "lessons", "slides", "columns", "coursesmeta" }) {
            expect(404, "DELETE", "/v1/" + path + "/-1", "");
        }
    }

    @Test
    void metaRowsOfOneKeyAreReadTogether() throws Exception {
        // tree() already adds a color row, so after one more color row and a size row the color
        // lookup returns exactly 2.
        long cid = tree()[0];
        add("/v1/coursesmeta", "{'cid':" + cid + ",'rkey':'color','rvalue':'green'}", "cmid");
        add("/v1/coursesmeta", "{'cid':" + cid + ",'rkey':'size','rvalue':'big'}", "cmid");
        JsonNode colors = read("/v1/course/" + cid + "/coursemeta/rkey/color");
        assertEquals(2, colors.size());
        // Each returned meta row reads back by its cmid with the same cid.
        assertEquals(cid, read("/v1/coursesmeta/" + colors.get(1).get("cmid").asLong()).get("cid").asLong());
        // An unused key answers 404, not an empty list.
        expect(404, "GET", "/v1/course/" + cid + "/coursemeta/rkey/none", "");
    }

}
