/*
 * Turns a waivers XML file into an ordered list of DVTProblemWaiver objects. It streams the file
 * through a SAX handler that builds one waiver per waiver element and one matcher per match
 * element. The handler keeps the nesting state: whether it is inside waivers, the open waiver and
 * the description being gathered. It rejects misplaced elements or bad severities by throwing,
 * which ends the parse. Unresolved variables, missing waived paths and skipped elements are not
 * errors: they are collected in three lists on the parser, to be read after load returns.
 */
package ro.evvono.dvt.model.problems;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IProject;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;

/**
 * Reads the problem waivers of a waivers file:
 *
 * <pre>
 * &lt;waivers&gt;
 *   &lt;waiver name="..." severity="DISABLED|ERROR|WARNING|INFO"&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;match path="..." message="..." kind="..." category="..." severity="..." attribute="..."/&gt;
 *   &lt;/waiver&gt;
 * &lt;/waivers&gt;
 * </pre>
 *
 * A waiver without a severity keeps the severity of the problems it matches. Environment variables
 * in paths and messages ($VAR, ${VAR}, %VAR%, $env(VAR), $(VAR)) are replaced by their values.
 */
public class DVTProblemWaiversXMLParser {

	private static final String TAG_WAIVERS = "waivers";
	private static final String TAG_WAIVER = "waiver";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_MATCH = "match";

	/**
	 * A problem found in a waivers file, with the line it is on.
	 */
	public static class WaiverProblem {
		private final String fMessage;
		private final File fFile;
		/**
		 * Line taken from the SAX locator when the problem was found; 0 if the parser supplied no
		 * locator.
		 */
		private final int fLine;

		WaiverProblem(String message, File file, int line) {
			fMessage = message;
			fFile = file;
			fLine = line;
		}

		public String getMessage() {
			return fMessage;
		}

		public File getFile() {
			return fFile;
		}

		public int getLine() {
			return fLine;
		}
	}

	/** An environment variable that has no value. */
	public static class UnresolvedEnvWaiverProblem extends WaiverProblem {
		UnresolvedEnvWaiverProblem(String message, File file, int line) {
			super(message, file, line);
		}
	}

	/** A match path (without wildcards) that names no existing file. */
	public static class InexistentFileWaiverProblem extends WaiverProblem {
		InexistentFileWaiverProblem(String message, File file, int line) {
			super(message, file, line);
		}
	}

	private final IProject fProject;

	private final File fFile;

	/**
	 * Set once at creation; when false, match paths are never tested against the file system.
	 */
	private final boolean fCheckInexistentFiles;

	/**
	 * These lists live on the parser rather than the handler, so they outlive load, and a second
	 * load on the same parser adds to them.
	 */
	private final List<UnresolvedEnvWaiverProblem> fUnresolvedVariableWarningMessages = new ArrayList<>();

	private final List<InexistentFileWaiverProblem> fInexistentFileWaiversMessages = new ArrayList<>();

	private final List<String> fMessages = new ArrayList<>();

	private DVTProblemWaiversXMLParser(IProject project, File file, boolean checkInexistentFiles) {
		fProject = project;
		fFile = file;
		fCheckInexistentFiles = checkInexistentFiles;
	}

	/**
	 * @param checkInexistentFiles
	 *            report match paths without wildcards that name no existing file
	 */
	public static DVTProblemWaiversXMLParser newParser(IProject project, File file, boolean checkInexistentFiles) {
		return new DVTProblemWaiversXMLParser(project, file, checkInexistentFiles);
	}

	/**
	 * @return the waivers of the file, numbered in the order they are defined
	 * @throws SAXParseException
	 *             for a file that is not well formed or has a wrong element or attribute value
	 */
	public List<DVTProblemWaiver> load() throws Exception {
		List<DVTProblemWaiver> waivers = new ArrayList<>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		SAXParser saxParser = factory.newSAXParser();
		// The handler appends finished waivers to this list as it parses; a SAXException thrown by
		// the handler propagates out of load.
		saxParser.parse(fFile, new WaiversHandler(waivers));
		return waivers;
	}

	public List<UnresolvedEnvWaiverProblem> getUnresolvedVariableWarningMessages() {
		return fUnresolvedVariableWarningMessages;
	}

	public List<InexistentFileWaiverProblem> getInexistentFileWaiversMessages() {
		return fInexistentFileWaiversMessages;
	}

	/**
	 * @return notes to print on the build console (parts of the file that were skipped)
	 */
	public List<String> getMessages() {
		return fMessages;
	}

	private String getEnvVar(String name) {
		// Without a project only the process environment is consulted; with one, the project's
		// user-defined build configuration variables are asked under the first-invocation priority
		// policy.
		if (fProject == null) {
			return System.getenv(name);
		}
		return BuildConfigManager.getUserDefinedEnvVar(fProject, name,
				BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.FIRST_INVOCATION);
	}

