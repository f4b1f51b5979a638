package ro.evvono.dvt.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfBaseElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * Utilities shared by the IDE and the batch tools: system variable expansion, path forms,
 * session properties, process helpers and small conversions.
 */
public class DVTUtilsCommon {

	public static final DVTUtilsCommon INSTANCE = new DVTUtilsCommon();

	/**
	 * What {@link DVTUtilsCommon#replaceAllSystemVariables(String, ReplaceSysvarsPolicy, IEnvironmentProvider)}
	 * does with a variable that has no value.
	 */
	public enum ReplaceSysvarsPolicy {
		/** the reference stays in the text as written */
		LEAVE_UNREPLACED,
		/** the reference is removed */
		REPLACE_WITH_EMPTY,
		/** the whole result is null */
		RETURN_NULL
	}

	/**
	 * Source of the values of system variables.
	 */
	public interface IEnvironmentProvider {
		String getenv(String name);
	}

	/**
	 * The process environment, used when no provider is given.
	 */
	private static final IEnvironmentProvider SYSTEM_ENVIRONMENT = System::getenv;

	/**
	 * Results of {@link #resolveDirectorySubstitute(String, String, String)}, by path and prefixes.
	 */
	private final Map<String, String> fFileSubstituteCache = new ConcurrentHashMap<>();

	/**
	 * A distinct instance compared by ==, marking a cached miss. ConcurrentHashMap holds no null
	 * values, and no computed result is this object.
	 */
	private static final String NO_SUBSTITUTE = new String();

	protected DVTUtilsCommon() {
	}

	/**
	 * Expands the system variables ($VAR, ${VAR}, %VAR%, $env(VAR), $(VAR)) from the process
	 * environment.
	 * 
	 * @return the expanded text, or null if a variable has no value
	 */
	public String replaceAllSystemVariables(String text) {
		return replaceAllSystemVariables(text, ReplaceSysvarsPolicy.RETURN_NULL, null);
	}

	/**
	 * Expands the system variables ($VAR, ${VAR}, %VAR%, $env(VAR), $(VAR)) of the text.
	 * 
	 * @param policy
	 *            what to do with a variable that has no value
	 * @param provider
	 *            gives the variable values; null for the process environment
	 * @return the expanded text; null for a null text, or when a variable has no value and the
	 *         policy is {@link ReplaceSysvarsPolicy#RETURN_NULL}
	 */
	public String replaceAllSystemVariables(String text, ReplaceSysvarsPolicy policy, IEnvironmentProvider provider) {
		if (text == null) {
			return null;
		}
		if (provider == null) {
			provider = SYSTEM_ENVIRONMENT;
		}
		Matcher matcher = IDVTConstants.SYSTEM_VARIABLE_PATTERN.matcher(text);
		// Text with no reference comes back as the same object.
		if (!matcher.find()) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		do {
			String name = null;
			// the alternatives of the pattern each have their own group
			for (int i = 1; i <= matcher.groupCount() && name == null; i++) {
				name = matcher.group(i);
			}
			// A match with no group set has no name, so it is handled like a variable with no
			// value.
			String value = (name == null) ? null : provider.getenv(name);
			if (value != null) {
				// Quoted so '$' and '\' in the value are copied literally and not read as group
				// references.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
			} else if (policy == ReplaceSysvarsPolicy.RETURN_NULL) {
				// Any text built so far is dropped.
				return null;
			} else if (policy == ReplaceSysvarsPolicy.REPLACE_WITH_EMPTY) {
				matcher.appendReplacement(sb, "");
			} else {
				// Puts the reference back exactly as matched.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group()));
			}
		} while (matcher.find());
		// Copies the text after the last reference.
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Closes quietly; null is allowed.
	 */
	public void closeClosable(AutoCloseable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
			// nothing to do, the resource is dropped anyway
		}
	}

