/*
 * Keeps per-project preprocessing state: the mode, the compilation wrapper with its P-to-G file
 * map, a cached dummy macro info, and also a running total of computation time and the
 * comment-scan contributors per language. Most queries go through getPToGMap. A path is a P file
 * when it is in the map's getAllSvps set and a G file when it is in getAllSvs. That choice drives
 * the mode-based compilation skip, the translation between P and G paths, and the diff updates
 * passed to PreprocDiffManager. Run-on-save is a template: resolveRunOnSave checks the
 * preconditions and hands off to the abstract doRunOnSave. clear drops one project's entries.
 */
package ro.evvono.dvt.model.preproc;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.Svp2SvDirectMap;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon.MessageSink;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.preproc.PreprocConstCommon.PreprocFileType;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

public abstract class PreprocUtilsCommon {

	/**
	 * The mode per project, set by the directive methods and notifyPVlogProject. A project with no
	 * entry counts as not using preprocessing.
	 */
	protected Map<IProject, PreprocMode> pvlogProjectModes = new HashMap<>(1);

	/**
	 * The compilation wrapper per project, reached through the PToGMap methods. Having a wrapper
	 * is what makes any path count as P or G.
	 */
	private Map<IProject, PreprocCompilationWrapper> pToGMap = new HashMap<>(1);

	private Map<IProject, IMacroInfo> cachedDummyMacroInfo = new HashMap<>(1);

	/**
	 * Total computation time spent during preprocessing, printed in the build
	 * console summary
	 */
	private long totalPreprocComputationTime;

	/**
	 * Set by a subclass when run-on-save fires in COMPILE_GENERATED mode; read and reset through
	 * the accessors below.
	 */
	protected boolean performedRunOnSaveGMode;

	/**
	 * At most one contributor per language; see addCommentScanContributor.
	 */
	private Map<LanguageKind, IPVlogCommentScanContributor> commentScanContributorMap = new EnumMap<>(
			LanguageKind.class);

	/**
	 * True only for COMPILE_PREPROC or COMPILE_GENERATED. A null project, a missing entry or any
	 * other mode gives false.
	 */
	public boolean isPreprocSupportEnabled(IProject project) {

		if (project == null) {
			return false;
		}

		PreprocMode preprocMode = pvlogProjectModes.get(project);

		if (!PreprocMode.COMPILE_PREPROC.equals(preprocMode) && !PreprocMode.COMPILE_GENERATED.equals(preprocMode)) {
			return false;
		}

		return true;
	}

	/**
	 * Overwrites any earlier mode without conditions, unlike the compile-preproc directive below.
	 */
	public void pverilogModeDirective(IProject project, PreprocMode preprocMode) {
		pvlogProjectModes.put(project, preprocMode);
	}

	/**
	 * The only case ignored is a COMPILE_PREPROC request over a stored COMPILE_GENERATED.
	 * Switching from preproc to generated, or repeating a mode, is stored.
	 */
	public void pverilogCompilePreprocDirective(IProject project, PreprocMode preprocMode) {

		/*
		 * A previously set G-mode is not overwritten by the preproc mode
		 */
		if (PreprocMode.COMPILE_GENERATED.equals(pvlogProjectModes.get(project))
				&& PreprocMode.COMPILE_PREPROC.equals(preprocMode)) {

			return;
		}

		pvlogProjectModes.put(project, preprocMode);
	}

	public PreprocMode getPreprocMode(IProject project) {
		return pvlogProjectModes.get(project);
	}

	/**
	 * The first notification sets the default COMPILE_PREPROC. Any existing entry, whatever its
	 * mode, is left alone.
	 */
	public void notifyPVlogProject(IProject project) {

		if (pvlogProjectModes.containsKey(project)) {
			/*
			 * Previously recognized as PVLOG project
			 */
			return;
		}

		pvlogProjectModes.put(project, PreprocMode.COMPILE_PREPROC);
	}

	public PreprocCompilationWrapper getPreprocCompilationWrapper(IProject project) {

		if (project != null && pToGMap.containsKey(project)) {
			return pToGMap.get(project);
		}

		return null;
	}

	public void putPToGMap(IProject project, PreprocCompilationWrapper preprocCompilationWrapper) {

		pToGMap.put(project, preprocCompilationWrapper);
	}

	protected void removePToGMap(IProject project) {

		pToGMap.remove(project);
	}

	public Svp2SvDirectMap getPToGMap(IProject project) {

		PreprocCompilationWrapper preprocCompilationWrapper = getPreprocCompilationWrapper(project);

		if (preprocCompilationWrapper == null) {
			return null;
		}

		return preprocCompilationWrapper.getPToGMap();
	}

