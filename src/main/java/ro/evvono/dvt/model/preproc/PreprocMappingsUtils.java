package ro.evvono.dvt.model.preproc;

import java.util.Set;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.PVlogCompilePreprocDebugKind;
import ro.evvono.dvt.buildconfig.Svp2SvCommentMap;
import ro.evvono.dvt.buildconfig.Svp2SvDirectMap;
import ro.evvono.dvt.buildconfig.Svp2SvPathMap;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Resolves which p file stands behind a g file, and caches the project's mapping configuration in
 * static fields for the last project seen.
 */
public class PreprocMappingsUtils {
	private static IProject cachedProject;
	
	private static Svp2SvDirectMap cachedDirectMap;
	private static Svp2SvPathMap cachedPathMap;
	private static Svp2SvCommentMap cachedCommentMap;
	
	public enum PreprocMappingDirection {
		/** any map whose target is a purely G file */
		P_TO_G,
		/** any map whose target is a purely P file */
		G_TO_P;
	}
	
	/**
	 * Find the already preprocessed (p)vlog file path that corresponds to this already generated file (g).<br>
	 * The g file can be resolved as it follows:<ol>
	 * <li>{@link ro.evvono.dvt.buildconfig.Svp2SvDirectMap}: direct one to one g to p map related to the paths of these files
	 * (they're both absolute paths).</li>
	 * <li>Mapping between path prefixes using {@link ro.evvono.dvt.buildconfig.Svp2SvPathMap}.</li>
	 * <li>Direct mapping between extensions (e.g. '.svh' = '.svpp') using {@link ro.evvono.dvt.buildconfig.Svp2SvExtMap}.
	 * The p and g files must have the same base file name and must be found while scanning in the
	 * pvlog scan locations and subdirectories.</li>
	 * <li>Find a pair with the same file name as the g file but with an extension equal with one of the extensions
	 * from the mapping defined by the {@link ro.evvono.dvt.buildconfig.Svp2SvPatternTagMap}
	 * (e.g. '.svh' => ([{prepatern1}, {preproc1}], {'.svpp', '.svppv', '.svppvlog'}); f_g.svh <=> f_g.svpp <=> f_g.svppv <=> f_g.svppvlog).
	 * These files must be found while scanning in the pvlog scan locations
	 * and subdirectories.</li>
	 * <li>Mapping by comment patterns using {@link ro.evvono.dvt.buildconfig.Svp2SvCommentMap}.</li>
	 * </ol>
	 * @param gFile must be an absolute file path
	 * @return the file itself or its p file if it is already a known g file, the found p file, or 
	 *         null if nothing is found or when compiling generated files
	 */
	public static String resolvePVlogSubstitute(IProject project, String gFile) {
		// A g file that is already known skips every lookup and needs no file system check.
		if (PreprocUtils.getInstance().isGFile(project, new ParserPath(gFile))){
			// In generated mode the g file itself is compiled, so it is returned unchanged.
			if (PreprocMode.COMPILE_GENERATED == PreprocUtils.getInstance().getPreprocMode(project)) {
				return gFile;
			}
			
			return PreprocUtils.getInstance().getPPath(gFile, project);
		}
		
		// Lookups run only for an existing regular file; a missing path, a failed fetch or a
		// directory yields null.
		final IFileInfo gInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(Path.fromOSString(gFile));
		
		if (gInfo == null) {
			return null;
		}
		if (!gInfo.exists() || gInfo.isDirectory()) {
			return null;
		}
		
		// Must run before findPVlogSubstitute, which reads the cached maps without null checks.
		resolveCaching(project);
		
		// Taken before the search so the recorded computation time includes the lookup as well as
		// the diff.
		final long tStart = System.currentTimeMillis();
		
		final String pVlogSubstitute = findPVlogSubstitute(project, gFile);
		
		if (pVlogSubstitute == null) {
			return null;
		}
		
		resolveNewPToGMapping(project, pVlogSubstitute, gFile, tStart);
		
		// The mapping and diff above still happen in generated mode, so later calls treat the g
		// file as known.
		if (PreprocMode.COMPILE_GENERATED.equals(PreprocUtils.getInstance().getPreprocMode(project))){
			// the mapping is registered, but p files are not compiled in this mode
			return null;
		}
		
		return pVlogSubstitute;
	}
	
	/**
	 * Strategies are tried in a fixed order and the first non-null result wins: direct, path
	 * prefix, extension, pattern tag, then comment.
	 */
	private static String findPVlogSubstitute(IProject project, String gFile) {
		String pVlogSubstitute = resolveDirectMappingSubstitute(gFile);
		if (pVlogSubstitute != null) {
			return pVlogSubstitute;
		}
		
		pVlogSubstitute = resolveMapByPathPrefixSubstitute(gFile);
		if (pVlogSubstitute != null) {
			return pVlogSubstitute;
		}
		
		pVlogSubstitute = PreprocProjectScanMappingsUtils.INSTANCE.resolveMapByExtensionSubstitute(project, gFile);
		if (pVlogSubstitute != null) {
			return pVlogSubstitute;
		}
		
		pVlogSubstitute = PreprocProjectScanMappingsUtils.INSTANCE.resolveMapByPatternTagSubstitute(project, gFile);
		if (pVlogSubstitute != null) {
			return pVlogSubstitute;
		}
		
		pVlogSubstitute = resolveMapByCommentSubstitute(gFile);
		if (pVlogSubstitute != null) {
			return pVlogSubstitute;
		}
		
		return null;
	}
	
