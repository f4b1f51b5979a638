/*
 * Splits a stream of build directives into makelib blocks, each with a logical library name and
 * its own recorded directives, and collects directives outside any block as shared invocation
 * directives. The parser feeds each directive to doRecord, which returns true when an open block
 * took or rejected it. A block opens on the start directive and closes on a MAKELIB_ENDERS
 * directive or on the next start directive. After parsing, preparePlayback puts the shared
 * directives in front of the directives of every block.
 */
package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigParser.InvocationKind;

public class MakelibHandler implements IBuildConfigParserConstants {

	private List<Makelib> makelibs = new ArrayList<Makelib>();
	private List<DirTok> invocationDirToks = new ArrayList<>();
	private Makelib currentMakelib;
	private BuildConfigParser parser;
	private DirTok uvmDirTok;
	
	/**
	 * Rejected with an error inside an open block; isIn matches them as prefixes, so "-top tb" and
	 * "-work=lib" count.
	 */
	private static final List<String> ILLEGAL_DIRECTIVES_INSIDE_MAKELIB = Arrays.asList(new String[] {
			"-work", 
			"-uvm",
			"-uvmhome",
			"-uvmexthome",
			"-ml_uvm",
			"-ovm",
			"-ovmhome",
			"DVT_COMPILATION_ROOT",
			"-top", 
			"+nctop",
			"+xmtop"
	});
	
	/**
	 * Kept out of the shared directives, so blocks never inherit a top selection.
	 */
	private static final List<String> NON_REUSABLE_INVOCATION_DIRECTIVES = Arrays.asList(new String[] {
			"-top",
			"+nctop",
			"+xmtop",

	});
	
	
	public MakelibHandler(BuildConfigParser buildConfigParser) {
		this.parser = buildConfigParser;
	}

	private void startRecording(String libname, DirTok dirTok, String compilationRootConsideringMinusF) {
		currentMakelib = new Makelib(libname, dirTok, compilationRootConsideringMinusF);
	}

	private void stopRecording(DirTok dirTok) {
		currentMakelib.endDirTok = dirTok;
		makelibs.add(currentMakelib);
		currentMakelib = null;
	}

	boolean shouldMakelib() {
		return !makelibs.isEmpty();
	}

	/**
	 * 
	 * @param dirTok
	 * @param compilationRootConsideringMinusF 
	 * @return true if directive is recorded
	 */
	boolean doRecord(DirTok dirTok, String compilationRootConsideringMinusF) {
		if (isRecording()) {
			// A second start directive closes the open block and calls doRecord again; with no
			// block open, that call opens the next block and returns false.
			if (dirTok.directive.startsWith(getDirectiveStartString())) {
				stopRecording(dirTok); // -endlib is used implicitly
				// and we start a new makelib
				return doRecord(dirTok, compilationRootConsideringMinusF);
			}
			if (MAKELIB_ENDERS.contains(dirTok.directive)) {
				stopRecording(dirTok);
				return false;
			}
			// Returns true so the directive counts as consumed, but it is not added to the block.
			if (isIn(dirTok.directive, ILLEGAL_DIRECTIVES_INSIDE_MAKELIB)) {
				parser.reportProblem(REPORT_ERROR, dirTok.directive + " cannot be used inside active "
						+ getDirectiveStartString(),dirTok.token);
				return true;
			}
			if (dirTok.directive.startsWith("-F") || dirTok.directive.startsWith("-f")) {
				// -F/-f are not recorded inside makelib
				return false;
			}
			currentMakelib.toks.add(dirTok);
			return true;
		} else {
			if (dirTok.directive.startsWith(getDirectiveStartString())) {
				String libname=computeLibName(dirTok);
				startRecording(libname,dirTok,compilationRootConsideringMinusF);
			} else if ("-endlib".equals(dirTok.directive)) {
				parser.reportProblem(REPORT_ERROR, dirTok.directive + " used outside active "
						+ getDirectiveStartString(),dirTok.token);
			} else {
				// Shared directives are collected from before and after blocks alike, since
				// preparePlayback prepends all of them.
				if (!isIn(dirTok.directive,NON_REUSABLE_INVOCATION_DIRECTIVES)) {
					invocationDirToks.add(dirTok);
				}
				// Only the latest UVM-related directive is kept; "-uvm" must match exactly, while
				// the others match as prefixes.
				if (dirTok.directive.equals("-uvm") || 
						dirTok.directive.startsWith("-uvmhome") || 
						dirTok.directive.startsWith("-ml_uvm") || 
						dirTok.directive.startsWith("-uvmexthome")) {
					uvmDirTok = dirTok;
				}
			}
		}
		return false;
	}
	
