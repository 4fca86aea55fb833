/*
 * Spring Data repository for Columns rows that adds two lookups, with queries derived from the
 * method names.
 */
package com.zalvitra.spring.app.repository;

import com.zalvitra.spring.app.model.Columns;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ColumnsRepository extends JpaRepository<Columns, Long> {

    /**
     * Returns only the requested page, in the Pageable's sort order.
     */
    List<Columns> findBySid(Long sid, Pageable paging);

    List<Columns> findBySidAndUid(Long sid, Long uid);

}