	/**
	 * Brings a path to the form used on this platform: on Windows the Cygwin form
	 * (/cygdrive/c/dir) becomes a drive path and '/' becomes '\'; elsewhere '\' separators of a
	 * Windows drive path (c:\dir) become '/'.
	 */
	public String getCrossPlatformPath(String path) {
		if (path == null) {
			return null;
		}
		if (Platform.OS_WIN32.equals(Platform.getOS())) {
			// The drive letter is at index 10. "/cygdrive/c/dir" becomes "c:/dir" and then
			// "c:\dir"; "/cygdrive/c" alone becomes "c:\".
			if (path.startsWith("/cygdrive/") && path.length() >= 11) {
				String rest = path.length() > 11 ? path.substring(11) : "";
				path = path.charAt(10) + ":" + (rest.isEmpty() ? "/" : rest);
			}
			return path.replace('/', '\\');
		}
		// Only a drive path such as "c:\dir" changes, to "c:/dir". Other paths keep their
		// backslashes.
		if (path.length() > 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':' && path.charAt(2) == '\\') {
			return path.replace('\\', '/');
		}
		return path;
	}

	/**
	 * @return the workspace project of the element, or null
	 */
	public IProject getProject(IRfBaseElement element) {
		if (element == null) {
			return null;
		}
		IRfSingleLangProject rfProject = element.getRfProject();
		return (rfProject == null) ? null : rfProject.getProject();
	}

