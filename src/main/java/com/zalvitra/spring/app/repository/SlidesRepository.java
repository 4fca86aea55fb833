/*
 * Spring Data repository for Slides that looks up rows by lid, either paged or filtered further by
 * uid.
 */
package com.zalvitra.spring.app.repository;

import com.zalvitra.spring.app.model.Slides;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SlidesRepository extends JpaRepository<Slides, Long> {

    /**
     * Returns one page of a lesson's slides, sorted as the Pageable says.
     */
    List<Slides> findByLid(Long lid, Pageable paging);

    List<Slides> findByLidAndUid(Long lid, Long uid);

}
