/*
 * Maps one row of the app.courses_meta table, which is a key/value pair tied to a course id with a
 * primary key generated by the database. No unique constraint is declared, so two rows can share
 * the same cid and rkey.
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

@Entity
@Table(schema = "app", name = "courses_meta")
@Data
@NoArgsConstructor
public class Courses_Meta {
    /**
     * Stays null until the row is inserted, and then the identity column supplies the value.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "cmid")
    private Long cmid;
    @Column(name = "cid")
    private Long cid;
    @Column(name = "rkey", length = 256)
    private String rkey;
    @Column(name = "rvalue")
    private String rvalue;

    /**
     * Builds an unsaved row whose cmid is null, so saving it inserts a new row.
     */
    public Courses_Meta(Long cid, String key, String value) {
        this.cid = cid;
        this.rkey = key;
        this.rvalue = value;
    }

}
