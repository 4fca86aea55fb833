/*
 * Serves slide CRUD under /v1 from SlidesRepository, and adds a copy endpoint that duplicates a
 * slide and its columns within the same lesson. Creation and copying stamp epoch-second times. The
 * copied slide is saved first because its generated sid becomes the parent id of each copied
 * column. Update applies only the non-null fields of the request body to the stored slide.
 */
package com.zalvitra.spring.app.controller;

import com.zalvitra.spring.app.helpers.CustomException;
import com.zalvitra.spring.app.model.Columns;
import com.zalvitra.spring.app.model.Slides;
import com.zalvitra.spring.app.repository.ColumnsRepository;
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
public class SlidesController {

	@Autowired
	private SlidesRepository slidesRepository;

	@Autowired
	private ColumnsRepository columnsRepository;

	/**
	 * A slide must name its lesson; without a lid it throws CustomException with 422. Otherwise it
	 * sets created and changed to one timestamp, forces status to 1 and gives a missing type the
	 * default "basic".
	 */
	@PostMapping(value = "/slides")
	public ResponseEntity<Slides> addSlide(@RequestBody Slides slide) {
		if (slide.getLid() == null) {
			throw new CustomException("Invalid input Lesson ID is missing", HttpStatus.UNPROCESSABLE_ENTITY);
		} else {
			long unixTime = System.currentTimeMillis() / 1000L;
			slide.setChanged(unixTime);
			slide.setCreated(unixTime);
			slide.setStatus((byte) 1);
			if (slide.getType() == null) {
				slide.setType("basic");
			}
			return new ResponseEntity<>(slidesRepository.save(slide), new HttpHeaders(), HttpStatus.OK);
		}

	}

	@PostMapping(value = "/copy/slides/{sid}")
	public ResponseEntity<Slides> copySlide(@PathVariable("sid") final Long sid) {
		if (slidesRepository.findById(sid).isPresent()) {
			Slides slide = slidesRepository.findById(sid).get();
			long unixTime = System.currentTimeMillis() / 1000L;

			// The copy stays in the source slide's lesson, and its weight is bumped by one, so
			// weight 2 becomes 3. Title, subtitle, hide_title, status and type carry over.
			Slides copiedSlide = new Slides(slide.getLid(), slide.getUid(), slide.getTitle(), slide.getSubtitle(),
					slide.getHide_title(), (slide.getWeight() + 1), slide.getStatus(), unixTime, unixTime,
					slide.getType());

			// The save must come before copying columns, since newSid is their parent id.
			Long newSid = slidesRepository.save(copiedSlide).getSid();

			// Copy the slide's columns onto the new slide
			slide.getColumns().forEach((value) -> {
				// Columns are re-read by clid, and missing ones are skipped; all copies share the
				// slide's unixTime.
				if (columnsRepository.findById(value.getClid()).isPresent()) {
					Columns column = columnsRepository.findById(value.getClid()).get();
					Columns copiedColumn = new Columns(newSid, column.getUid(), column.getGrid(), column.getFeatures(),
							column.getStatus(), unixTime, unixTime, column.getType());

					columnsRepository.save(copiedColumn);
				}
			});

			return new ResponseEntity<>(slidesRepository.findById(newSid).get(), new HttpHeaders(), HttpStatus.OK);

		} else {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
	}

	@GetMapping(value = "/slides")
	public List<Slides> getAllSlides() {
		return slidesRepository.findAll();
	}

	/**
	 * Defaults are page 0, page size 1 and sort by created, so a client wanting more than one
	 * slide must pass pageSize.
	 */
	@GetMapping(value = "/lessons/{lid}/slides")
	public List<Slides> getAllLessonSlides(@PathVariable("lid") final Long lid,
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

		return slidesRepository.findByLid(lid, paging);

	}

	/**
	 * Non-null body fields overwrite the stored slide, including lid, which moves the slide to
	 * another lesson. Changed is always set to the current second.
	 */
	@PutMapping(value = "/slides/{sid}")
	public ResponseEntity<?> updateSlide(@RequestBody Slides obj, @PathVariable("sid") final Long sid) {
		if (!slidesRepository.findById(sid).isPresent()) {
			return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Slide " + sid + " does not exist");
		}
		Slides slide = slidesRepository.findById(sid).get();
		Long unixTime = System.currentTimeMillis() / 1000L;
		slide.setChanged(unixTime);
		if (obj.getTitle() != null) {
			slide.setTitle(obj.getTitle());
		}
		if (obj.getSubtitle() != null) {
			slide.setSubtitle(obj.getSubtitle());
		}
		if (obj.getType() != null) {
			slide.setType(obj.getType());
		}
		if (obj.getStatus() != null) {
			slide.setStatus(obj.getStatus());
		}
		if (obj.getLid() != null) {
			slide.setLid(obj.getLid());
		}
		if (obj.getUid() != null) {
			slide.setUid(obj.getUid());
		}
		if (obj.getHide_title() != null) {
			slide.setHide_title(obj.getHide_title());
		}
		if (obj.getWeight() != null) {
			slide.setWeight(obj.getWeight());
		}
		
		slidesRepository.save(slide);
		return ResponseEntity.ok().body("Slide updated");
	}

	/**
	 * An unknown sid gives a bare 404; otherwise the row is deleted by id.
	 */
	@DeleteMapping(value = "/slides/{sid}")
	public ResponseEntity<?> deleteSlide(@PathVariable("sid") final Long sid) {
		if (!slidesRepository.findById(sid).isPresent()) {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
		slidesRepository.deleteById(sid);
		return ResponseEntity.ok().body("Slide " + sid + " deleted");
	}

	/**
	 * Returns the stored slide, or 404 with an empty body.
	 */
	@GetMapping(value = "/slides/{sid}")
	public ResponseEntity<Slides> getSlide(@PathVariable("sid") final Long sid) {
		if (!slidesRepository.findById(sid).isPresent()) {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
		return new ResponseEntity<>(slidesRepository.findById(sid).get(), new HttpHeaders(), HttpStatus.OK);
	}

}
