/*
 * Maps a row of app.software with Lombok accessors. The class has only the no-argument
 * constructor, so a new row is filled through setters and gets its soid from the identity column.
 */
package com.zalvitra.spring.app.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A software record: title, company and version, and when it last changed.
 */
@Entity
@Table(schema = "app", name = "software")
@Data
@NoArgsConstructor
public class Software {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "soid")
    private Long soid;
    @Column(name = "title")
    private String title;
    @Column(name = "company")
    private String company;
    @Column(name = "version")
    private String version;
    @Column(name = "changed")
    private Long changed;

}
