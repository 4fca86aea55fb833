/*
 * Spring Data repository for course key/value rows that fetches all entries of one course, or just
 * those under one key.
 */
package com.zalvitra.spring.app.repository;

import com.zalvitra.spring.app.model.Courses_Meta;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CoursesMetaRepository extends JpaRepository<Courses_Meta, Long> {

    List<Courses_Meta> findByCid(Long cid);

    /**
     * Returns a list because rows may repeat a cid and rkey.
     */
    List<Courses_Meta> findByCidAndRkey(Long cid, String rkey);

}