	/**
	 * Reverse lookup from a G path. When several P files map to it, the first in the set's
	 * iteration order is returned. It returns null when there is no map, the map is empty, or
	 * nothing matches.
	 */
	public String getPPath(String gPath, IProject project) {

		Svp2SvDirectMap svp2SvDirectMap = getPToGMap(project);

		if (svp2SvDirectMap == null || svp2SvDirectMap.isEmpty()) {
			return null;
		}

		Set<String> pFiles = svp2SvDirectMap.getSvpsFromFileAbsolutePath(gPath);

		if (pFiles == null || pFiles.isEmpty()) {
			return null;
		}

		return (String) pFiles.toArray()[0];
	}

	/**
	 * Forward lookup from a P path, with the same first-element rule and the same null cases as
	 * getPPath.
	 */
	public String getGPath(String pPath, IProject project) {

		Svp2SvDirectMap svp2SvDirectMap = getPToGMap(project);

		if (svp2SvDirectMap == null || svp2SvDirectMap.isEmpty()) {
			return null;
		}

		Set<String> gFiles = svp2SvDirectMap.getSvsFromFilename(pPath);

		if (gFiles == null || gFiles.isEmpty()) {
			return null;
		}

		return (String) gFiles.toArray()[0];
	}

	/**
	 * When isPFile is true the project has a wrapper, so pToGMap.get below finds one. The
	 * NullProgressMonitor means the diff cannot be cancelled and reports no progress.
	 */
	public void onPChange(IProject project, ParserPath parserPath, String pDocumentContent) {

		if (!isPFile(project, parserPath)) {
			return;
		}

		PreprocDiffWrapper preprocDiffWrapper = new PreprocDiffWrapper().pFilePath(parserPath.path).project(project)
				.isDebugActive(pToGMap.get(project).isDebugActive()).pDocumentContent(pDocumentContent)
				.diffAlgorithmType(pToGMap.get(project).getDiffAlgorithmType());

		IProgressMonitor monitor = new NullProgressMonitor();

		PreprocDiffManager.INSTANCE.onPChange(preprocDiffWrapper, monitor);
	}

	/**
	 * Returns true only when the path is a G file and a diff update was started.
	 */
	public boolean onGChange(IProject project, ParserPath parserPath) {

		if (!isGFile(project, parserPath)) {
			return false;
		}

		PreprocDiffWrapper preprocDiffWrapper = new PreprocDiffWrapper().gFilePath(parserPath.path)
				.isDebugActive(pToGMap.get(project).isDebugActive()).project(project)
				.diffAlgorithmType(pToGMap.get(project).getDiffAlgorithmType());

		IProgressMonitor monitor = new NullProgressMonitor();

		PreprocDiffManager.INSTANCE.onGChange(preprocDiffWrapper, monitor);

		return true;
	}

	/**
	 * Exact string match of the parser path against the map's P set, so a differently spelled path
	 * for the same file does not match.
	 */
	public boolean isPFile(IProject project, ParserPath parserPath) {

		if (project == null || parserPath == null) {
			return false;
		}

		Svp2SvDirectMap svp2SvDirectMap = getPToGMap(project);
		if (svp2SvDirectMap == null) {
			return false;
		}

		Set<String> allSvps = svp2SvDirectMap.getAllSvps();
		if (allSvps == null) {
			return false;
		}

		return allSvps.contains(parserPath.path);
	}

	public boolean isPFile(IFile file) {

		if (file == null) {
			return false;
		}

		IProject project = file.getProject();
		if (project == null) {
			return false;
		}

		ParserPath parserPath = DVTFileUtils.getInstance().resource2parser(file);
		if (parserPath == null) {
			return false;
		}

		return isPFile(project, parserPath);
	}

	/**
	 * A P file counts as compiled unless the mode skips P files, which happens in
	 * COMPILE_GENERATED.
	 */
	public boolean isCompiledPFile(IProject project, ParserPath parserPath) {

		if (!isPFile(project, parserPath) || shouldSkipCompilation(project, parserPath)) {
			return false;
		}

		return true;
	}

	public boolean isGFile(IProject project, ParserPath parserPath) {

		if (project == null || parserPath == null) {
			return false;
		}

		Svp2SvDirectMap svp2SvDirectMap = getPToGMap(project);
		if (svp2SvDirectMap == null) {
			return false;
		}

		Set<String> allSvs = svp2SvDirectMap.getAllSvs();
		if (allSvs == null) {
			return false;
		}

		return allSvs.contains(parserPath.path);
	}

	public boolean isGFile(IFile file) {

		IProject project = file.getProject();
		if (project == null) {
			return false;
		}

		ParserPath parserPath = DVTFileUtils.getInstance().resource2parser(file);
		if (parserPath == null) {
			return false;
		}

		return isGFile(project, parserPath);
	}

