/*
 * Copies a bundled Mermaid script resource into a temporary file and hands out that file's URI as
 * a string. The copy happens in a nested holder class, so it runs when getMermaidJS first reads
 * PATH, and at most once per class loader. If an IOException occurs, it is logged, PATH stays null
 * and every call returns an empty string.
 */
package ro.evvono.dvt.diagrams.mermaid;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import ro.evvono.dvt.startup.core.DVTLogger;

public enum MermaidManager {

    INSTANCE;

    /**
     * The JVM initialises this class on first access, which makes the copy lazy and thread-safe
     * without explicit locking.
     */
    private static final class MermaidPathHolder {
        static final Path PATH = createTempMermaidJsFile();

        private static Path createTempMermaidJsFile() {
            try {
                Path temp = Files.createTempFile("mermaid-", ".js");

                try (InputStream in = MermaidManager.class.getResourceAsStream(MERMAID_JS_PATH)) {
                    Files.copy(in, temp, StandardCopyOption.REPLACE_EXISTING);
                }
                // The temporary copy is removed when the JVM exits normally.
                temp.toFile().deleteOnExit();
                return temp;

            }
            catch (IOException e) {
                DVTLogger.INSTANCE.logError(e);
            }
            return null;
        }
    }

    /**
     * The leading slash makes the lookup start from the classpath root rather than this package.
     */
    public static final String MERMAID_JS_PATH = "/resources/mermaid/mermaid.dvt.js";

    public static String getMermaidJS() {
        Path mermaidJsPath = MermaidPathHolder.PATH;
        if (mermaidJsPath != null) {
            return mermaidJsPath.toUri().toString();
        }
        else {
            return "";
        }
    }
}
