/*
 * Returns one page of all Files rows, sorted ascending by a property the caller names. It builds a
 * PageRequest and passes it to the repository's findAll. Spring calls the setter to inject the
 * repository at startup, and getAll needs it set before use.
 */
package com.zalvitra.spring.app.service;

import com.zalvitra.spring.app.model.Files;
import com.zalvitra.spring.app.repository.FilesRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class FilesService {

    private FilesRepository filesRepository;

    @Autowired
    public void setFilesRepository(FilesRepository filesRepository) {
        this.filesRepository = filesRepository;
    }

    public List<Files> getAll(Integer pageNo, Integer pageSize, String sortBy) {
        // pageNo counts from zero, so pageNo 2 with pageSize 10 asks for rows 20 to 29.
        // PageRequest.of rejects a negative pageNo or a pageSize below 1, and a null argument
        // fails when it is unboxed.
        Pageable paging = PageRequest.of(pageNo, pageSize, Sort.by(sortBy));

        Page<Files> pagedResult = filesRepository.findAll(paging);

        // A page past the last row has no content, so a new empty list is returned instead.
        if (pagedResult.hasContent()) {
            return pagedResult.getContent();
        } else {
            return new ArrayList<>();
        }
    }

}
