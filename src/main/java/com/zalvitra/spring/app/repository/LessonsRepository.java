/*
 * Spring Data repository for Lessons that looks up rows by cid, either paged or filtered further
 * by uid.
 */
package com.zalvitra.spring.app.repository;

import com.zalvitra.spring.app.model.Lessons;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface LessonsRepository extends JpaRepository<Lessons, Long> {

    /**
     * Returns one page of the lessons for the given cid, sorted as the Pageable says.
     */
    List<Lessons> findByCid(Long cid, Pageable paging);

    List<Lessons> findByCidAndUid(Long cid, Long uid);

}