	private String replaceEnvVars(String value, int line) {
		if (value == null) {
			return null;
		}
		Matcher matcher = IDVTConstants.SYSTEM_VARIABLE_PATTERN.matcher(value);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String name = null;
			// The name is taken from the first capturing group that took part in the match; the
			// other groups are skipped.
			for (int i = 1; i <= matcher.groupCount() && name == null; i++) {
				name = matcher.group(i);
			}
			String varValue = getEnvVar(name);
			if (varValue == null) {
				fUnresolvedVariableWarningMessages.add(new UnresolvedEnvWaiverProblem(
						"Unresolved environment variable '" + name + "' in '" + value + "'", fFile, line));
				// An unknown variable is recorded as a problem, and its reference is put back
				// unchanged rather than dropped.
				varValue = matcher.group();
			}
			// quoteReplacement stops a value containing '$' or '\' from being read by
			// appendReplacement as group references or escapes.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(varValue));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	private class WaiversHandler extends DefaultHandler {

		private final List<DVTProblemWaiver> fWaivers;

		private Locator fLocator;

		private DVTProblemWaiver fCurrentWaiver;

		private StringBuilder fDescription;

		private boolean fInWaivers;

		WaiversHandler(List<DVTProblemWaiver> waivers) {
			fWaivers = waivers;
		}

		@Override
		public void setDocumentLocator(Locator locator) {
			fLocator = locator;
		}

		private int line() {
			return fLocator == null ? 0 : fLocator.getLineNumber();
		}

		private SAXParseException error(String message) {
			return new SAXParseException(message, fLocator);
		}

		private Severity severity(Attributes attributes) throws SAXException {
			String value = attributes.getValue("severity");
			// A missing or blank severity yields null, which for a waiver means the problem keeps
			// its own severity.
			if (value == null || value.trim().isEmpty()) {
				return null;
			}
			Severity severity = Severity.from(value);
			if (severity == null) {
				throw error("Invalid severity '" + value + "', expected one of: " + Severity.valuesList());
			}
			return severity;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			switch (qName) {
			case TAG_WAIVERS:
				fInWaivers = true;
				break;
			case TAG_WAIVER:
				// A waiver outside waivers, or one opened while another is still open, aborts the
				// parse.
				if (!fInWaivers || fCurrentWaiver != null) {
					throw error("<waiver> must be placed directly inside <waivers>");
				}
				fCurrentWaiver = new DVTProblemWaiver();
				fCurrentWaiver.setName(attributes.getValue("name"));
				fCurrentWaiver.setSeverity(severity(attributes));
				fCurrentWaiver.setWaiverDef(fFile.getAbsolutePath(), line());
				// The list size counts the waivers already closed, so orders run 0, 1, 2 in file
				// order; since waivers cannot nest, none is pending here.
				fCurrentWaiver.setOrder(fWaivers.size());
				break;
			case TAG_DESCRIPTION:
				if (fCurrentWaiver == null) {
					throw error("<description> must be placed inside <waiver>");
				}
				// Text is gathered from every characters call until the end tag, because SAX may
				// deliver one text node in several pieces.
				fDescription = new StringBuilder();
				break;
			case TAG_MATCH:
				if (fCurrentWaiver == null) {
					throw error("<match> must be placed inside <waiver>");
				}
				fCurrentWaiver.addMatchClause(matcher(attributes));
				break;
			default:
				// Unknown elements are only noted for the console, and parsing continues with
				// their children.
				fMessages.add("Ignoring unknown element <" + qName + "> at line " + line() + " in " + fFile.getAbsolutePath());
			}
		}

		private DVTProblemMatcher matcher(Attributes attributes) throws SAXException {
			DVTProblemMatcher matcher = DVTProblemMatcher.all();
			String path = replaceEnvVars(attributes.getValue("path"), line());
			if (path != null) {
				// Only paths without '*' or '?' are checked, after variable replacement;
				// java.io.File resolves a relative path against the working directory.
				if (fCheckInexistentFiles && path.indexOf('*') < 0 && path.indexOf('?') < 0 && !new File(path).exists()) {
					fInexistentFileWaiversMessages.add(new InexistentFileWaiverProblem(
							"Waived path '" + path + "' does not exist", fFile, line()));
				}
				matcher.setPath(path);
			}
			String message = replaceEnvVars(attributes.getValue("message"), line());
			if (message != null) {
				matcher.setMessage(message);
			}
			// Kind, category and attribute are passed as read, including null when absent, unlike
			// path and message, which are set only when present.
			matcher.setKind(attributes.getValue("kind"));
			matcher.setCategory(attributes.getValue("category"));
			matcher.setAttribute(attributes.getValue("attribute"));
			matcher.setSeverity(severity(attributes));
			return matcher;
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (fDescription != null) {
				fDescription.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			switch (qName) {
			case TAG_WAIVERS:
				fInWaivers = false;
				break;
			case TAG_WAIVER:
				// The waiver joins the list only at its end tag, so its match clauses and
				// description are complete by then.
				fWaivers.add(fCurrentWaiver);
				fCurrentWaiver = null;
				break;
			case TAG_DESCRIPTION:
				// Trimming removes the indentation and line breaks around the description text.
				fCurrentWaiver.setDescription(fDescription.toString().trim());
				fDescription = null;
				break;
			default:
				break;
			}
		}
	}
}
