/*
 * Maps a row of app.courses, and loading one also loads the whole tree beneath it. Lessons load
 * eagerly, each lesson loads its slides, and each slide loads its columns, so a single course read
 * returns the nested lessons, slides and columns that the read tests walk. Lombok supplies the
 * accessors, and the constructor fills every column except the generated cid.
 */
package com.zalvitra.spring.app.model;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A course; its lessons are the rows whose cid is this course's, and go with it when it is deleted.
 */
@Entity
@Table(schema = "app", name = "courses")
@Data
@NoArgsConstructor
public class Courses {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "cid")
    private Long cid;
    @Column(name = "uid")
    private Long uid;
    @Column(name = "title")
    private String title;
    @Column(name = "weight")
    private Integer weight;
    @Column(name = "status")
    private Byte status;
    @Column(name = "created")
    private Long created;
    @Column(name = "changed")
    private Long changed;
    @Column(name = "type")
    private String type;
    @Column(name = "layout")
    private String layout;
    @Column(name = "navigation")
    private Byte navigation;
    @Column(name = "progressbar")
    private Byte progressbar;
    @Column(name = "logo")
    private String logo;
    /**
     * SUBSELECT loads the lessons of all fetched courses in one extra query built on the first
     * one, instead of one query per course. Only REMOVE cascades, so saving a course does not save
     * new lessons placed in this list.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.REMOVE)
    @Fetch(FetchMode.SUBSELECT)
    @JoinColumn(name = "cid", insertable = false, updatable = false)
    private List<Lessons> lessons;

    public Courses(Long uid, String title, Integer weight, Byte status, Long created, Long changed, String type,
            String layout, Byte navigation, Byte progressbar, String logo) {
        this.uid = uid;
        this.title = title;
        this.weight = weight;
        this.status = status;
        this.created = created;
        this.changed = changed;
        this.type = type;
        this.layout = layout;
        this.navigation = navigation;
        this.progressbar = progressbar;
        this.logo = logo;
    }

}
