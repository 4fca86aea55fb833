/*
 * Spring Data repository for Software that adds a paged lookup by soid, with the query derived
 * from the method name.
 */
package com.zalvitra.spring.app.repository;

import com.zalvitra.spring.app.model.Software;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SoftwareRepository extends JpaRepository<Software, Long> {

    List<Software> findBySoid(Long soid, Pageable paging);

}
