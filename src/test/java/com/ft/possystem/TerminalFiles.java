package com.ft.possystem;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Lays out the terminal's own files for a test (CI runs as root), and removes what it made.
 */
public class TerminalFiles extends ExternalResource {
    private final Deque<Path> made = new ArrayDeque<>();

    /** Notes the path, or the highest missing folder above it, to be removed after the test. */
    public Path track(String path) {
        Path top = null;
        for (Path p = Paths.get(path); p != null && !Files.exists(p); p = p.getParent()) {
            top = p;
        }
        if (top != null) {
            made.push(top);
        }
        return Paths.get(path);
    }

    public Path write(String path, byte[] data) throws IOException {
        Path file = track(path);
        Files.createDirectories(file.getParent());
        return Files.write(file, data);
    }

    @Override
    protected void after() {
        made.forEach(p -> delete(p.toFile()));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
