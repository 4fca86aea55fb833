/*
 * Spring Data repository for Courses that adds a paged lookup by uid, with the query derived from
 * the method name.
 */
package com.zalvitra.spring.app.repository;

import com.zalvitra.spring.app.model.Courses;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CoursesRepository extends JpaRepository<Courses, Long> {

    /**
     * Returns a List, so no total-count query runs.
     */
    List<Courses> findByUid(Long uid, Pageable paging);

}
