/*
 * storeFile writes an upload's bytes into one flat folder and returns the bare name.
 * loadFileAsResource later resolves that same name in the same folder into a readable resource,
 * and the folder path is the only state the two share. Failures surface as CustomException with
 * status 500 on write and 404 on read.
 */
package com.zalvitra.spring.app.service;

import com.zalvitra.spring.app.helpers.CustomException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Keeps uploaded files in the folder uploads/ of the working folder, where the SCORM package takes
 * course logos from.
 */
@Service
public class FileStorageService {

    /**
     * The path is made absolute once, when the service is built, against the working folder of
     * that moment.
     */
    private final Path fileStorageLocation = Paths.get("uploads").toAbsolutePath().normalize();

    /**
     * Stores the file under its own name, without any folder part, and returns that name.
     */
    public String storeFile(MultipartFile file) {
        // cleanPath turns backslashes into slashes and folds dot segments, then getFileName keeps
        // only the last part. For example, "a\b\c.txt" is stored as "c.txt".
        String fileName = Paths.get(StringUtils.cleanPath(file.getOriginalFilename())).getFileName().toString();
        try (InputStream in = file.getInputStream()) {
            // The folder is created on every store, so it need not exist when the application
            // starts.
            Files.createDirectories(fileStorageLocation);
            // Uploading the same name twice replaces the earlier file's bytes.
            Files.copy(in, fileStorageLocation.resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw new CustomException("Could not store file " + fileName, HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return fileName;
    }

    public Resource loadFileAsResource(String fileName) {
        Resource resource = new FileSystemResource(fileStorageLocation.resolve(fileName).normalize());
        // A name with no readable file behind it answers 404 instead of failing later when the
        // resource is read.
        if (!resource.isReadable()) {
            throw new CustomException("File not found " + fileName, HttpStatus.NOT_FOUND);
        }
        return resource;
    }

}
