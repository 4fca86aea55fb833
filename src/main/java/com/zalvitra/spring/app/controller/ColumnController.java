/*
 * Exposes create, copy, list, read, update and delete endpoints under /v1 for column records,
 * backed by ColumnsRepository. Each column belongs to a slide through its sid. Create and copy
 * stamp created and changed with the current time in whole seconds. Update refreshes only changed
 * and applies whichever fields the body supplies. Every single-record endpoint looks the id up
 * first and answers 404 when it is absent, so a successful call reads the repository twice.
 */
package com.zalvitra.spring.app.controller;

import com.zalvitra.spring.app.helpers.CustomException;
import com.zalvitra.spring.app.model.Columns;
import com.zalvitra.spring.app.repository.ColumnsRepository;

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

/**
 * Browsers may call these endpoints cross-origin from the one origin configured here.
 */
@CrossOrigin(origins = "http://localhost:3000")
@RestController
@RequestMapping("/v1")
public class ColumnController {
    /**
     * One repository instance is injected into the field and shared by every handler in this
     * controller.
     */
    @Autowired
    private ColumnsRepository columnsRepository;

    @PostMapping("/columns")
    public ResponseEntity < Columns > addColumn(@RequestBody Columns column) {
        // A column must name its slide, so a missing sid is rejected through CustomException with
        // status 422 before anything is saved.
        if (column.getSid() == null) {
            throw new CustomException("Invalid input Slide ID is missing", HttpStatus.UNPROCESSABLE_ENTITY);
        }

        // Seconds since the epoch, truncated by integer division: 5,999 ms gives 5.
        long unixTime = System.currentTimeMillis() / 1000;
        column.setChanged(unixTime);
        column.setCreated(unixTime);
        // New columns always start with status 1 and fresh timestamps, overwriting any status,
        // created or changed values sent in the body.
        column.setStatus((byte) 1);
        // The type defaults to "basic" only when it was omitted; an explicit type is kept.
        if(column.getType() == null) {
            column.setType("basic");
        }
        // The saved entity is returned, so the client receives the id generated on save.
        return new ResponseEntity <> (columnsRepository
            .save(column), new HttpHeaders(), HttpStatus.OK);
    }

    /**
     * Duplicates one column onto the same slide (same sid), copying uid, grid, features, status
     * and type with new timestamps; save assigns the copy a new id.
     */
    @PostMapping("/copy/columns/{clid}")
    public ResponseEntity < ? > copyColumn(@PathVariable(value = "clid") final Long clid) {
        if (columnsRepository.findById(clid).isPresent()) {
            Columns column = columnsRepository.findById(clid).get();
            long unixTime = System.currentTimeMillis() / 1000;
            Columns copiedColumn = new Columns(column.getSid(), column.getUid(), column.getGrid(), column.getFeatures(), column.getStatus(), unixTime, unixTime, column.getType());
            return new ResponseEntity <> (columnsRepository
                .save(copiedColumn), new HttpHeaders(), HttpStatus.OK);
        } else {
            return new ResponseEntity < > (HttpStatus.NOT_FOUND);
        }
    }

    /**
     * Unpaged: returns the columns of every slide.
     */
    @GetMapping("/columns")
    public List < Columns > getAllColumns() {
        return columnsRepository
            .findAll();
    }

    /**
     * Lists one slide's columns through a Pageable built from the optional query parameters;
     * PageRequest skips pageNo times pageSize rows, so pageNo=1 with pageSize=5 returns rows 6 to
     * 10.
     */
    @GetMapping("/slides/{sid}/columns")
    public List<Columns> getAllSlideColumns(@PathVariable (value = "sid") final Long sid, @RequestParam(value = "pageNo", required = false) Integer pageNo,
                                            @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                            @RequestParam(value = "sortBy", required = false) String sortBy) {
        if(pageNo == null) {
            pageNo = 0;
        }
        if(pageSize == null) {
            // With no pageSize the page size is Integer.MAX_VALUE, so page 0 holds every column of
            // the slide.
            pageSize = Integer.MAX_VALUE;
        }
        if(sortBy == null) {
            // sortBy must name a property of Columns; Sort.by orders ascending, so the default
            // lists the oldest column first.
            sortBy = "created";
        }
        Pageable paging = PageRequest.of(pageNo, pageSize, Sort.by(sortBy));
        return columnsRepository
                .findBySid(sid, paging);
    }

    /**
     * Partial update: only fields that are non-null in the body overwrite the stored column, so no
     * field can be cleared to null through this endpoint.
     */
    @PutMapping("/columns/{clid}")
    public ResponseEntity < ?> updateColumn(@RequestBody Columns obj, @PathVariable(value = "clid") final Long clid) {
        if (!columnsRepository.findById(clid).isPresent())
            return ResponseEntity.status(HttpStatus.NOT_FOUND).body("Column " + clid + " does not exist");
        Columns column = columnsRepository.findById(clid).get();
        // changed is refreshed on every successful call, even when the body sets no fields.
        Long unixTime = System.currentTimeMillis() / 1000;
        column.setChanged(unixTime);

        // The grid field is not among the updatable fields and always keeps its stored value.
        if (obj.getFeatures() != null) {
            column.setFeatures(obj.getFeatures());
        }
        if (obj.getType() != null) {
            column.setType(obj.getType());
        }
        if (obj.getStatus() != null) {
            column.setStatus(obj.getStatus());
        }
        if (obj.getSid() != null) {
            // A new sid moves the column to another slide.
            column.setSid(obj.getSid());
        }
        if (obj.getUid() != null) {
            column.setUid(obj.getUid());
        }
        columnsRepository
            .save(column);
        return ResponseEntity.ok("Column updated");
    }

    /**
     * Answers 404 for an unknown id; otherwise deletes the column and returns a plain-text
     * confirmation.
     */
    @DeleteMapping("/columns/{clid}")
    public ResponseEntity < ? > deleteColumn(@PathVariable final Long clid) {
        if (!columnsRepository.findById(clid).isPresent())
            return new ResponseEntity < > (HttpStatus.NOT_FOUND);
        columnsRepository
            .deleteById(clid);
        return ResponseEntity.ok("Slide " + clid + " deleted");
    }

    /**
     * Returns the column as JSON, or 404 with an empty body when the id is unknown.
     */
    @GetMapping("/columns/{clid}")
    public ResponseEntity < Columns > getColumn(@PathVariable final Long clid) {
        if (!columnsRepository.findById(clid).isPresent())
            return new ResponseEntity < > (HttpStatus.NOT_FOUND);
        return new ResponseEntity <> (columnsRepository
            .findById(clid)
            .get(), new HttpHeaders(), HttpStatus.OK);
    }
}
