/*
 * Exposes create, read, update and delete endpoints under /v1 for course meta rows, backed by
 * CoursesMetaRepository. Each row attaches a key (rkey) and a value (rvalue) to a course through
 * cid. Update applies only the key and value the body supplies. Lookup by course and key returns
 * the whole matching collection, so one key may appear on several rows of the same course.
 */
package com.zalvitra.spring.app.controller;

import com.zalvitra.spring.app.model.Courses_Meta;
import com.zalvitra.spring.app.repository.CoursesMetaRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Browsers may call these endpoints cross-origin from the one origin configured here.
 */
@CrossOrigin(origins = "http://localhost:3000")
@RestController
@RequestMapping("/v1")
public class CourseMetaController {

    @Autowired
    private CoursesMetaRepository coursesMetaRepository;


    /**
     * The row is saved as sent, with no check that its cid names an existing course, and the
     * request object itself is returned.
     */
    @PostMapping("/coursesmeta")
    public ResponseEntity < Courses_Meta > addCoursesMeta(@RequestBody Courses_Meta courses_meta) {
    	
        coursesMetaRepository.save(courses_meta);
        return new ResponseEntity <> (courses_meta, new HttpHeaders(), HttpStatus.OK);
    }

    /**
     * Unfiltered: returns the meta rows of every course.
     */
    @GetMapping("/coursesmeta")
    public List < Courses_Meta > getAllCoursesMeta() {
        return coursesMetaRepository
            .findAll();
    }

    /**
     * Only rkey and rvalue can change, each only when non-null; the owning cid stays as stored.
     */
    @PutMapping("/coursesmeta/{cmid}")
    public ResponseEntity < ? > updateCourseMeta(@RequestBody Courses_Meta obj, @PathVariable(value = "cmid") final Long cmid) {
        if (!coursesMetaRepository.findById(cmid).isPresent())
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Course Meta " + cmid + " does not exist");

        Courses_Meta course_meta = coursesMetaRepository.findById(cmid).get();

        if (obj.getRkey() != null) {
        	course_meta.setRkey(obj.getRkey());
        }
        
        if (obj.getRvalue() != null) {
        	course_meta.setRvalue(obj.getRvalue());
        }
        coursesMetaRepository
            .save(course_meta);
        return ResponseEntity.ok("Course Meta updated");
    }

    /**
     * Deletes the row by id; 404 when it does not exist.
     */
    @DeleteMapping("/coursesmeta/{cmid}")
    public ResponseEntity < ? > deleteCourseMeta(@PathVariable final Long cmid) {
        if (!coursesMetaRepository.findById(cmid).isPresent())
            return new ResponseEntity < > (HttpStatus.NOT_FOUND);
        coursesMetaRepository
            .deleteById(cmid);
        return ResponseEntity.ok("Course Meta" + cmid + " deleted");
    }

    /**
     * Returns the meta row, or 404 with an empty body when the id is unknown.
     */
    @GetMapping("/coursesmeta/{cmid}")
    public ResponseEntity < Courses_Meta > getCourseMeta(@PathVariable final Long cmid) {
        if (!coursesMetaRepository.findById(cmid).isPresent())
            return new ResponseEntity < > (HttpStatus.NOT_FOUND);
        return new ResponseEntity <> (coursesMetaRepository
        		.findById(cmid)
            .get(), new HttpHeaders(), HttpStatus.OK);
    }

    /**
     * An empty match answers 404 rather than an empty list. On success the query runs a second
     * time to build the body.
     */
    @GetMapping("/course/{cid}/coursemeta/rkey/{rkey}")
    public ResponseEntity < ?> getCourseMetaGroup(@PathVariable final Long cid, @PathVariable final String rkey) {
        if (coursesMetaRepository.findByCidAndRkey(cid, rkey).isEmpty())
            return new ResponseEntity < > (HttpStatus.NOT_FOUND);
        return new ResponseEntity <> (coursesMetaRepository.findByCidAndRkey(cid, rkey), new HttpHeaders(), HttpStatus.OK);
    }
}
