/*
 * Maps a row of app.files, the record kept for each upload, with Lombok generating the accessors.
 * uid links the row to a user, and the listing and download tests look files up by that user.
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
 * An uploaded file of the user uid: filename is its name under uploads/, uri and url its download
 * address.
 */
@Entity
@Table(schema = "app", name = "files")
@Data
@NoArgsConstructor
public class Files {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "fid")
    private Long fid;
    @Column(name = "filename")
    private String filename;
    /**
     * uri and url allow 1024 characters instead of the default 255, which leaves room for download
     * addresses built from the uid and the filename.
     */
    @Column(name = "uri", length = 1024)
    private String uri;
    @Column(name = "url", length = 1024)
    private String url;
    @Column(name = "target")
    private String target;
    @Column(name = "filemime")
    private String filemime;
    @Column(name = "scheme")
    private String scheme;
    @Column(name = "uid")
    private Long uid;
    @Column(name = "status")
    private Integer status;
    @Column(name = "created")
    private Long created;
    @Column(name = "tags")
    private String tags;
    @Column(name = "type")
    private String type;
    @Column(name = "filesize")
    private Long filesize;
    @Column(name = "alt")
    private String alt;
    /**
     * This is held as unbounded text, and FilesTests writes "WEBVTT" here through an update.
     */
    @Column(name = "vtt", columnDefinition = "text")
    private String vtt;

    /**
     * There is no fid parameter, because the identity column sets fid when the row is inserted.
     */
    public Files(String filename, String uri, String url, String target, String filemime, String scheme, Long uid,
            Integer status, Long created, String tags, String type, Long filesize, String alt, String vtt) {
        this.filename = filename;
        this.uri = uri;
        this.url = url;
        this.target = target;
        this.filemime = filemime;
        this.scheme = scheme;
        this.uid = uid;
        this.status = status;
        this.created = created;
        this.tags = tags;
        this.type = type;
        this.filesize = filesize;
        this.alt = alt;
        this.vtt = vtt;
    }

}