	/**
	 * True when the path is on either side of the map.
	 */
	public boolean isMappedFile(IProject project, ParserPath parserPath) {

		if (!isPFile(project, parserPath) && !isGFile(project, parserPath)) {
			return false;
		}

		return true;
	}

	/**
	 * Refreshes the diff for a G file only when pFilePath is among the P files mapped to
	 * gFilePath. The P path is used only for that check, because onGChange receives only the G
	 * path.
	 */
	public void diff(IProject project, String pFilePath, String gFilePath) {

		PreprocCompilationWrapper preprocCompilationWrapper = pToGMap.get(project);

		if (preprocCompilationWrapper == null) {
			return;
		}

		Svp2SvDirectMap svp2SvDirectMap = preprocCompilationWrapper.getPToGMap();

		if (svp2SvDirectMap == null) {
			return;
		}

		Set<String> mappedSvps = svp2SvDirectMap.getSvpsFromFileAbsolutePath(gFilePath);

		if (mappedSvps == null || !mappedSvps.contains(pFilePath)) {
			return;
		}

		PreprocDiffWrapper preprocDiffWrapper = new PreprocDiffWrapper().gFilePath(gFilePath).project(project)
				.isDebugActive(preprocCompilationWrapper.isDebugActive())
				.diffAlgorithmType(pToGMap.get(project).getDiffAlgorithmType());

		IProgressMonitor monitor = new NullProgressMonitor();

		PreprocDiffManager.INSTANCE.onGChange(preprocDiffWrapper, monitor);
	}

	public Set<String> getPFilesFromProject(IProject project) {

		Svp2SvDirectMap svp2SvDirectMap = getPToGMap(project);
		if (svp2SvDirectMap == null) {
			return null;
		}

		return svp2SvDirectMap.getAllSvps();
	}

	/**
	 * The cache is keyed by the language project's IProject. It returns null when that project or
	 * the entry is missing.
	 */
	public IMacroInfo getDummyMacroInfo(IRfSingleLangProject rfSingleLangProj) {

		if (rfSingleLangProj == null) {
			return null;
		}

		IProject project = rfSingleLangProj.getProject();

		if (project == null) {
			return null;
		}

		return cachedDummyMacroInfo.get(project);
	}

	/**
	 * Null arguments are ignored; a later call for the same project replaces the entry.
	 */
	public void putDummyMacroInfo(IRfSingleLangProject rfSingleLangProject, IMacroInfo dummyMacroInfo) {

		if (rfSingleLangProject == null || dummyMacroInfo == null) {
			return;
		}

		IProject project = rfSingleLangProject.getProject();

		if (project == null) {
			return;
		}

		cachedDummyMacroInfo.put(project, dummyMacroInfo);
	}

	/**
	 * One total shared by every project, which clear resets to zero whatever project it is given.
	 */
	protected void addComputationTime(long computationTime) {

		this.totalPreprocComputationTime += computationTime;
	}

	/**
	 * Prints only when preprocessing is enabled, a map exists and it has at least one P file. With
	 * 3 P files and 1200 ms recorded, the report shows "Number of files: 3" and "Computation time:
	 * 1200ms".
	 */
	public void printPreprocSummary(IProject project) {

		if (!isPreprocSupportEnabled(project)) {
			return;
		}

		Svp2SvDirectMap svp2SvDirectMap = getPToGMap(project);
		if (svp2SvDirectMap == null) {
			return;
		}

		int nOfPreprocFiles = svp2SvDirectMap.getAllSvps().size();

		if (nOfPreprocFiles == 0) {
			return;
		}

		DVTBuildConsoleRegistry.getConsole(project).print("");
		DVTBuildConsoleRegistry.getConsole(project).printSection("Preprocessed files summary",
				MessageSink.REPORT);

		StringBuilder preprocInfo = new StringBuilder();

		preprocInfo.append("Number of files: " + nOfPreprocFiles + "\n");
		preprocInfo.append("Computation time: " + totalPreprocComputationTime + "ms\n");

		DVTBuildConsoleRegistry.getConsole(project).print(preprocInfo.toString(), MessageSink.REPORT);
	}