	/**
	 * @return the accessible DVT projects of the workspace
	 */
	public static IProject[] getProjects() {
		List<IProject> result = new ArrayList<>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (Utils.isAccessibleDVTProject(project)) {
				result.add(project);
			}
		}
		return result.toArray(new IProject[result.size()]);
	}

	public long convertByteToMb(long bytes) {
		// Integer division drops the rest: 1,572,864 bytes (1.5 MB) gives 1.
		return bytes / (1024L * 1024L);
	}

	public double convertMbToGb(long megabytes) {
		// Example: 1536 MB gives 1.5.
		return megabytes / 1024.0;
	}

	/**
	 * @return the size with the largest unit that keeps it at least 1, e.g. "1.5 MB"; negative
	 *         sizes keep their sign
	 */
	public static String convertBytesToSuitableUnitString(long bytes) {
		final String[] units = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
		// Math.abs is taken on the double, since for Long.MIN_VALUE the long form would stay
		// negative.
		double value = Math.abs((double) bytes);
		int unit = 0;
		// Stops at EB. 1536 bytes gives "1.5 KB" and 1,572,864 gives "1.5 MB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		String sign = bytes < 0 ? "-" : "";
		// Locale.ROOT keeps '.' as the decimal separator whatever the default locale. At most two
		// decimals are shown, and trailing zeros go, so 1024 gives "1 KB".
		return sign + new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value) + " " + units[unit];
	}

	/**
	 * Reads the session property of the resource and removes it.
	 * 
	 * @return true if the property was set to Boolean.TRUE or "true"
	 */
	public boolean readClearBooleanSessionProperty(IResource resource, QualifiedName key) {
		Object value = readClearSessionProperty(resource, key);
		// Case-sensitive: the text "TRUE" gives false.
		return Boolean.TRUE.equals(value) || "true".equals(value);
	}

	/**
	 * Reads the session property of the resource and removes it.
	 * 
	 * @return the value as text, or null if it was not set
	 */
	public String readClearStringSessionProperty(IResource resource, QualifiedName key) {
		Object value = readClearSessionProperty(resource, key);
		return (value == null) ? null : value.toString();
	}

	private Object readClearSessionProperty(IResource resource, QualifiedName key) {
		// An inaccessible resource is neither read nor cleared, and null comes back.
		if (resource == null || !resource.isAccessible()) {
			return null;
		}
		try {
			Object value = resource.getSessionProperty(key);
			// Cleared only when set, so reading an absent property writes nothing.
			if (value != null) {
				resource.setSessionProperty(key, null);
			}
			return value;
		} catch (CoreException e) {
			// A failure in the read or in the clear gives null.
			return null;
		}
	}

	/**
	 * Maps a path under the directory prefix to the same relative path under the substitute
	 * directory, if that file exists. Results are cached until {@link #cleanFileSubstituteCache()}.
	 * 
	 * @return the substituted path, or null if the path is not under the prefix or the result does
	 *         not exist
	 */
	public String resolveDirectorySubstitute(String path, String directoryPrefix, String substitute) {
		// One entry per path, prefix and substitute, joined with the path separator.
		String key = path + File.pathSeparatorChar + directoryPrefix + File.pathSeparatorChar + substitute;
		String cached = fFileSubstituteCache.get(key);
		if (cached == null) {
			cached = resolveDirectorySubstitute(path, directoryPrefix, substitute, true);
			// Misses are cached too, so a file created later is not seen until the cache is
			// cleaned.
			fFileSubstituteCache.put(key, cached == null ? NO_SUBSTITUTE : cached);
		}
		return cached == NO_SUBSTITUTE ? null : cached;
	}

	/**
	 * Maps a path under the directory prefix to the same relative path under the substitute
	 * directory.
	 * 
	 * @param mustExist
	 *            if true, a result that does not exist gives null
	 * @return the substituted path, or null if the path is not under the prefix
	 */
	public String resolveDirectorySubstitute(String path, String directoryPrefix, String substitute, boolean mustExist) {
		if (path == null || directoryPrefix == null || substitute == null) {
			return null;
		}
		// Trailing separators are dropped so "/a/b/" and "/a/b" match alike.
		String prefix = trimSeparators(directoryPrefix);
		if (!path.startsWith(prefix)) {
			return null;
		}
		String rest = path.substring(prefix.length());
		if (!rest.isEmpty() && rest.charAt(0) != '/' && rest.charAt(0) != File.separatorChar) {
			// the prefix ends inside a path segment, e.g. /a/bc under /a/b
			return null;
		}
		// Example: "/a/b/c.v" under "/a/b" with substitute "/x/" gives "/x/c.v".
		String result = trimSeparators(substitute) + rest;
		if (mustExist && !new File(result).exists()) {
			return null;
		}
		return result;
	}

	private static String trimSeparators(String dir) {
		int end = dir.length();
		// end > 1 keeps at least one character, so a lone "/" does not become empty.
		while (end > 1 && (dir.charAt(end - 1) == '/' || dir.charAt(end - 1) == File.separatorChar)) {
			end--;
		}
		return dir.substring(0, end);
	}

	public void cleanFileSubstituteCache() {
		fFileSubstituteCache.clear();
	}

	public String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		// Includes the causes and suppressed exceptions, as printStackTrace writes them.
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * @return the current date and time, e.g. "2024-05-17 14:03:59"
	 */
	public String getCurrentTime() {
		// A new format each call, using the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * @return true if another open text editor still shows the document (a cloned editor); an
	 *         editor whose text widget is already disposed does not count
	 */
	public boolean isOpenClonedEditorSharingSameDocument(IDocument document) {
		if (document == null || !PlatformUI.isWorkbenchRunning()) {
			return false;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		int count = 0;
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference reference : page.getEditorReferences()) {
					// false skips editors not yet restored instead of creating them.
					IEditorPart editor = reference.getEditor(false);
					ITextEditor textEditor = (editor == null) ? null : editor.getAdapter(ITextEditor.class);
					if (textEditor == null) {
						continue;
					}
					IDocumentProvider provider = textEditor.getDocumentProvider();
					// The same document object is required, not an equal one.
					if (provider == null || provider.getDocument(textEditor.getEditorInput()) != document) {
						continue;
					}
					Control control = textEditor.getAdapter(Control.class);
					if (control != null && !control.isDisposed()) {
						count++;
					}
				}
			}
		}
		return count > 0;
	}

	/**
	 * @return the process id, or -1 if the platform does not give it
	 */
	public int getPid(Process process) {
		try {
			return (int) process.pid();
		} catch (UnsupportedOperationException e) {
			return -1;
		}
	}

	/**
	 * Region of the text of the definition in the document.
	 * 
	 * @param fullLines
	 *            extend the region to the start of its first line and the end of its last line
	 * @return null if the definition has no known offsets or lies outside the document
	 */
	public IRegion getFoldingRegion(IRfDefElement defElement, IDocument doc, boolean fullLines) throws org.eclipse.jface.text.BadLocationException {
		if (defElement == null || doc == null) {
			return null;
		}
		int start = defElement.getStartOffset();
		int end = defElement.getEndOffset();
		// An empty document, or a start at or past its end, gives null.
		if (start < 0 || end < start || start >= doc.getLength()) {
			return null;
		}
		// the end offset is just past the definition
		end = Math.min(end, doc.getLength());
		if (fullLines) {
			IRegion firstLine = doc.getLineInformationOfOffset(start);
			start = firstLine.getOffset();
			// end - 1 is the last character, and max keeps an empty definition on its start line.
			// Example: in "ab\ncd\n", offsets 1 to 4 give offset 0, length 6, since line lengths
			// include the delimiter.
			int lastLine = doc.getLineOfOffset(Math.max(start, end - 1));
			end = doc.getLineOffset(lastLine) + doc.getLineLength(lastLine);
		}
		return new Region(start, end - start);
	}

	/**
	 * Runs the command and waits for it.
	 * 
	 * @param timeout
	 *            in milliseconds
	 * @return what the program wrote on its standard output and then its error output
	 * @throws IOException
	 *             if it can not start or runs longer than the timeout
	 */
	public String executeProgram(List<String> command, String workingDirectory, long timeout) throws IOException {
		DVTProcessRunner runner = new DVTProcessRunner(command);
		if (workingDirectory != null) {
			runner.setWorkingDir(new File(workingDirectory));
		}
		runner.run(new NullProgressMonitor(), timeout);
		// Standard output first, then error output, with nothing between them.
		return runner.getStandardOutput() + runner.getErrorOutput();
	}

	/**
	 * Hands each line the process writes on its standard and error outputs to the consumers, from
	 * two daemon threads that end with the streams.
	 */
	public void attachOutputConsumers(Process process, Consumer<String> stdoutConsumer, Consumer<String> stderrConsumer) {
		startLineReader(process.getInputStream(), stdoutConsumer, "stdout");
		startLineReader(process.getErrorStream(), stderrConsumer, "stderr");
	}

	private static void startLineReader(InputStream stream, Consumer<String> consumer, String name) {
		Thread reader = new Thread(() -> {
			// Read with the platform default charset. Closing the reader closes the stream.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(stream))) {
				String line;
				while ((line = br.readLine()) != null) {
					// A null consumer still reads the stream to its end, dropping the lines.
					if (consumer != null) {
						consumer.accept(line);
					}
				}
			} catch (IOException e) {
				// the stream closed with the process
			}
		}, "DVT process " + name + " reader");
		// Daemon, so a reader left waiting does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Compares two deques element by element, in order (deques do not define equals).
	 */
	public static boolean compareDeques(Deque<?> first, Deque<?> second) {
		if (first == second) {
			return true;
		}
		// The first == second check above also covers both being null. Equal sizes let the second
		// iterator run in step with the first.
		if (first == null || second == null || first.size() != second.size()) {
			return false;
		}
		Iterator<?> it1 = first.iterator();
		Iterator<?> it2 = second.iterator();
		while (it1.hasNext()) {
			// Objects.equals, so two null elements count as equal.
			if (!Objects.equals(it1.next(), it2.next())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The encoded names are not decoded here: decoding belongs to the licensing client, which is
	 * not part of this build. The text is handed back as it came.
	 */
	public String dec(String encoded) {
		return encoded;
	}
}
