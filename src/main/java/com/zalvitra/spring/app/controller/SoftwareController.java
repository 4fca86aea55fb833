/*
 * Keeps software metadata records through SoftwareRepository, with create, read, partial update
 * and delete under /v1. Every write stamps the changed field in epoch seconds. Create fills fixed
 * defaults for any missing title, company or version. Update copies over only the fields that the
 * body sets.
 */
package com.zalvitra.spring.app.controller;

import com.zalvitra.spring.app.model.Software;
import com.zalvitra.spring.app.repository.SoftwareRepository;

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

@CrossOrigin(origins = "http://localhost:3000")
@RestController
@RequestMapping("/v1")
public class SoftwareController {
	
	@Autowired
	private SoftwareRepository softwareRepository;
	
	/**
	 * Only changed is stamped here; there is no created field handling. Each null text field gets
	 * a fixed default before the save, and the saved entity is returned with 200.
	 */
	@PostMapping(value = "/software")
	public ResponseEntity<Software> addSoftware(@RequestBody Software software) {
		Long unixTime = System.currentTimeMillis() / 1000L;
		software.setChanged(unixTime);
		if (software.getTitle() == null) {
			software.setTitle("Scorm Generator");
		}
		if (software.getCompany() == null) {
			software.setCompany("Examplesoft");
		}
		if (software.getVersion() == null) {
			software.setVersion("1.0");
		}
		return new ResponseEntity<>(softwareRepository.save(software), new HttpHeaders(), HttpStatus.OK);

	}
	
		/**
		 * Answers 404 with no body for an unknown soid.
		 */
		@GetMapping(value = "/software/{soid}")
		public ResponseEntity<Software> getSoftware(@PathVariable("soid") final Long soid) {
			if (!softwareRepository.findById(soid).isPresent()) {
				return new ResponseEntity<>(HttpStatus.NOT_FOUND);
			}
			return new ResponseEntity<>(softwareRepository.findById(soid).get(), new HttpHeaders(), HttpStatus.OK);
		}
		
		/**
		 * Title, company and version are replaced only when the body gives non-null values.
		 * Changed is set to the current second, e.g. 12345 ms gives 12, even when nothing else
		 * changes.
		 */
		@PutMapping(value = "/software/{soid}")
		public ResponseEntity<?> updateSoftware(@RequestBody Software obj, @PathVariable("soid") final Long soid) {
			if (!softwareRepository.findById(soid).isPresent()) {
				return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Software " + soid + " does not exist");
			}
			Software software = softwareRepository.findById(soid).get();
			Long unixTime = System.currentTimeMillis() / 1000L;
			software.setChanged(unixTime);
			if (obj.getTitle() != null) {
				software.setTitle(obj.getTitle());
			}
			if (obj.getCompany() != null) {
				software.setCompany(obj.getCompany());
			}
			if (obj.getVersion() != null) {
				software.setVersion(obj.getVersion());
			}
			softwareRepository.save(software);
			return ResponseEntity.ok().body("Software updated");
		}

		/**
		 * Checks that the soid exists so that a missing record gives 404 instead of a delete
		 * attempt.
		 */
		@DeleteMapping(value = "/software/{soid}")
		public ResponseEntity<?> deleteSoftware(@PathVariable("soid") final Long soid) {
			if (!softwareRepository.findById(soid).isPresent()) {
				return new ResponseEntity<>(HttpStatus.NOT_FOUND);
			}
			softwareRepository.deleteById(soid);
			return ResponseEntity.ok().body("Software " + soid + " deleted");
		}

}
