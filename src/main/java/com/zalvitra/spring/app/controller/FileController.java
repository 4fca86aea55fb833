/*
 * Exposes HTTP endpoints for uploaded files: the bytes go to FileStorageService, and a Files row
 * goes to FilesRepository. The row records the uploader's uid and a download link. Upload stores
 * the bytes first and then saves the row, whose link points back at downloadFile in this class.
 * Listing, lookup, update and delete work only on repository rows. Download checks that a row
 * exists for the uid and file name pair before it asks the storage service for the bytes.
 */
package com.zalvitra.spring.app.controller;

import com.zalvitra.spring.app.model.Files;
import com.zalvitra.spring.app.repository.FilesRepository;
import com.zalvitra.spring.app.service.FileStorageService;
import com.zalvitra.spring.app.service.FilesService;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * Browsers may call these endpoints cross-origin only from the single origin named in this
 * annotation.
 */
@CrossOrigin(origins = "http://localhost:3000")
@RestController
public class FileController {

	private static final Logger logger = LoggerFactory.getLogger(FileController.class);

	@Autowired
	private FileStorageService fileStorageService;

	@Autowired
	private FilesRepository filesRepository;

	@Autowired
	private FilesService filesService;

	@PostMapping("/v1/uploadFile")
	public Files uploadFile(@RequestParam("file") MultipartFile file, @RequestParam Long uid,
			@RequestParam String alt) {
		// The storage service chooses the stored name, so the link and the row use that returned
		// name rather than the client's original file name.
		String fileName = fileStorageService.storeFile(file);

		// The link is built from the current request's context path, so a request under /app gives
		// /app/downloadFile/{uid}/{name}, which matches the downloadFile mapping below.
		String fileDownloadUri = ServletUriComponentsBuilder.fromCurrentContextPath().path("/downloadFile/" + uid + "/")
				.path(fileName).toUriString();
		// Milliseconds divided by 1000 give whole seconds, so 12345 ms becomes 12.
		Long unixTime = System.currentTimeMillis() / 1000L;

		// The download link is passed twice, and the content type and size come straight from the
		// multipart part.
		Files files = new Files(fileName, fileDownloadUri, fileDownloadUri, "_blank", file.getContentType(), "private",
				uid, 7, unixTime, "tag", "files", file.getSize(), alt, "");

		return filesRepository.save(files);
	}

	@GetMapping(value = "/v1/user/{uid}/files")
	public ResponseEntity<?> getUserFiles(@PathVariable("uid") final Long uid,
			@RequestParam(value = "pageNo", required = false) Integer pageNo,
			@RequestParam(value = "pageSize", required = false) Integer pageSize,
			@RequestParam(value = "sortBy", required = false) String sortBy

	) {
		// Each missing paging parameter gets a default: page 0, one row per page, sorted by the
		// fid property.
		if (pageNo == null) {
			pageNo = 0;
		}
		if (pageSize == null) {
			pageSize = 1;
		}
		if (sortBy == null) {
			sortBy = "fid";
		}
		Pageable paging = PageRequest.of(pageNo, pageSize, Sort.by(sortBy));

		// An empty page gives a 404 with a message, so asking for a page past the last one reports
		// that the user has no files even when they do.
		if (!filesRepository.findByUid(uid, paging).isEmpty()) {
			return new ResponseEntity<>(filesRepository.findByUid(uid, paging), new HttpHeaders(), HttpStatus.OK);
		} else {
			return new ResponseEntity<>("Files by " + uid + " does not exist", HttpStatus.NOT_FOUND);
		}
	}

	/**
	 * Defaults here are applied by request binding rather than in code, and paging is left to
	 * FilesService.getAll.
	 */
	@GetMapping(value = "/v1/files")
	public List<Files> getAllFiles(@RequestParam(value = "pageNo", defaultValue = "0") Integer pageNo,
			@RequestParam(value = "pageSize", defaultValue = "1") Integer pageSize,
			@RequestParam(value = "sortBy", defaultValue = "fid") String sortBy) {
		return filesService.getAll(pageNo, pageSize, sortBy);
	}

	@DeleteMapping(value = "/v1/files/{fid}")
	public ResponseEntity<?> deleteFiles(@PathVariable final Long fid) {
		// A missing id gives a bare 404; only the repository row is deleted here, and this method
		// never calls the storage service.
		if (filesRepository.findById(fid).isPresent()) {
			filesRepository.deleteById(fid);
			return ResponseEntity.ok().body("File " + fid + " deleted");
		} else {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
	}

	@GetMapping("/v1/files/{fid}")
	public ResponseEntity<?> getFiles(@PathVariable final Long fid) {
		if (filesRepository.findById(fid).isPresent()) {
			return new ResponseEntity<>(filesRepository.findById(fid).get(), new HttpHeaders(), HttpStatus.OK);
		} else {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
	}

	@PutMapping(value = "/v1/files/{fid}")
	public ResponseEntity<?> updateFile(@PathVariable final Long fid, @RequestParam(required = false) String alt,
			@RequestParam(required = false) String vtt) {
		if (filesRepository.findById(fid).isPresent()) {
			Files files = filesRepository.findById(fid).get();
			// A null parameter leaves that field unchanged, but an empty string overwrites it.
			if (alt != null) {
				files.setAlt(alt);
			}
			if (vtt != null) {
				files.setVtt(vtt);
			}
			filesRepository.save(files);
			return ResponseEntity.ok().body("Files updated");
		} else {
			return ResponseEntity.status(HttpStatus.NOT_FOUND).body("File " + fid + " does not exist");
		}
	}

	/**
	 * The .+ pattern keeps the dot and extension in fileName, so "a.pdf" is not cut down to "a".
	 */
	@GetMapping("/downloadFile/{uid}/{fileName:.+}")
	public ResponseEntity<Resource> downloadFile(@PathVariable Long uid, @PathVariable String fileName,
			HttpServletRequest request) {
		// Bytes are served only when a row ties this file name to this uid, so a correct name
		// under the wrong uid gives 404.
		if (!filesRepository.existsByUidAndFilename(uid, fileName)) {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
		Resource resource = fileStorageService.loadFileAsResource(fileName);

		String contentType = null;
		try {
			// The MIME type is guessed from the resolved path; an IOException from getFile is only
			// logged, and the type falls back to octet-stream below.
			contentType = request.getServletContext().getMimeType(resource.getFile().getAbsolutePath());
		} catch (IOException ex) {
			logger.info("Could not determine file type.");
		}

		if (contentType == null) {
			contentType = "application/octet-stream";
		}

		// The attachment disposition makes browsers download the file rather than display it.
		return ResponseEntity.ok().contentType(MediaType.parseMediaType(contentType))
				.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + resource.getFilename() + "\"")
				.body(resource);
	}

}
