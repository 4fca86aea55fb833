/*
 * Maps one row of app.columns to a JPA entity, with Lombok's @Data generating the accessors,
 * equality and toString. Slides gathers these rows into its columns list by the sid value, so
 * setting sid here is what places a column under a slide.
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
 * A column of the slide sid; features holds the column's content.
 */
@Entity
@Table(schema = "app", name = "columns")
@Data
@NoArgsConstructor
public class Columns {
    /**
     * The constructor leaves this null, so the database's identity column assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "clid")
    private Long clid;
    @Column(name = "sid")
    private Long sid;
    @Column(name = "uid")
    private Long uid;
    @Column(name = "grid")
    private String grid;
    /**
     * This is mapped as an unbounded text column instead of the default 255-character varchar, so
     * features may hold long content.
     */
    @Column(name = "features", columnDefinition = "text")
    private String features;
    @Column(name = "status")
    private Byte status;
    @Column(name = "created")
    private Long created;
    @Column(name = "changed")
    private Long changed;
    @Column(name = "type")
    private String type;

    /**
     * Takes every field except clid, which stays null until the row is first saved.
     */
    public Columns(Long sid, Long uid, String grid, String features, Byte status, Long created, Long changed,
            String type) {
        this.sid = sid;
        this.uid = uid;
        this.grid = grid;
        this.features = features;
        this.status = status;
        this.created = created;
        this.changed = changed;
        this.type = type;
    }

}