	private static void resolveNewPToGMapping(IProject project, String pFile, String gFile, long tStart) {
		final StringBuilder consolePrint = new StringBuilder("Computing preprocessed files prerequisites for ")
				.append(gFile).append(" ...");
		DVTBuildConsoleRegistry.getConsole(project).print(consolePrint.toString());
		
		// The mapping is registered before the diff runs.
		addPToGMapping(project, pFile, gFile);
		PreprocUtils.getInstance().diff(project, pFile, gFile);
		
		final long computationTime = System.currentTimeMillis() - tStart;
		PreprocUtils.getInstance().addComputationTime(computationTime);
	}
	
	/**
	 * @param gFile absolute path of the g file
	 * @return the first p file directly mapped to the g file, or null
	 */
	private static String resolveDirectMappingSubstitute(String gFile) {
		final Set<String> vpFiles = cachedDirectMap.getSvpsFromFileAbsolutePath(gFile);
		if (vpFiles == null || vpFiles.isEmpty()) {
			return null;
		}
		
		// When several p files map to the same g file, the iteration order of the returned set
		// decides which one is used.
		return vpFiles.iterator().next();
	}
	
	/**
	 * @param gFile absolute path of the g file
	 * @return the p file obtained by replacing the first matching g path prefix, or null
	 */
	private static String resolveMapByPathPrefixSubstitute(String gFile) {
		// The map is keyed by p prefix with the g prefix as value; the first entry that matches
		// wins, so overlapping prefixes depend on iteration order.
		for (final String pPrefix : cachedPathMap.keySet()) {
			final String gPrefix = cachedPathMap.get(pPrefix);
			final String pdFile = DVTUtilsCommon.INSTANCE.resolveDirectorySubstitute(gFile, gPrefix, pPrefix);
			
			if (pdFile != null) {
				return pdFile;
			}
		}
		
		return null;
	}
	
	/**
	 * @param gFile absolute path of the g file
	 * @return the p file found by the comment scan contributor, or null
	 */
	private static String resolveMapByCommentSubstitute(String gFile) {
		// Skips the contributor lookup entirely when no comment patterns are configured.
		if (!cachedCommentMap.hasPatterns()) {
			return null;
		}
		
		final IPVlogCommentScanContributor commentScanContributor = 
				PreprocUtils.getInstance().getCommentScanContributor(LanguageKind.VLOG);
		if (commentScanContributor == null) {
			return null;
		}
		
		return commentScanContributor.getMapByCommentSubstitute(gFile, cachedCommentMap);
	}
	
	private static void addPToGMapping(IProject project, String pFile, String gFile) {
		final PreprocCompilationWrapper existingContributor = 
				PreprocUtils.getInstance().getPreprocCompilationWrapper(project);
		// An existing map is extended in place; any error string from the put is ignored on this
		// path.
		if (existingContributor != null && existingContributor.getPToGMap() != null) {
			final Svp2SvDirectMap pToGMap = existingContributor.getPToGMap();
			pToGMap.putWithErrorReporting(gFile, pFile);
		}
		else{
			final Svp2SvDirectMap pToGMap = new Svp2SvDirectMap();
			final String error = pToGMap.putWithErrorReporting(gFile, pFile);
			// A brand-new map is registered only if its first entry was accepted, so a rejected
			// pair leaves no empty map behind.
			if (error != null) {
				return;
			}
			
			putPToGMap(project, pToGMap);
		}
	}

	private static void putPToGMap(IProject project, final Svp2SvDirectMap svp2SvMap) {
		// Used when the project has no preproc debug kind configured: debug off and GOOGLE diff.
		Boolean debugActive = false;
		DiffAlgorithmType diffAlgorithmType = DiffAlgorithmType.GOOGLE;
		String runOnSaveConfig = BuildConfigManager.getPVerilogRunConfigOnSave(project);
		
		final PVlogCompilePreprocDebugKind vlogCompilePreprocDebugKind = BuildConfigManager
				.getPVerilogCompilePreprocDebugKind(project);
		if (vlogCompilePreprocDebugKind != null){
			debugActive = vlogCompilePreprocDebugKind.isDebugActive();
			diffAlgorithmType = vlogCompilePreprocDebugKind.getDiffAlgorithmType();
		}
		
		PreprocUtils.getInstance().putPToGMap(project, 
				new PreprocCompilationWrapper(svp2SvMap, debugActive, diffAlgorithmType, runOnSaveConfig));
	}
	
	/**
	 * Reloads only when the project instance changes (reference comparison); call clearCache to
	 * force a reload for the same project.
	 */
	private static void resolveCaching(IProject currProject) {
		if (currProject == cachedProject) {
			return;
		}
		
		cachedProject = currProject;
		
		cachedDirectMap = BuildConfigManager.getSvp2SvDirectMap(currProject);
		cachedPathMap = BuildConfigManager.getSvp2SvPathMap(currProject);
		cachedCommentMap = BuildConfigManager.getSvp2SvCommentMap(currProject);
		
		// The scan helper's extension and pattern tag maps are refreshed together with this
		// class's maps.
		PreprocProjectScanMappingsUtils.INSTANCE.resolveCaching(currProject);
	}
	
	public static void clearCache() {
		cachedProject = null;
		cachedDirectMap = null;
		cachedPathMap = null;
		cachedCommentMap = null;
		PreprocProjectScanMappingsUtils.INSTANCE.clearCaching();
	}
}