	protected String getDirectiveStartString() {
		return "-makelib";
	}

	private boolean isIn(String fullDirective, List<String> directives) {
		for (String directive : directives) {
			if (fullDirective.startsWith(directive)) {
				if (fullDirective.length()!=directive.length()) {
					// Directive is a prefix of some other directive
					if (Character.isJavaIdentifierPart(fullDirective.charAt(directive.length()))) continue;
				}
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Works on the text after the start directive: empty gives "work", "dir:name" gives the part
	 * after the last colon, and "out/mylib" gives the last path segment "mylib". A name that does
	 * not start with a letter or that has non-word characters draws a warning but is still
	 * returned.
	 */
	private String computeLibName(DirTok dirTok) {
		String path = getLibPath(dirTok);
		
		if (path.isEmpty()) {
			return "work";
		}
		
		String libName;
		if (path.contains(":")) {
			// dir:libname
			int idx = path.lastIndexOf(':');
			libName = path.substring(idx + 1);
		} else {
			libName = Path.fromOSString(path).lastSegment(); 
		}
		if (!libName.matches("[a-zA-Z]\\w*")) {
			parser.reportProblem(REPORT_WARNING, "Bad logical library name: " + libName,dirTok.token);
		}
		return libName;

	}

	protected String getLibPath(DirTok dirTok) {
		return dirTok.directive.substring("-makelib".length()).trim();
	}
	
	public boolean isRecording() {
		return currentMakelib != null;
	}
	
	/**
	 * Each call inserts the shared directives again at index 0, so every block replays them before
	 * its own.
	 */
	void preparePlayback() {
		for (Makelib makelib : makelibs) {
			makelib.toks.addAll(0, invocationDirToks);
		}
		
		
	}

	/**
	 * One recorded block: its start and end tokens, library name, directives, and the compilation
	 * root in effect when it opened.
	 */
	static class Makelib {
		DirTok startDirTok;
		DirTok endDirTok;
		
		String lib;
		List<DirTok> toks = new ArrayList<>();
		String fCompilationRootConsideringMinusF;
		
		public Makelib(String lib,DirTok dirTok,String compilationRootConsideringMinusF) {
			startDirTok=dirTok;
			this.lib=lib;
			this.fCompilationRootConsideringMinusF=compilationRootConsideringMinusF;
		}
		
		public void updateCompilationRootConsideringMinusF(String compilationRootConsideringMinusF) {
			this.fCompilationRootConsideringMinusF=compilationRootConsideringMinusF;
		}
		
		@Override
		public String toString() {
			return lib+" : "+
					toks.stream().limit(3).map(e->e.directive).collect(Collectors.joining(" "));
		}
		
	}

	List<Makelib> getMakelibs() {
		return makelibs;
	}

	public void reset() {
		makelibs.clear();
		invocationDirToks.clear();
		currentMakelib=null;
	}

	public DirTok getUvmDirTok() {
		return uvmDirTok;
	}

	public List<DirTok> getInvocationDirToks() {
		return invocationDirToks;
	}

	public Makelib getCurrentMakelib() {
		return currentMakelib;
	}

	/**
	 * Has an effect only while no block is open.
	 */
	public void ignore(DirTok dirTok) {
		if (!isRecording()) {
			invocationDirToks.remove(dirTok);
		}
	}

	InvocationKind getKind() {
		return InvocationKind.MAKELIB;
	}
	
}
