package com.calvator.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Static helpers to read, write and copy whole files.
 */
public class FileUtils {
    /**
     * Static helpers only; no instances are made.
     */
    private FileUtils() {
    }

    /**
     * @return the whole content of the file.
     */
    public static byte[] readRawContents(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * @return the whole content of the file as text in the platform's encoding.
     */
    public static String readContents(File file) throws IOException {
        return new String(readRawContents(file));
    }

    /**
     * Writes the bytes to the file, replacing its content and creating its folders if needed.
     */
    public static void writeContents(File file, byte[] contents) throws IOException {
        makeParent(file);
        Files.write(file.toPath(), contents);
    }

    /**
     * Writes the text to the file in the platform's encoding.
     */
    public static void writeContents(File file, String contents) throws IOException {
        writeContents(file, contents.getBytes());
    }

    /**
     * Writes everything read from in to the file; in is left open.
     */
    public static void writeContents(File file, InputStream in) throws IOException {
        makeParent(file);
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies the file from to the file to, replacing it.
     */
    public static void copy(File from, File to) throws IOException {
        makeParent(to);
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Creates the file, empty, and its folders if it does not exist yet.
     */
    public static void makeFile(File file) throws IOException {
        makeParent(file);
        // An existing file is left as it is, since createNewFile then does nothing.
        file.createNewFile();
    }

    /**
     * The absolute path is used so that a bare relative name still has a parent to create. The
     * result of mkdirs is not checked, so a failure shows up only when the file itself is written.
     */
    private static void makeParent(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
