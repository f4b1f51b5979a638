package ro.evvono.dvt.externaltools.pattern;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.externaltools.ExternalToolsPattern;

/**
 * Holds the predefined builder patterns of the tool categories, read from the patterns file that
 * ships with the plug-in (<code>predefined_patterns.xml</code> beside this class).
 */
public class PatternStoreUtil {

	static final String PREDEFINED_PATTERNS_FILE = "predefined_patterns.xml"; //$NON-NLS-1$

	private static List<ExternalToolsPattern> fPatterns = new ArrayList<ExternalToolsPattern>();

	/**
	 * Reads the predefined patterns again; the patterns read before are dropped.
	 */
	public static synchronized void load() throws IOException {
		// The list is replaced before reading, so if the file is absent or fails to read, no
		// predefined patterns are left, not the earlier ones.
		fPatterns = new ArrayList<ExternalToolsPattern>();
		// Resolved relative to this class's package.
		InputStream input = PatternStoreUtil.class.getResourceAsStream(PREDEFINED_PATTERNS_FILE);
		if (input == null) {
			throw new IOException("Missing predefined patterns file " + PREDEFINED_PATTERNS_FILE);
		}
		try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
			fPatterns.addAll(Arrays.asList(new PatternReaderWriter().read(reader)));
		}
	}

	/**
	 * @return the patterns of the last {@link #load()}
	 */
	public static synchronized List<ExternalToolsPattern> getPatterns() {
		// A copy, so callers cannot change the stored list or see a later load change it.
		return new ArrayList<ExternalToolsPattern>(fPatterns);
	}
}
