// Stand-in for the CAD tool's file helpers: text files and class-path resources in UTF-8, '/'-separated paths.
package com.torrazo.utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class AltFile
{
    /** The file's text, or null when it cannot be read. */
    public static String readFile(String path)
    {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Creates or overwrites the file; false when it cannot be written. */
    public static boolean writeFile(String path, String contents)
    {
        try {
            Files.write(Paths.get(path), contents.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** A class-path resource named relative to the anchor's package. */
    public static String readResource(Class<?> anchor, String name)
    {
        try (InputStream in = anchor.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalArgumentException("No resource " + name + " beside " + anchor.getName());
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read resource " + name, e);
        }
    }

    public static boolean ensureDirectory(String path)
    {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean copyFile(String src, String dst)
    {
        try {
            Files.copy(Paths.get(src), Paths.get(dst), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** True for an existing regular file; null or "" is false. */
    public static boolean isExistingFile(String path)
    {
        return path != null && path.length() > 0 && new File(path).isFile();
    }

    public static boolean isAbsolute(String path)
    {
        return new File(path).isAbsolute();
    }

    /** Backslashes become forward slashes. */
    public static String goodSlash(String path)
    {
        return path == null ? null : path.replace('\\', '/');
    }

    public static String ensureTrailingSlash(String path)
    {
        String p = goodSlash(path);
        return p.endsWith("/") ? p : p + "/";
    }

    /** Strips trailing slashes, keeping a lone "/". */
    public static String quellTrailingSlash(String path)
    {
        String p = goodSlash(path);
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /** The text before the last '/', or "" when there is none. */
    public static String getParent(String path)
    {
        String p = goodSlash(path);
        int slash = p.lastIndexOf('/');
        return slash < 0 ? "" : p.substring(0, slash);
    }
}
