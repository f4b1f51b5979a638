/*
 * Links file paths named in comments to candidate paths. Regex patterns registered through
 * putWithErrorReporting are run over a comment by findPFileSubstitute, and the first match whose
 * named PFILE group names an existing regular file links that file to the candidate. The
 * file-to-candidates map and the set of linked candidates are shared state that keeps either side
 * from being linked twice. test reports how each pattern handles a sample string. The project is
 * transient, so after deserialization setProject must run before hasPatterns or isEmpty can report
 * patterns or mappings.
 */
package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.Comment;

/**
 * Provides mapping between .svp files and it's associated .sv file from it's comments
 *
 */
public class Svp2SvCommentMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String PFILE = "PFILE"; 			//$NON-NLS-1$

	private static final String PFILE_GROUP = "(?<"+PFILE+">"; 			//$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Keys are paths captured by a PFILE group; each value set is created here holding exactly one
	 * candidate.
	 */
	private Map<ParserPath, Set<ParserPath>> fSvp2SvMap;

	/**
	 * Every candidate already stored in fSvp2SvMap, checked first so a candidate is linked at most
	 * once.
	 */
	private Set<ParserPath> fSvSet;

	/**
	 * Compiled patterns keyed by their source text; as a HashMap, findPFileSubstitute and test
	 * visit them in no fixed order.
	 */
	private Map<String, Pattern> fPatterns;

	private boolean fDebug;

	/**
	 * Not serialized, so it is null after deserialization until setProject runs.
	 */
	private transient IProject fProject;

	Svp2SvCommentMap(IProject project) {
		fSvp2SvMap = new HashMap<ParserPath, Set<ParserPath>>();
		fSvSet = new HashSet<ParserPath>();
		fPatterns = new HashMap<String, Pattern>();
		fProject = project;

	}

	/**
	 * Returns the linked path, or null when the candidate is already linked, when the first
	 * pattern with a non-null PFILE names an already linked file (remaining patterns are then not
	 * tried), or when no pattern yields an existing non-directory file.
	 */
	public String findPFileSubstitute(String comment, ParserPath gCandidateParserPath) {
		if (fSvSet.contains(gCandidateParserPath))
			// candidate .sv already mapped
			return null;

		for (Pattern p : fPatterns.values()) {
			MatchResult matchResult = getMatchResult(p, comment);
			if (matchResult.matched && matchResult.pfile != null) {
				ParserPath pfileParserPath = new ParserPath(matchResult.pfile);
				if (fSvp2SvMap.containsKey(pfileParserPath)) {
					// PFILE already mapped
					return null;
				}
				IFileInfo fileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(Path.fromOSString(pfileParserPath.path));
				// A capture naming a missing file or a directory is skipped and the next pattern
				// is tried.
				if (fileInfo.exists() && !fileInfo.isDirectory()) {
					// the file referred by the comment exists
					Set<ParserPath> svs = new LinkedHashSet<ParserPath>();
					svs.add(gCandidateParserPath);
					fSvp2SvMap.put(pfileParserPath, svs);
					fSvSet.add(gCandidateParserPath);
					return pfileParserPath.path;
				}
			}
		}
		return null;
	}

	private void printDebug(Comment comment, ParserPath gCandidateParserPath, Pattern p, String pfilePath) {
		String debugMessage = new StringBuilder()
				.append("*** PVLOG COMMENT MAP ***")
				.append("\n")
				.append("Matched pattern:")
				.append("\n")
				.append("'")
				.append(p.pattern())
				.append("'")
				.append(pfilePath == null ? "\n"+"However the (?<PFILE> capturing group did not match any part of the input sequence!" :
					"\n"+"Mapping PVlog file:"+"\n"+pfilePath+
					"\n"+"to:"+"\n"+gCandidateParserPath.path)
				.append("\n")
				.append("Go to: ")
				.append(gCandidateParserPath)
				.append(" at line ")
				.append(comment.getStartLine())
				.append("\n")
				.append("=================================== COMMENT ====================================")
				.append("\n")
				.append(comment.getComment())
				.append("\n")
				.append("================================================================================")
				.append("\n")
				.toString();
		DVTBuildConsoleRegistry.getConsole(fProject).print(debugMessage);
	}

	/**
	 * Returns null on success or an error message otherwise; e.g. "x=(?<PFILE>\S+)" is stored,
	 * while "x=(\S+)" compiles but is rejected. Registering the same text again replaces the
	 * stored pattern.
	 */
	public String putWithErrorReporting(String comment) {
		Pattern p = null;
		try {
			p = Pattern.compile(comment);
		} catch (PatternSyntaxException e) {
			return new StringBuilder("Pattern '") //$NON-NLS-1$
			.append(comment)
			.append("' is not valid: ") //$NON-NLS-1$
			.append(e.getDescription()).toString();
		}

		if (p == null) {
			return new StringBuilder("Pattern '") //$NON-NLS-1$
			.append(comment)
			.append("' is not valid") //$NON-NLS-1$
			.toString();
		}
		// Plain text check, so the group must be written exactly as "(?<PFILE>" to pass.
		if (!p.pattern().contains(PFILE_GROUP)) {
			return new StringBuilder("Pattern '") //$NON-NLS-1$
			.append(comment)
			.append("' doesn't contain a ") //$NON-NLS-1$
			.append(PFILE_GROUP)
			.append(" group")
			.toString();
		}


		fPatterns.put(comment, p);

		return null;
	}

	/**
	 * False whenever no project is set, even if patterns were registered.
	 */
	public boolean hasPatterns() {
		return fProject != null && !fPatterns.isEmpty();
	}

	/**
	 * True whenever no project is set, even if mappings exist.
	 */
	public boolean isEmpty() {
		return fProject == null || fSvp2SvMap.isEmpty();
	}

	public Set<ParserPath> get(ParserPath svpPath) {
		return fSvp2SvMap.get(svpPath);
	}

	public Set<ParserPath> keySet() {
		return fSvp2SvMap.keySet();
	}

	public void setDebug() {
		fDebug = true;
	}

	/**
	 * Builds one line per pattern, each preceded by a newline, saying whether it matched and what
	 * PFILE captured; empty input gives null, and with no patterns the builder stays empty so null
	 * is returned as well.
	 */
	public String test(String testString) {

		if (testString.isEmpty())
			return null;

		StringBuilder result = new StringBuilder();

		for (Pattern p : fPatterns.values()) {
			MatchResult matchResult = getMatchResult(p, testString);
			result.append("\n");

			if (matchResult.matched) {
				result.append(new StringBuilder("Pattern '") //$NON-NLS-1$
						.append(p.pattern())
						.append("'") //$NON-NLS-1$
						.append(" matched.")
						.toString());

				if (matchResult.pfile != null) {
					result.append(new StringBuilder(" PFILE is '").append(matchResult.pfile).append("'.")
							.toString());
				} else {
					result.append(" However the (?<PFILE> capturing group did not match any part of the input sequence!");
				}
			} else {
				result.append(new StringBuilder("Pattern '") //$NON-NLS-1$
						.append(p.pattern())
						.append("'") //$NON-NLS-1$
						.append(" did not match.")
						.toString());
			}
		}

		if (result.toString().isEmpty()) {
			return null;
		} else {
			return result.toString();
		}
	}

	/**
	 * find() accepts a match anywhere in the string, not only a whole-string match; pfile stays
	 * null on no match or when the PFILE group took no part in the match.
	 */
	private MatchResult getMatchResult(Pattern p, String s) {
		Matcher m = p.matcher(s);
		String pfile = null;
		boolean matched;

		matched = m.find();

		if (matched) {
			pfile = m.group(PFILE);
		}

		return new MatchResult(matched, pfile);
	}

	/**
	 * Carries the find() outcome and the PFILE capture from getMatchResult to its callers.
	 */
	private static class MatchResult {

		boolean matched;
		String pfile;

		public MatchResult(boolean matched, String pfile) {
			this.matched = matched;
			this.pfile = pfile;

		}
	}

	@Override
	public String toString() {
		return "no mapping";
	}

	public void setProject(IProject project) {
		fProject = project;
	}

}
