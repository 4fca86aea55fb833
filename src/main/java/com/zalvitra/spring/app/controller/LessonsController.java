/*
 * Serves lesson CRUD under /v1 straight from LessonsRepository, and adds a deep copy that
 * duplicates a lesson together with its slides and their columns. Create, update and copy stamp
 * created or changed times in epoch seconds. Update and copy each read the entity by id once to
 * check it exists and again to use it. The copy saves the new lesson first because its generated
 * lid is needed as the parent of every copied slide. Each copied slide's sid is likewise needed as
 * the parent of its copied columns.
 */
package com.zalvitra.spring.app.controller;

import com.zalvitra.spring.app.helpers.CustomException;
import com.zalvitra.spring.app.model.Columns;
import com.zalvitra.spring.app.model.Lessons;
import com.zalvitra.spring.app.model.Slides;
import com.zalvitra.spring.app.repository.ColumnsRepository;
import com.zalvitra.spring.app.repository.LessonsRepository;
import com.zalvitra.spring.app.repository.SlidesRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin(origins = "http://localhost:3000")
@RestController
@RequestMapping("/v1")
public class LessonsController {

	@Autowired
	LessonsRepository lessonsRepository;
	@Autowired
	private SlidesRepository slidesRepository;
	@Autowired
	private ColumnsRepository columnsRepository;

	/**
	 * Rejects a lesson without a course id by throwing CustomException with 422. Otherwise it sets
	 * created and changed to the same second and forces status to 1, whatever the client sent. A
	 * missing type becomes "basic".
	 */
	@PostMapping(value = "/lessons")
	public ResponseEntity<Lessons> addLessons(@RequestBody Lessons lesson) {
		if (lesson.getCid() == null) {
			throw new CustomException("Invalid input Course ID is missing", HttpStatus.UNPROCESSABLE_ENTITY);
		} else {
			Long unixTime = System.currentTimeMillis() / 1000L;
			lesson.setChanged(unixTime);
			lesson.setCreated(unixTime);
			lesson.setStatus((byte) 1);
			if (lesson.getType() == null) {
				lesson.setType("basic");
			}
			return new ResponseEntity<>(lessonsRepository.save(lesson), new HttpHeaders(), HttpStatus.OK);
		}

	}

	@PostMapping(value = "/copy/lessons/{lid}")
	public ResponseEntity<?> copyLesson(@PathVariable("lid") final Long lid) {
		if (lessonsRepository.findById(lid).isPresent()) {
			Lessons lesson = lessonsRepository.findById(lid).get();
			Long unixTime = System.currentTimeMillis() / 1000L;
			// The copy keeps course, owner, title, weight, status and type, but gets fresh created
			// and changed times.
			Lessons copiedLesson = new Lessons(lesson.getCid(), lesson.getUid(), lesson.getTitle(), lesson.getWeight(),
					lesson.getStatus(), unixTime, unixTime, lesson.getType());

			// The save must happen before the slide loop, because newLid becomes every copied
			// slide's lid.
			Long newLid = lessonsRepository.save(copiedLesson).getLid();

			// Copy every slide, and each slide's columns, onto the new lesson
			lesson.getSlides().forEach((value) -> {
				if (slidesRepository.findById(value.getSid()).isPresent()) {
					Slides slide = slidesRepository.findById(value.getSid()).get();
					// Each copied slide's weight is one more than its source, so a slide at weight
					// 3 becomes 4 on the new lesson.
					Slides copiedSlide = new Slides(newLid, slide.getUid(), slide.getTitle(), slide.getSubtitle(),
							slide.getHide_title(), (slide.getWeight() + 1), slide.getStatus(), unixTime, unixTime,
							slide.getType());

					Long newSid = slidesRepository.save(copiedSlide).getSid();

					slide.getColumns().forEach((svalue) -> {
						if (columnsRepository.findById(svalue.getClid()).isPresent()) {
							Columns column = columnsRepository.findById(svalue.getClid()).get();
							// Grid, features, status and type carry over, and the parent becomes
							// the copied slide's new sid.
							Columns copiedColumn = new Columns(newSid, column.getUid(), column.getGrid(),
									column.getFeatures(), column.getStatus(), unixTime, unixTime, column.getType());

							columnsRepository.save(copiedColumn);
						}
					});
				}
			});

			// The new lesson is read back by newLid instead of returning copiedLesson directly.
			return new ResponseEntity<>(lessonsRepository.findById(newLid).get(), new HttpHeaders(), HttpStatus.OK);

		} else {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
	}

	@GetMapping(value = "/lessons")
	public List<Lessons> getAllLessons() {
		return lessonsRepository.findAll();
	}

	/**
	 * Defaults are page 0, one row per page, sorted by created; there is no 404 branch, so the
	 * result comes straight from findByCid.
	 */
	@GetMapping(value = "/course/{cid}/lessons")
	public List<Lessons> getAllCourseLessons(@PathVariable("cid") final Long cid,
			@RequestParam(value = "pageNo", required = false) Integer pageNo,
			@RequestParam(value = "pageSize", required = false) Integer pageSize,
			@RequestParam(value = "sortBy", required = false) String sortBy

	) {
		if (pageNo == null) {
			pageNo = 0;
		}
		if (pageSize == null) {
			pageSize = 1;
		}
		if (sortBy == null) {
			sortBy = "created";
		}
		Pageable paging = PageRequest.of(pageNo, pageSize, Sort.by(sortBy));

		return lessonsRepository.findByCid(cid, paging);

	}

	/**
	 * A partial update: every non-null field in the body replaces the stored one, and changed is
	 * bumped even when the body sets nothing. Course and owner can also be reassigned.
	 */
	@PutMapping(value = "/lessons/{lid}")
	public ResponseEntity<?> updateLesson(@RequestBody Lessons obj, @PathVariable("lid") final Long lid) {
		if (!lessonsRepository.findById(lid).isPresent()) {
			return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Lesson " + lid + " does not exist");
		}
		Lessons lesson = lessonsRepository.findById(lid).get();
		Long unixTime = System.currentTimeMillis() / 1000L;
		lesson.setChanged(unixTime);
		if (obj.getTitle() != null) {
			lesson.setTitle(obj.getTitle());
		}
		if (obj.getWeight() != null) {
			lesson.setWeight(obj.getWeight());
		}
		if (obj.getType() != null) {
			lesson.setType(obj.getType());
		}
		if (obj.getStatus() != null) {
			lesson.setStatus(obj.getStatus());
		}
		if (obj.getCid() != null) {
			lesson.setCid(obj.getCid());
		}
		if (obj.getUid() != null) {
			lesson.setUid(obj.getUid());
		}
		lessonsRepository.save(lesson);
		return ResponseEntity.ok().body("Lesson updated");
	}

	/**
	 * A missing lid gives a bare 404 before any delete is attempted.
	 */
	@DeleteMapping(value = "/lessons/{lid}")
	public ResponseEntity<?> deleteLesson(@PathVariable("lid") final Long lid) {
		if (!lessonsRepository.findById(lid).isPresent()) {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
		lessonsRepository.deleteById(lid);
		return ResponseEntity.ok().body("Lesson " + lid + " deleted");
	}

	/**
	 * Returns 404 with no body when the lid is unknown.
	 */
	@GetMapping(value = "/lessons/{lid}")
	public ResponseEntity<Lessons> getLesson(@PathVariable("lid") final Long lid) {
		if (!lessonsRepository.findById(lid).isPresent()) {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<>(lessonsRepository.findById(lid).get(), new HttpHeaders(), HttpStatus.OK);
	}
}