	/**
	 * Works out whether the path is P or G, then uses the P path and the offset to find the
	 * matching region. It opens the counterpart file's editor at that region. It returns quietly
	 * if the counterpart is not a workspace file or no region maps.
	 */
	public void showMappedFileRegion(IProject project, ParserPath parserPath, int offset) {

		if (project == null || parserPath == null) {
			return;
		}

		PreprocFileType fileType = getPreprocFileType(project, parserPath);

		if (fileType == null) {
			return;
		}

		String pFilePath = fileType.getPFilePath(project, parserPath.path);
		String mappedFilePath = fileType.getMappedFilePath(project, parserPath.path);

		IFile mappedFile = DVTFileUtils.getInstance().findProjectFile(project, mappedFilePath);

		if (mappedFile == null) {
			return;
		}

		Region region = PreprocDiffManager.INSTANCE.getMappedFileRegion(pFilePath, offset, fileType);

		if (region == null) {
			return;
		}

		DVTFileUtils.getInstance().openEditor(mappedFile, region);
	}

	/**
	 * The P check runs first, so a path listed in both sets is treated as a P file.
	 */
	public PreprocFileType getPreprocFileType(IProject project, ParserPath parserPath) {

		if (isPFile(project, parserPath)) {
			return PreprocFileType.P_FILE;
		}

		if (isGFile(project, parserPath)) {
			return PreprocFileType.G_FILE;
		}

		return null;
	}

	protected void clear(IProject project) {

		this.totalPreprocComputationTime = 0;

		pvlogProjectModes.remove(project);

		cachedDummyMacroInfo.remove(project);

		removePToGMap(project);
	}

	public void resolveRunOnSave(DVTEditor editor) {

		if (shouldDoRunOnSave(editor)) {
			doRunOnSave(editor);
		}
	}

	/**
	 * Run-on-save needs an editor on a P file in a project with preprocessing enabled and a
	 * wrapper with a non-empty run configuration name.
	 */
	private boolean shouldDoRunOnSave(DVTEditor editor) {

		if (editor == null) {
			return false;
		}

		IProject project = editor.getProject();
		if (project == null) {
			return false;
		}

		if (!isPreprocSupportEnabled(project)) {
			return false;
		}

		ParserPath parserPath = editor.getParserPath();

		if (parserPath == null || !isPFile(project, parserPath)) {
			return false;
		}

		PreprocCompilationWrapper preprocCompilationWrapper = getPreprocCompilationWrapper(project);

		if (preprocCompilationWrapper == null) {
			return false;
		}

		String runOnSaveConfig = preprocCompilationWrapper.getRunOnSaveConfig();

		if (runOnSaveConfig == null || runOnSaveConfig.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * A null contributor, or one with no language, is ignored. putIfAbsent keeps the first
	 * contributor registered for each language.
	 */
	protected void addCommentScanContributor(IPVlogCommentScanContributor commentScanContributor) {

		if (commentScanContributor == null) {
			return;
		}

		LanguageKind languageKind = commentScanContributor.getLanguageKind();

		if (languageKind == null) {
			return;
		}

		commentScanContributorMap.putIfAbsent(languageKind, commentScanContributor);
	}

	protected IPVlogCommentScanContributor getCommentScanContributor(LanguageKind languageKind) {

		if (languageKind == null) {
			return null;
		}

		return commentScanContributorMap.get(languageKind);
	}

	/**
	 * COMPILE_PREPROC skips G files and COMPILE_GENERATED skips P files. For example, a G file in
	 * COMPILE_GENERATED mode is compiled. Unmapped paths and any other mode never skip.
	 */
	public boolean shouldSkipCompilation(IProject project, ParserPath path) {

		PreprocFileType preprocFileType = getPreprocFileType(project, path);

		if (preprocFileType == null) {
			return false;
		}

		PreprocMode preprocMode = pvlogProjectModes.get(project);

		if (preprocMode == PreprocMode.COMPILE_PREPROC) {

			if (preprocFileType == PreprocFileType.G_FILE) {
				return true;
			} else {
				return false;
			}

		} else if (preprocMode == PreprocMode.COMPILE_GENERATED) {

			if (preprocFileType == PreprocFileType.P_FILE) {
				return true;
			} else {
				return false;
			}

		}
		return false;
	}

	protected abstract void doRunOnSave(DVTEditor editor);

	public boolean getPerformedRunOnSaveGMode() {

		return performedRunOnSaveGMode;
	}

	public void setPerformedRunOnSaveGMode(boolean performedRosInGMode) {

		this.performedRunOnSaveGMode = performedRosInGMode;
	}

	/**
	 * Wraps the diff manager's compilation content for the path in a buffered in-memory stream, or
	 * returns null when it has none. String.getBytes() uses the platform default charset.
	 */
	public InputStream createPreprocCompilationInputStream(ParserPath parserPath) {

		String compilationContent = PreprocDiffManager.INSTANCE.getCompilationContent(parserPath);

		if (compilationContent == null) {
			return null;
		}

		InputStream byteInputStream = new ByteArrayInputStream(compilationContent.getBytes());
		return new BufferedInputStream(byteInputStream);
	}
}
