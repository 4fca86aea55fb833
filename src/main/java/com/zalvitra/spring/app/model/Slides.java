/*
 * Maps a row of app.slides, the middle level of the course tree. lid links a slide up to its
 * lesson and is the column Lessons reads its list by, while the slide's own columns list is
 * fetched eagerly.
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
 * A slide of the lesson lid; its columns are the rows whose sid is this slide's, and go with it
 * when it is deleted.
 */
@Entity
@Table(schema = "app", name = "slides")
@Data
@NoArgsConstructor
public class Slides {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "sid")
    private Long sid;
    @Column(name = "lid")
    private Long lid;
    @Column(name = "uid")
    private Long uid;
    @Column(name = "title")
    private String title;
    @Column(name = "subtitle")
    private String subtitle;
    /**
     * Stored as a Byte like status, and Lombok builds the accessor names getHide_title and
     * setHide_title from this field name as written.
     */
    @Column(name = "hide_title")
    private Byte hide_title;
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
    /**
     * SUBSELECT fetches the columns of every loaded slide in one query. Because Lessons and
     * Courses do the same, reading a course costs about one query per level of the tree rather
     * than one per row.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.REMOVE)
    @Fetch(FetchMode.SUBSELECT)
    @JoinColumn(name = "sid", insertable = false, updatable = false)
    private List<Columns> columns;

    /**
     * Builds an unsaved slide: sid comes from the identity column on insert, and columns is not
     * set.
     */
    public Slides(Long lid, Long uid, String title, String subtitle, Byte hide_title, Integer weight, Byte status,
            Long created, Long changed, String type) {
        this.lid = lid;
        this.uid = uid;
        this.title = title;
        this.subtitle = subtitle;
        this.hide_title = hide_title;
        this.weight = weight;
        this.status = status;
        this.created = created;
        this.changed = changed;
        this.type = type;
    }

}
