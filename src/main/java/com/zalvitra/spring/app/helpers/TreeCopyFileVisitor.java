/*
 * Copies a folder tree when handed to Files.walkFileTree with source as the start path. Each
 * visited path is made relative to source and then resolved under target, so a source file
 * dir/a.txt lands at target/dir/a.txt.
 */
package com.zalvitra.spring.app.helpers;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Walked over the folder source, it copies every folder and file below it to the same place under
 * target.
 */
public class TreeCopyFileVisitor extends SimpleFileVisitor<Path> {

    private final Path source;
    private final Path target;

    public TreeCopyFileVisitor(String source, String target) {
        this.source = Paths.get(source);
        this.target = Paths.get(target);
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        // This runs before any entry of dir is visited, so the folder exists before visitFile
        // copies into it. For the root, relativize gives an empty path, so target itself is
        // created, and createDirectories does nothing when the folder already exists.
        Files.createDirectories(target.resolve(source.relativize(dir)));
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        // A file already at the same place under target is overwritten instead of failing the
        // walk.
        Files.copy(file, target.resolve(source.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
        return FileVisitResult.CONTINUE;
    }

}
