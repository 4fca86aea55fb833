/*
 * Spring Data repository for Files that adds a paged lookup by uid and an existence check, both
 * derived from method names.
 */
package com.zalvitra.spring.app.repository;

import com.zalvitra.spring.app.model.Files;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FilesRepository extends JpaRepository<Files, Long> {

    List<Files> findByUid(Long uid, Pageable paging);

    /**
     * True when at least one row matches both the uid and the exact filename.
     */
    boolean existsByUidAndFilename(Long uid, String filename);

}
