/*
 * Locates resources next to a class's code source and copies them out, whether that code runs from
 * a jar or from a directory of classes. getCodeSourcePath finds where the class was loaded from,
 * and several methods branch on whether that path's file name ends with .jar: jar entries are read
 * through JarFile, and directories through java.io and java.nio. resolveName turns class-relative
 * or slash-rooted names into slash-separated paths from the root package. For directory layouts,
 * resolveSourcePath maps a bin folder to its parent or to a sibling src folder. Copying goes
 * through copyStreamToFile, which closes the source stream it is given, after
 * checkDestinationDirectory has made sure the target is writable.
 */
package ro.evvono.dvt.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class JarUtils{
    /**
     * Size of the byte buffer filled by each read in copyStreamToFile.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies one resource, found the way getFileStream finds it, into destinationDirectory under
     * the last name element of fileName, so "/cfg/a.txt" is written as a.txt.
     */
    public static void extractFile(String fileName, Class<?> classToGetPackageFrom, String destinationDirectory,
                                   boolean createDestinationDirectory) throws IOException {
        // The stream is opened before the destination check, so the finally block below still
        // closes it if that check throws.
        InputStream fileStream = getFileStream(fileName, classToGetPackageFrom);

        try {
            final File destinationFile = checkDestinationDirectory(destinationDirectory, createDestinationDirectory);
            copyStreamToFile(fileStream, new File(destinationFile, new File(fileName).getName()));
        } finally {
            if (fileStream != null) {
                fileStream.close();
            }
        }
    }

    /**
     * Reports whether getFileStream can open the resource. A missing file shows up there as an
     * IOException, which becomes false, and a stream that does open is closed at once by
     * try-with-resources.
     */
    public static boolean exists(String fileName, Class<?> objectToGetPackageFrom) {
        try (InputStream fileStream = getFileStream(fileName, objectToGetPackageFrom)) {
            return (fileStream != null);
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Copies a resource directory out of the jar or class folder that holds referenceClass. With
     * asDeepAsPossible only the directory's contents land in destinationDirectory; otherwise its
     * last name element is kept as a subfolder, so "x/y/f" becomes y/f.
     */
    public static void extractDirectory(String fileName, Class<?> referenceClass, boolean asDeepAsPossible,
                                        String destinationDirectory, boolean createDestinationDirectory)
            throws IOException {
        Path classCodeLocation = getCodeSourcePath(referenceClass);

        if (classCodeLocation == null) {
            throw new IOException(new NullPointerException("getCodeSourcePath() result is null!"));
        }

        String resolvedName = resolveName(fileName, referenceClass);

        File destinationFile = checkDestinationDirectory(destinationDirectory, createDestinationDirectory);

        // If we are dealing with a Jar file then we extract the desired
        // Directory from the Jar
        if (classCodeLocation.getFileName().toString().endsWith(".jar")) {
            // Index where the kept part of each entry name starts. For "x/y", deep gives 3+1=4
            // ("x/y/f" becomes "f") and shallow gives 1+1=2 ("y/f"). A name with no '/' becomes
            // -1+1=0, which keeps the whole name.
            int subPathLength = 0;

            if (asDeepAsPossible) {
                subPathLength = resolvedName.length();
            } else {
                subPathLength = resolvedName.lastIndexOf('/');
                if (subPathLength < 0) {
                    subPathLength = -1;
                }
            }
            subPathLength++;

            JarFile jarFile = null;

            try {
                jarFile = new JarFile(classCodeLocation.toFile());

                Enumeration<JarEntry> entries = jarFile.entries();

                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();

                    if (entry.isDirectory()) {
                        continue;
                    }

                    String entryName = entry.getName();
                    // Matches the prefix on whole name elements: for resolvedName "x/y" the entry
                    // "x/y/f" qualifies but "x/yz/f" does not, and an empty name matches every
                    // entry.
                    if (entryName.startsWith(resolvedName) && (resolvedName.isEmpty()
                            || entryName.length() == resolvedName.length()
                            || entryName.charAt(resolvedName.length()) == '/')) {
                        String newFileName = entryName.substring(subPathLength);
                        // Skips entries that leave nothing after the cut, such as "a" when
                        // resolvedName is empty and deep mode cuts one character.
                        if (newFileName.isEmpty()) {
                            continue;
                        }

                        File file = new File(destinationFile, entryName.substring(subPathLength));

                        // Entries may sit in nested folders, so each file's parent directory is
                        // created on demand before it is written.
                        checkDestinationDirectory(file.getParent(), true);

                        // copyStreamToFile closes the entry's stream, so no entry stream stays
                        // open across loop iterations.
                        copyStreamToFile(jarFile.getInputStream(entry), file);
                    }
                }
            } finally {
                if (jarFile != null) {
                    jarFile.close();
                }
            }
        } else {
            // In a directory layout, a bin folder resolves to its parent for absolute names and to
            // the sibling src folder for relative ones.
            Path resolvedSourcePath = resolveSourcePath(classCodeLocation, fileName.startsWith("/"));
            File sourceFile = new File(resolvedSourcePath.toFile(), resolvedName);

            File[] files = null;
            // Deep mode copies the directory's children straight into the destination, and
            // listFiles gives null when sourceFile is not a directory, so nothing is copied then.
            // Shallow mode copies the directory itself as a subfolder.
            if (asDeepAsPossible) {
                files = sourceFile.listFiles();
            } else {
                files = new File[] {sourceFile};
            }

            copyFilesToDirectory(files, destinationFile);
        }
    }

    /**
     * Builds a File for directoryName under the class's code location, or under its parent when
     * getParent is set, by joining strings with the platform separator. Returns null when the
     * location can't be turned into a path.
     */
    public static File getDirectory(String directoryName, Class<?> classToUseAsReference, boolean getParent) {
        Path path = getCodeSourcePath(classToUseAsReference);

        if (path == null) {
            return null;
        }
        if (getParent) {
            path = path.getParent();
        }
        return new File(path + File.separator + directoryName);
    }

    /**
     * Absolute names outside a jar are read from the file system under the code location, or under
     * the parent of a bin folder. Inside a jar, and for relative names, the class's resource
     * lookup is used. Every path that finds nothing throws IOException instead of returning null.
     */
    public static InputStream getFileStream(String fileName, Class<?> classToGetPackageFrom) throws IOException {
        InputStream fileStream = null;

        if (fileName.startsWith("/")) {
            Path classCodeLocation = getCodeSourcePath(classToGetPackageFrom);
            if (classCodeLocation == null) {
                throw new IOException(new NullPointerException("getCodeSourcePath() result is null!"));
            }
            if (!classCodeLocation.getFileName().toString().endsWith(".jar")) {
                classCodeLocation = resolveSourcePath(classCodeLocation, true);

                try {
                    fileStream = new BufferedInputStream(new FileInputStream(new File(classCodeLocation.toFile(), fileName)));
                } catch (FileNotFoundException e) {
                    throw new IOException("File " + fileName + " doesn't exist!");
                }
            }
            // Inside a jar the file is loaded as a resource of the class
            else {
                fileStream = classToGetPackageFrom.getResourceAsStream(fileName);
            }
        } else {
            // Relative names are loaded as resources of the class
            fileStream = classToGetPackageFrom.getResourceAsStream(fileName);
        }
        if (fileStream == null) {
            throw new IOException("File " + fileName + " doesn't exist!");
        }
        return fileStream;
    }

    /**
     * Lists URLs for resources at or below fileName whose path ends with name.
     */
    public static List<URL> getFileURLs(final String name, final String fileName, final Class<?> referenceObject)
            throws IOException {
        Path classCodeLocation = getCodeSourcePath(referenceObject);

        if (classCodeLocation == null) {
            throw new IOException(new NullPointerException("getCodeSourcePath() result is null!"));
        }

        String resolvedName = resolveName(fileName, referenceObject);

        List<URL> list = null;

        if (classCodeLocation.getFileName().toString().endsWith(".jar")) {
            try (JarFile jarFile = new JarFile(classCodeLocation.toFile())) {
                // Jar entries match by plain string prefix and suffix, so name "a.xml" also
                // matches an entry ending in "ba.xml".
                list = jarFile.stream().filter(c -> {
                    return (c.getName().startsWith(resolvedName) && c.getName().endsWith(name));
                }).map(c -> {
                    try {
                        // Each URL has the form jar:<jar file URL>!/<entry name>. Entries whose
                        // URL can't be built map to null and are dropped by the next filter.
                        return new URL("jar:" + classCodeLocation.toUri().toURL() + "!/" + c.getName());
                    } catch (Exception e) {
                        return null;
                    }
                }).filter(url -> url != null).collect(Collectors.toList());
            }
        } else {
            Path resolvedSourcePath = resolveSourcePath(classCodeLocation, fileName.startsWith("/"));

            Path startFrom = resolvedSourcePath.resolve(resolvedName);

            // Files.walk throws an IOException when startFrom doesn't exist. Path.endsWith
            // compares whole name elements here, so "a.xml" matches ".../a.xml" but not
            // ".../ba.xml", unlike the jar branch.
            try (Stream<Path> walk = Files.walk(startFrom, FileVisitOption.FOLLOW_LINKS)) {
                list = walk.filter(path -> path.endsWith(name)).map(path -> {
                    try {
                        return path.toUri().toURL();
                    } catch (Exception e) {
                        return null;
                    }
                }).filter(Objects::nonNull).collect(Collectors.toList());
            }
        }
        return list;
    }

    /**
     * Copies every byte of sourceStream into destinationFile, replacing any existing content, and
     * closes both streams, so the caller hands over ownership of sourceStream.
     */
    public static void copyStreamToFile(InputStream sourceStream, File destinationFile) throws IOException {
        try (BufferedOutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFile))) {

            // A stream that is already buffered is reused, so the close below reaches the caller's
            // stream either way.
            BufferedInputStream fileInputStream = (sourceStream instanceof BufferedInputStream) ? (BufferedInputStream) sourceStream
                    : new BufferedInputStream(sourceStream);

            try {
                byte[] b = new byte[BUFFER_SIZE];
                int len = 0;

                // read returns -1 at end of stream, which ends the loop.
                while ((len = fileInputStream.read(b)) > 0) {
                    fileOutputStream.write(b, 0, len);
                }
            } finally {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
        }
    }

    /**
     * Turns the location the class was loaded from, a jar file or a classes directory, into a
     * Path. If the URL is not a valid URI, it falls back to the URL's raw path, then to that path
     * with a leading slash before a drive letter removed. Returns null when every attempt fails.
     */
    public static Path getCodeSourcePath(Class<?> classToUseAsReference) {
        URL soruceCodeLocation = classToUseAsReference.getProtectionDomain().getCodeSource().getLocation();

        Path path = null;

        try {
            path = Paths.get(soruceCodeLocation.toURI());
        } catch (URISyntaxException e) {
            String stringPath = soruceCodeLocation.getPath();
            // Maybe the problem is slash that appears at the beginning
            // of Windows paths
            try {
                path = Paths.get(stringPath);
            } catch (InvalidPathException e1) {
                // For example "/C:/lib/app.jar" becomes "C:/lib/app.jar"; paths without that shape
                // stay unchanged.
                stringPath = stringPath.replaceFirst("^/(.:/)", "$1");
                try {
                    path = Paths.get(stringPath);
                } catch (InvalidPathException e2) {
                }
            }
        }

        return path;
    }

    /**
     * Returns destinationDirectory as a File, creating it and any parents when allowed. Throws if
     * the path is missing and creation is not allowed, if mkdirs fails, or if the result isn't
     * writable.
     */
    private static File checkDestinationDirectory(String destinationDirectory, boolean createIfDoesntExists)
            throws IOException {
        final File destinationFile = new File(destinationDirectory);
        if (!destinationFile.exists()) {
            if (!createIfDoesntExists) {
                throw new IOException("Destination directory " + destinationDirectory + " doesn't exist!");
            }

            boolean created = destinationFile.mkdirs();
            if (!created) {
                throw new IOException("Couldn't create destination directory " + destinationDirectory + "!");
            }
        }

        if (!destinationFile.canWrite()) {
            throw new IOException("Couldn't write in destination directory " + destinationDirectory + "!");
        }

        return destinationFile;
    }

    /**
     * Recursively copies files and directories into destinationDirectory, keeping their names. A
     * null array copies nothing, and entries that are neither file nor directory are skipped.
     */
    private static void copyFilesToDirectory(File[] files, File destinationDirectory)
            throws FileNotFoundException, IOException {
        if (files == null) {
            return;
        }

        // The target is created at each level, so a nested directory has its folder before its
        // files are written.
        checkDestinationDirectory(destinationDirectory.getAbsolutePath(), true);

        for (File f : files) {
            File newFile = new File(destinationDirectory, f.getName());
            if (f.isFile()) {
                copyStreamToFile(new BufferedInputStream(new FileInputStream(f)), newFile);
            } else if (f.isDirectory()) {
                copyFilesToDirectory(f.listFiles(), newFile);
            }
        }
    }

    /**
     * Turns a resource name into a slash-separated path from the root package. A relative name
     * gets the class's package in front, so "res/a/" with class p.q.Foo gives "p/q/res/a". An
     * absolute name loses its leading slash, so "/res" gives "res". One trailing slash is removed.
     */
    public static String resolveName(String name, Class<?> cls) {
        String resolvedName = null;
        // Relative names are relative to the referenced class package
        if (!name.startsWith("/")) {
            // Extract component type of any arrays
            Class<?> clazz = cls;

            // Array class names look like "[Lp.q.Foo;", so the element type's name is used
            // instead.
            while (clazz.isArray()) {
                clazz = clazz.getComponentType();
            }

            String baseName = clazz.getName();
            final int index = baseName.lastIndexOf('.');
            // A class in the unnamed package has no dot, so the name is used as is.
            if (index != -1) {
                resolvedName = baseName.substring(0, index).replace('.', '/') + "/" + name;
            } else {
                resolvedName = name;
            }
        }
        // Absolute names are relative to the root package
        else {
            resolvedName = name.substring(1);
        }

        if (resolvedName.endsWith("/")) {
            resolvedName = resolvedName.substring(0, resolvedName.length() - 1);
        }

        return resolvedName;
    }

    /**
     * If @path points to a bin folder, resolves to the parent of bin when @getParent is set and to the sibling src
     * folder otherwise; any other path is returned unchanged.
     */
    private static Path resolveSourcePath(Path path, boolean getParent) {
        Path resolvedSourcePath = null;
        // Path.endsWith compares whole name elements, so only a last element named exactly bin
        // matches.
        if (path.endsWith("bin")) {
            if (getParent) {
                resolvedSourcePath = path.getParent();
            } else {
                resolvedSourcePath = path.resolveSibling("src");
            }
        } else {
            resolvedSourcePath = path;
        }

        return resolvedSourcePath;
    }
}
