/*
 * Infers a VHDL build configuration from source text. Each scanned file is read line by line with
 * '--' comments cut, and regexes record which packages, entities, components and configurations it
 * declares and which it references, together with the library prefix of each reference. getResult
 * then assigns each declaring file to the library it is referenced from. References with no prefix
 * or with 'work', plus every unclaimed file, go to the invocation library or 'work'. All files are
 * ordered by a provide/require graph and one '-work' block is written per library holding files,
 * so every scan call must come before getResult.
 */
package ro.evvono.dvt.buildconfig;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Instance maps accumulate across scan calls; getResult empties fPathsByLibrary and
 * fScannedSources, while the other maps keep their contents.
 */
public class AutoConfigVhdl extends AutoConfig {

	private static final String SINGLE_LINE_COMMENT = "--";
	private static final String LIBRARY = "LIBRARYNAME";
	private static final String PACKAGE = "PACKAGENAME";
	private static final String COMPONENT = "COMPONENTNAME";
	private static final String ENTITY = "ENTITYNAME";
	private static final String CONFIGURATION = "CONFIGURATIONNAME";
	private static final String USE_CONTENT = "USECONTENT";
	/**
	 * Placeholder library for references with no library prefix or with 'work'; convertDummyLib
	 * later moves its files and messages into the default library.
	 */
	private static final String DUMMY_LIB = "__dvt__dummy_lib";
	/**
	 * Placed after the init text, so a block header reads '<initText> -work mylib'.
	 */
	private static final String INIT_LIB = " -work ";
	private static final String WORK_LIB_NAME = "work";
	private static final String EMPTY_STRING = "";

	private static final String MULTIPLE_ENTITIES = "Multiple entity declarations";
	// Entity <<entity name>> in <<path>> also has declarations in: <<further paths>>
	private static final String MULTIPLE_ENTITY_DEFS = "Entity {0} in {1} also has declarations in: {2}";

	/**
	 * Libraries pulled in along with the key: a reference into secureip or unimacro also adds
	 * unisim to fRequiredXilinxLibs.
	 */
	private static final Map<String, List<String>> LIB_DEPENDENCY = ImmutableMap.of(
			"secureip", Arrays.asList("unisim"),
			"unimacro", Arrays.asList("unisim"));

	/**
	 * Lower-cased names of every XilinxLibName constant; a reference into one of these is noted as
	 * a required library and never recorded as an element.
	 */
	private static final Set<String> VHDL_XILINX_LIBRARIES = new HashSet<>();
	static {
		for (IBuildConfigParserConstants.XilinxLibName xl : IBuildConfigParserConstants.XilinxLibName.values()) {
			VHDL_XILINX_LIBRARIES.add(xl.name().toLowerCase());
		}
	}

	/**
	 * References into ieee or std are dropped entirely.
	 */
	private static final Set<String> VHDL_STD_LIBRARIES = ImmutableSet.of("ieee", "std");

	/**
	 * Checked for every reference before its element name is looked at.
	 */
	private static final Set<String> VHDL_LIBRARIES = new ImmutableSet.Builder<String>().addAll(VHDL_STD_LIBRARIES)
			.addAll(VHDL_XILINX_LIBRARIES).build();

	/**
	 * The eight *ByFiles maps key each scanned path to the lower-cased names it declares
	 * (Provided) or references (Required); sortGraphUsingDegree turns each provided/required pair
	 * into graph data.
	 */
	private Map<IPath, Set<String>> fPackagesProvidedByFiles = new HashMap<>();
	private Map<IPath, Set<String>> fPackagesRequiredByFiles = new HashMap<>();
	private Map<IPath, Set<String>> fComponentsProvidedByFiles = new HashMap<>();
	private Map<IPath, Set<String>> fComponentsRequiredByFiles = new HashMap<>();
	private Map<IPath, Set<String>> fEntitiesProvidedByFiles = new HashMap<>();
	private Map<IPath, Set<String>> fEntitiesRequiredByFiles = new HashMap<>();
	private Map<IPath, Set<String>> fConfigurationsProvidedByFiles = new HashMap<>();
	private Map<IPath, Set<String>> fConfigurationsRequiredByFiles = new HashMap<>();
	/**
	 * The files defining each element (package, entity or configuration).
	 */
	private Map<String, TreeSet<IPath>> fElementsByFile = new HashMap<>();
	/**
	 * The map containing, for each library, the set of entities discovered in there.
	 */
	private Map<String, Set<String>> fElementsByLibrary = new HashMap<>();

	/**
	 * The paths of the files to compile, per library.
	 *
	 * @see #computePathsByLibraries(String, Set, String)
	 */
	private Map<String, TreeSet<IPath>> fPathsByLibrary = new TreeMap<>();
	/**
	 * Xilinx libraries seen in references plus their LIB_DEPENDENCY entries, passed to
	 * getXilinxDirectives.
	 */
	private Set<String> fRequiredXilinxLibs = new HashSet<>();
	/**
	 * Every scanned path; computePathsByLibraries removes files it places in a library, and
	 * convertDummyLib puts whatever remains into the default library.
	 */
	private Set<IPath> fScannedSources = new TreeSet<>(NORMAL_IPATH_COMPARATOR);
	/**
	 * Filled by addScannedFiles and returned live by getScannedFiles.
	 */
	private Set<IPath> fScannedFilesRealPaths = new TreeSet<>(NORMAL_IPATH_COMPARATOR);

	/**
	 * Duplicate-declaration warnings per library; each TreeSet keeps its messages sorted and
	 * without repeats.
	 */
	private Map<String, TreeSet<String>> fMessagesByLibrary = new LinkedHashMap<>();

	/**
	 * The path is recorded before the cancellation check, so even a cancelled scan leaves it in
	 * fScannedSources, from where it can reach the default library.
	 */
	@Override
	protected void scan(IPath path) {

		// for post processing
		fScannedSources.add(path);

		// interrupt if progress monitor is canceled
		if (BuildConfigManager.isProgressMonitorCanceled(getProject())) {
			if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN) && !isWildcardSortingAutoconfig()) {
				DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(getProject());
				console.print("Cancelled while scanning '" + path + "'");
			}
			return;
		}

		// A missing file is ignored; any other exception is logged and ends this file's scan,
		// keeping what earlier lines recorded.
		try (BufferedReader br = new BufferedReader(new FileReader(path.toOSString()))) {
			String line = null;
			// Each line is matched on its own, so a construct counts only when all tokens its
			// pattern needs sit on one line; cancellation is polled before every line and partial
			// results stay in the maps.
			commentLoop: while ((line = br.readLine()) != null) {
				// interrupt if progress monitor is canceled
				if (BuildConfigManager.isProgressMonitorCanceled(getProject())) {
					if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN) && !isWildcardSortingAutoconfig()) {
						DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(getProject());
						console.print("Cancelled while scanning '" + path + "'");
					}
					return;
				}
				// throwing away the content after the '--' constructs
				String lineWithoutComments = line;
				// e.g. 'u1 : alu -- old' becomes 'u1 : alu ' before matching.
				int commentIndex = line.indexOf(SINGLE_LINE_COMMENT);
				if (commentIndex != -1) {
					lineWithoutComments = line.substring(0, commentIndex);
				}
				// jumping over empty lines
				if (lineWithoutComments.isEmpty()) {
					// Only lines that are empty after the cut are skipped; a line of spaces is
					// still scanned.
					continue commentLoop;
				}
				// scanning for elements definitions
				scanForElementsDefinition(lineWithoutComments, path);

				// scanning for elements instantiation, 'use' constructs
				scanForUseAndElementInstantiation(lineWithoutComments, path);

			}

		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Each call passes isElementDef=true, so searchForMatchedPatternAndAddToMap files names under
	 * the Provided maps for this path and ignores any library group.
	 */
	public void scanForElementsDefinition(String line, IPath path) {
		// scanning for package definitions
		searchForMatchedPatternAndAddToMap(PACKAGE_DEFINE_PATTERN.reset(line), EMPTY_STRING, PACKAGE, true, path);

		// scanning for entity definitions
		searchForMatchedPatternAndAddToMap(ENTITY_DEFINE_PATTERN.reset(line), EMPTY_STRING, ENTITY, true, path);

		// scanning for component definitions
		searchForMatchedPatternAndAddToMap(COMPONENT_DEFINE_PATTERN.reset(line), EMPTY_STRING, COMPONENT, true, path);

		// scanning for configuration definitions
		searchForMatchedPatternAndAddToMap(CONFIGURATION_DEFINE_PATTERN.reset(line), EMPTY_STRING, CONFIGURATION, true, path);

	}

	/**
	 * Collects references from 'use' clauses, instantiations, architecture heads and configuration
	 * bindings, each paired with the library written before it, or DUMMY_LIB when there is none.
	 */
	public void scanForUseAndElementInstantiation(String line, IPath path) {
		// scanning for 'use' constructs

		Matcher useMatcher = USE_MATCHER.reset(line);

		while (useMatcher.find()) {

			// For 'use ieee.std_logic_1164.all;' the group is 'ieee.std_logic_1164.all;', which
			// resolves to library ieee and is then dropped as a standard library.
			String useContent = useMatcher.group(USE_CONTENT);
			if (useContent == null) {
				continue;
			}
			// splitting in case there are multiple elements on the same 'use' line
			String[] splitUseContent = useContent.split(",");

			if (splitUseContent == null) {
				// scanning for packages
				Matcher useContentPackageMatcher = USE_CONTENT_PACKAGE_PATTERN.reset(useContent);
				searchForMatchedPatternAndAddToMap(useContentPackageMatcher, LIBRARY, PACKAGE, false, path);
				// scanning for entities
				Matcher useContentEntityMatcher = USE_CONTENT_ENTITY_PATTERN.reset(useContent);
				searchForMatchedPatternAndAddToMap(useContentEntityMatcher, LIBRARY, ENTITY, false, path);
			} else {
				// scanning for each element
				for (String splitContent : splitUseContent) {
					// scanning for packages
					Matcher useContentPackageMatcher = USE_CONTENT_PACKAGE_PATTERN.reset(splitContent);
					searchForMatchedPatternAndAddToMap(useContentPackageMatcher, LIBRARY, PACKAGE, false, path);
					// scanning for entities
					Matcher useContentEntityMatcher = USE_CONTENT_ENTITY_PATTERN.reset(useContent);
					searchForMatchedPatternAndAddToMap(useContentEntityMatcher, LIBRARY, ENTITY, false, path);
				}
			}
		}

		// scanning for entity instantiation, component instantiation and component-entity bind
		Matcher entityInstantiation = ENTITY_INSTANTIATION_PATTERN.reset(line);
		// Also fires on port and signal lines: 'a : in std_logic;' captures 'in', which
		// VHDL_KEYWORDS_SET then rejects.
		searchForMatchedPatternAndAddToMap(entityInstantiation, LIBRARY, ENTITY, false, path);

		Matcher componentEntityBind = COMPONENT_ENTITY_BINDING_PATTERN.reset(line);
		resolveComponentBinding(componentEntityBind, ENTITY, path);

		Matcher componentInstantiation = COMPONENT_INSTANTIATION_PATTERN.reset(line);
		// Same shape as the entity instantiation pattern, so 'u1 : alu' is recorded both as a
		// required entity and as a required component.
		searchForMatchedPatternAndAddToMap(componentInstantiation, LIBRARY, COMPONENT, false, path);

		Matcher entityUsedInArchitecture = ENTITY_IN_ARCHITECTURE_DEF_PATTERN.reset(line);
		// 'architecture rtl of alu' makes this file require entity alu for ordering without tying
		// alu to a library.
		searchForMatchedPatternAndAddToMap(entityUsedInArchitecture, LIBRARY, ENTITY, false, path);

		// scanning for dependencies inside a configuration
		Matcher configUsedInConfiguration = CONFIGURATION_USE_CONFIG.reset(line);
		// Bindings inside a configuration: 'use configuration lib.cfg' and 'use entity lib.ent'.
		searchForMatchedPatternAndAddToMap(configUsedInConfiguration, LIBRARY, CONFIGURATION, false, path);

		Matcher entityUsedInConfiguration = CONFIGURATION_USE_ENTITY.reset(line);
		searchForMatchedPatternAndAddToMap(entityUsedInConfiguration, LIBRARY, ENTITY, false, path);

	}

	/**
	 * Adds each matched name, lower-cased, under DUMMY_LIB in fElementsByLibrary only; no per-file
	 * map is touched, so a match can affect library placement but not file ordering.
	 */
	private void resolveComponentBinding(Matcher matcher, String elementGroup, IPath path) {
		if (matcher == null || path == null || elementGroup == null || elementGroup.equals(EMPTY_STRING)) {
			return;
		}

		while (matcher.find()) {
			String libName = DUMMY_LIB;
			String elementName = matcher.group(elementGroup);

			libName = libName.toLowerCase();
			elementName = elementName.toLowerCase();

			if (!fElementsByLibrary.containsKey(libName)) {
				fElementsByLibrary.put(libName, new LinkedHashSet<>());
			}
			fElementsByLibrary.get(libName).add(elementName);
		}

	}

	/**
	 * The target map is chosen by comparing customMatcher by reference with the static matchers,
	 * so callers must pass those exact instances. With isElementDef set, libraryGroup is unused;
	 * otherwise it names the group holding the library prefix.
	 */
	private void searchForMatchedPatternAndAddToMap(Matcher customMatcher, String libraryGroup, String elementGroup, boolean isElementDef, IPath path) {
		if (customMatcher == null || path == null || elementGroup == null || elementGroup.equals(EMPTY_STRING)) {
			return;
		}
		if (isElementDef) {
			// Declarations: the lower-cased name goes to fElementsByFile (except for components)
			// and to the Provided map of its kind; any matcher not named below, such as
			// ENTITY_DEFINE_PATTERN, lands in the entity map.
			searcherLoop: while (customMatcher.find()) {
				String elementDef = customMatcher.group(elementGroup);
				if (elementDef == null) {
					continue searcherLoop;
				}
				elementDef = elementDef.toLowerCase();

				// Add to the list of elements by file (component elements are not added when scanning the definition)
				if (customMatcher != COMPONENT_DEFINE_PATTERN) {
					if (!fElementsByFile.containsKey(elementDef)) {
						fElementsByFile.put(elementDef, new TreeSet<>(NORMAL_IPATH_COMPARATOR));
					}
					fElementsByFile.get(elementDef).add(path);
				}

				if (customMatcher == PACKAGE_DEFINE_PATTERN) {
					// Get-or-create, then add; LinkedHashSet keeps first-seen order and ignores
					// repeats within the same file.
					boolean containsKey = fPackagesProvidedByFiles.containsKey(path);
					Set<String> set = containsKey ? fPackagesProvidedByFiles.get(path) : new LinkedHashSet<>();
					set.add(elementDef);
					if (!containsKey) {
						fPackagesProvidedByFiles.put(path, set);
					}
				} else if (customMatcher == COMPONENT_DEFINE_PATTERN) {
					boolean containsKey = fComponentsProvidedByFiles.containsKey(path);
					Set<String> set = containsKey ? fComponentsProvidedByFiles.get(path) : new LinkedHashSet<>();
					set.add(elementDef);
					if (!containsKey) {
						fComponentsProvidedByFiles.put(path, set);
					}
				} else if (customMatcher == CONFIGURATION_DEFINE_PATTERN) {
					boolean containsKey = fConfigurationsProvidedByFiles.containsKey(path);
					Set<String> set = containsKey ? fConfigurationsProvidedByFiles.get(path) : new LinkedHashSet<>();
					set.add(elementDef);
					if (!containsKey) {
						fConfigurationsProvidedByFiles.put(path, set);
					}
				} else {
					boolean containsKey = fEntitiesProvidedByFiles.containsKey(path);
					Set<String> set = containsKey ? fEntitiesProvidedByFiles.get(path) : new LinkedHashSet<>();
					set.add(elementDef);
					if (!containsKey) {
						fEntitiesProvidedByFiles.put(path, set);
					}
				}
			}
		} else {
			// References resolve the library first, then the element: 'u1 : entity work.alu' gives
			// library work, replaced by DUMMY_LIB, and element alu.
			searcherLoop: while (customMatcher.find()) {
				String libName = customMatcher.group(libraryGroup);
				if (libName == null || libName.equalsIgnoreCase(WORK_LIB_NAME)) {
					libName = DUMMY_LIB;
				}
				libName = libName.toLowerCase();
				// Standard libraries drop the reference; Xilinx libraries are only noted as
				// required, with their dependencies, and no element is recorded.
				if (VHDL_LIBRARIES.contains(libName)) {
					if (VHDL_STD_LIBRARIES.contains(libName))
						continue;// standard VHDL libraries are skipped
					fRequiredXilinxLibs.add(libName);
					if (LIB_DEPENDENCY.containsKey(libName)) {
						fRequiredXilinxLibs.addAll(LIB_DEPENDENCY.get(libName));
					}
					continue searcherLoop;
				}

				String elementName = customMatcher.group(elementGroup);

				// The keyword check is case-insensitive, so 'ALL' from 'use work.pkg.ALL;' is
				// skipped too; the entity pattern matches that text at 'pkg.ALL;'.
				if (elementName == null || VHDL_KEYWORDS_SET.containsKey(elementName)) {
					continue searcherLoop;
				}
				elementName = elementName.toLowerCase();
				// Add to the list of elements by library (component instantiations and architecture entities are not added)
				if (customMatcher != COMPONENT_INSTANTIATION_PATTERN && customMatcher != ENTITY_IN_ARCHITECTURE_DEF_PATTERN) {
					if (!fElementsByLibrary.containsKey(libName)) {
						fElementsByLibrary.put(libName, new LinkedHashSet<>());
					}
					fElementsByLibrary.get(libName).add(elementName);
				}
				// Matchers not named in this chain (use-entity, entity instantiation, architecture
				// head, configuration use-entity) fall through to the required-entity map.
				if (customMatcher == USE_CONTENT_PACKAGE_PATTERN) {
					Set<String> set = fPackagesRequiredByFiles.containsKey(path) ? fPackagesRequiredByFiles.get(path) : new LinkedHashSet<>();
					set.add(elementName);
					if (!fPackagesRequiredByFiles.containsKey(path)) {
						fPackagesRequiredByFiles.put(path, set);
					}
				} else if (customMatcher == COMPONENT_INSTANTIATION_PATTERN) {
					Set<String> set = fComponentsRequiredByFiles.containsKey(path) ? fComponentsRequiredByFiles.get(path) : new LinkedHashSet<>();
					set.add(elementName);
					if (!fComponentsRequiredByFiles.containsKey(path)) {
						fComponentsRequiredByFiles.put(path, set);
					}
				} else if (customMatcher == CONFIGURATION_USE_CONFIG) {
					Set<String> set = fConfigurationsRequiredByFiles.containsKey(path) ? fConfigurationsRequiredByFiles.get(path) : new LinkedHashSet<>();
					set.add(elementName);
					if (!fConfigurationsRequiredByFiles.containsKey(path)) {
						fConfigurationsRequiredByFiles.put(path, set);
					}
				} else {
					Set<String> set = fEntitiesRequiredByFiles.containsKey(path) ? fEntitiesRequiredByFiles.get(path) : new LinkedHashSet<>();
					set.add(elementName);
					if (!fEntitiesRequiredByFiles.containsKey(path)) {
						fEntitiesRequiredByFiles.put(path, set);
					}
				}
			}
		}
	}


	/**
	 *
	 * @param entity the entity definition whose files need computation
	 * @param entityPaths the paths where the entity has been discovered
	 * @param lib the current library under computation
	 */
	private void computePathsByLibraries(String entity, Set<IPath> entityPaths, String lib) {

		// entityPaths is the set held in fElementsByFile itself. The first file in
		// NORMAL_IPATH_COMPARATOR order is assigned to lib.
		if (entityPaths == null || entityPaths.isEmpty())
			return;

		if (!fPathsByLibrary.containsKey(lib)) {
			fPathsByLibrary.put(lib, new TreeSet<>(NORMAL_IPATH_COMPARATOR));
		}
		IPath firstPathFound = entityPaths.iterator().next();
		fPathsByLibrary.get(lib).add(firstPathFound);
		// All defining files leave fScannedSources, so duplicates that were not chosen are not
		// swept into the default library by convertDummyLib.
		fScannedSources.removeAll(entityPaths);

		if (entityPaths.size() == 1)
			return;
		// There is more than one file for an entity definition
		Iterator<IPath> entityPathsIterator = entityPaths.iterator();
		// Removing the chosen file from the shared set makes a later call for the same name, such
		// as one from another library, pick the next defining file.
		entityPathsIterator.next();
		entityPathsIterator.remove();
		ArrayList<IPath> remaining = new ArrayList<>();
		entityPathsIterator.forEachRemaining(t -> remaining.add(t.makeRelativeTo(getCompilationRoot())));
		TreeSet<String> libMessages = fMessagesByLibrary.get(lib);
		if (libMessages == null) {
			libMessages = new TreeSet<>();
			fMessagesByLibrary.put(lib, libMessages);
		}
		// If rtl/alu.vhd sorts before sim/alu.vhd, the message is 'Entity alu in rtl/alu.vhd also
		// has declarations in: sim/alu.vhd'.
		libMessages.add(MessageFormat.format(MULTIPLE_ENTITY_DEFS, entity, firstPathFound.makeRelativeTo(getCompilationRoot()), DVTStringUtil.join(remaining, ", ")));
	}

	/**
	 * Works in order: assign declaring files to libraries, add Xilinx directives, fold the dummy
	 * library into the default one, then sort and write one block per library.
	 */
	@Override
	protected AutoConfigResult getResult(BuildConfigParser.AutoConfigParameters parameters) {
		StringBuilder allFilesVHDL = new StringBuilder();
		StringBuilder directives = new StringBuilder();

		String headerDirectives = getDirectives();

		Map<IPath, String> userSpecifiedTopFiles = computeUserSpecifiedTopFiles(LanguageKind.VHDL, e -> true);

		// A name referenced from several libraries puts its single defining file into each of
		// them; duplicate files are handed out one per visit, in this HashMap's unspecified order.
		for (Map.Entry<String, Set<String>> entry : fElementsByLibrary.entrySet()) {
			if (getCreatingResultTimer().isTimeout()) break;

			String library = entry.getKey();
			for (String entity : entry.getValue()) {
				// Interruption Point
				if (BuildConfigManager.isProgressMonitorCanceled(getProject())) {
					return AutoConfigResult.CANCELED;
				}

				// Leaves only this library's loop; the check at the top of the outer loop then
				// stops the remaining libraries.
				if (getCreatingResultTimer().isTimeout()) break;

				// Names with no scanned declaration are skipped, e.g. 'std_logic' captured from
				// 'signal s : std_logic;'.
				if (fElementsByFile.containsKey(entity)) {
					Set<IPath> libContentPaths = fElementsByFile.get(entity);
					computePathsByLibraries(entity, libContentPaths, library);
				}
			}
		}

		// fRequiredXilinxLibs holds only libraries seen in references, plus their LIB_DEPENDENCY
		// additions.
		String xilinxDirectives = getXilinxDirectives(fRequiredXilinxLibs, parameters.invocation);
		if (!xilinxDirectives.isEmpty()) {
			directives.append(xilinxDirectives).append(NEWLINE);
		}

		// Handle dummy lib
		convertDummyLib(parameters, userSpecifiedTopFiles.keySet());

		// After this call fPathsByLibrary is empty, so the blocks are built from the returned map
		// only.
		Map<String, List<IPath>> sortedPathsByLibrary = getSortedPathsByLibrary();

		for (Map.Entry<String, List<IPath>> entry : sortedPathsByLibrary.entrySet()) {
			String libName = entry.getKey();
			List<IPath> filesInLib = entry.getValue();

			// The block is appended to directives inside the call; the returned text only serves
			// the emptiness check below.
			String currentInvocationVhdlFiles = writeLibDirectives(headerDirectives, directives, userSpecifiedTopFiles, libName, filesInLib);

			allFilesVHDL.append(currentInvocationVhdlFiles);

		}

		// If no block lists any file or warning, the result is EMPTY even when Xilinx directives
		// were produced.
		if(allFilesVHDL.toString().trim().isEmpty()) {
			return AutoConfigResult.EMPTY;
		}

		// Runs of blank lines matched by MULTIPLE_BLANK_LINE_PATTERN collapse into a single blank
		// line.
		final String result = DVTStringUtil.replaceAll(MULTIPLE_BLANK_LINE_PATTERN, directives.append(NEWLINE), NEWLINE + NEWLINE);
		// A timeout in either the scanning or the result phase still returns the directives built
		// so far, flagged TIMEOUT.
		if (getCreatingResultTimer().isTimeout() || getScanningTimer().isTimeout())
			return new AutoConfigResult(AutoConfigResult.Status.TIMEOUT, LanguageKind.VHDL).append(result);
		return new AutoConfigResult(AutoConfigResult.Status.OK, LanguageKind.VHDL).append(result);
	}

	/**
	 * The default library is the invocation's library name lower-cased when
	 * invocationContainsUserDefinedLib reports one, otherwise 'work'. It receives DUMMY_LIB's
	 * files and messages, each scanned file that no library claimed, and each user-specified top
	 * file, and DUMMY_LIB is then dropped.
	 */
	private void convertDummyLib(BuildConfigParser.AutoConfigParameters parameters, Set<IPath> userSpecifiedTops) {
		boolean invocationContainsUserLib = invocationContainsUserDefinedLib(getParameters());
		String libName = invocationContainsUserLib ? parameters.invocation.getLibName().toLowerCase() : WORK_LIB_NAME;
		// Created even when it gets no files, so the get calls below never return null.
		if (!fPathsByLibrary.containsKey(libName)) {
			fPathsByLibrary.put(libName, new TreeSet<>(NORMAL_IPATH_COMPARATOR));
			fMessagesByLibrary.put(libName, new TreeSet<>());
		}
		// Handle $DUMMY_LIB (move files from DUMMY_LIB to the invocation library, or to work otherwise)
		if (fPathsByLibrary.get(DUMMY_LIB) != null)
			fPathsByLibrary.get(libName).addAll(fPathsByLibrary.get(DUMMY_LIB));
		fPathsByLibrary.get(libName).addAll(fScannedSources);
		userSpecifiedTops.forEach(top -> fPathsByLibrary.get(libName).add(top));
		if (fMessagesByLibrary.get(DUMMY_LIB) != null)
			fMessagesByLibrary.computeIfAbsent(libName, k -> new TreeSet<>()).addAll(fMessagesByLibrary.get(DUMMY_LIB));
		// Clearing marks the unclaimed files as consumed, so a second call adds none of them
		// again.
		fScannedSources.clear();
		fPathsByLibrary.remove(DUMMY_LIB);
		fMessagesByLibrary.remove(DUMMY_LIB);
	}

	/**
	 * Sorts all files once across libraries, then regroups them. Each file, in sorted order, is
	 * appended to every library that contains it, and libraries enter the map in the order of
	 * their first file. e.g. sorted [a, b, c] with a and c in lib2 and b in lib1 gives {lib2=[a,
	 * c], lib1=[b]}.
	 */
	private Map<String, List<IPath>> getSortedPathsByLibrary() {
		List<IPath> allFiles = fPathsByLibrary.values().stream()
				.flatMap(Collection::stream)
				.distinct()
				.collect(Collectors.toList());
		// Sorted in place; a cancelled sort empties the list, which yields an empty map and an
		// EMPTY result.
		sortGraphUsingDegree(allFiles);

		List<Map.Entry<String, TreeSet<IPath>>> pathByLibrary = new ArrayList<>(fPathsByLibrary.entrySet());
		// Name order matters only for a file held by several libraries: it decides which of them
		// enters the result first.
		pathByLibrary.sort((e1, e2) -> e1.getKey().compareTo(e2.getKey()));

		// Cleared here, so the library assignment is consumed by this call.
		fPathsByLibrary.clear();
		Map<String, List<IPath>> result = new LinkedHashMap<>();

		String libName = "";
		for (IPath file: allFiles) {
			for (Map.Entry<String, TreeSet<IPath>> entry: pathByLibrary) {
				if (entry.getValue().contains(file)) {
					libName = entry.getKey();

					if (result.get(libName) == null) {
						result.put(libName, new ArrayList<>());
					}

					result.get(libName).add(file);
				}
			}
		}

		return result;
	}

	/**
	 * Replaces the contents of topFiles with a compile order. One node per file carries its
	 * provided and required names for entities, packages, components and configurations, passed as
	 * null where the file has none. The order comes from topologicalSort when the graph is acyclic
	 * and from the degree-based sort when it has cycles.
	 */
	@Override
	protected void sortGraphUsingDegree(List<IPath> topFiles) {

		try {
			DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(getProject());
			boolean flagDebug = getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SORT);

			long sortingStartTimestamp = System.currentTimeMillis();
			if (flagDebug)
				buildConsole.print(System.lineSeparator() + "Sorting files begin");

			AutoconfigFileGraph topFilesGraph = new AutoconfigFileGraph();
			topFilesGraph.setCanceler(() -> BuildConfigManager.isProgressMonitorCanceled(getProject()));
			for (IPath topFile : topFiles) {
				AutoconfigFileGraphNode node = new AutoconfigFileGraphNode(topFile);
				node.addProvideRequirePair(AutoconfigFileGraphNode.FileDependencyType.ENTITY, fEntitiesProvidedByFiles.get(topFile), fEntitiesRequiredByFiles.get(topFile));
				node.addProvideRequirePair(AutoconfigFileGraphNode.FileDependencyType.VHDL_PACKAGE, fPackagesProvidedByFiles.get(topFile), fPackagesRequiredByFiles.get(topFile));
				node.addProvideRequirePair(AutoconfigFileGraphNode.FileDependencyType.COMPONENT, fComponentsProvidedByFiles.get(topFile), fComponentsRequiredByFiles.get(topFile));
				node.addProvideRequirePair(AutoconfigFileGraphNode.FileDependencyType.CONFIGURATION, fConfigurationsProvidedByFiles.get(topFile), fConfigurationsRequiredByFiles.get(topFile));
				topFilesGraph.addVertex(node);
			}
			topFilesGraph.createGraph();

			if (flagDebug)
				buildConsole.print("Step 1: Dependencies between files" + System.lineSeparator() + topFilesGraph.debugPrintGraphString());

			// Any exception other than cancellation or timeout after this point is logged and
			// leaves the caller's list empty.
			topFiles.clear();
			if (topFilesGraph.isCyclic()) {
				if (flagDebug) {
					buildConsole.print("Step 2: Circular dependencies found in given files.");
					buildConsole.print("Solving them and sorting files...");
				}

				List<IPath> orderedTopFiles = topFilesGraph.sortFilesUsingDegreeMethod();
				topFiles.addAll(orderedTopFiles);

			} else {
				if (flagDebug) {
					buildConsole.print("Step 2: No circular dependencies found in given files.");
					buildConsole.print("Sorting files...");
				}

				topFiles.addAll(topFilesGraph.topologicalSort());
			}

			if (flagDebug)
				buildConsole.print("");

			if (flagDebug) {
				buildConsole.print("Step 3: Printing files in order (" + topFiles.size() + " files)");
				for (IPath file : topFiles) {
					buildConsole.print(file.lastSegment());
				}

				long sortingEndTimestamp = System.currentTimeMillis();
				buildConsole.print("Done sorting. [" + (sortingEndTimestamp - sortingStartTimestamp) + " ms]");
			}
		} catch (OperationCanceledException e) {
			// A cancelled operation leaves topFiles empty.
			topFiles.clear();
		} catch (AutoConfigTimedOutException e) {
			DVTLogger.INSTANCE.logInfo(e.getMessage());
			// On timeout the caller's list is refilled with the partial result.
			topFiles.clear();
			topFiles.addAll(e.getPartialResult());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Writes one library block into directives: the init text with ' -work <lib>', the header
	 * directives with WORK_REGEX_PATTERN matches removed, the file list, then any
	 * duplicate-declaration warnings.
	 */
	private String writeLibDirectives(String headerDirectives, StringBuilder directives, Map<IPath, String> userSpecifiedTopFiles,
			String internalLibName, Collection<IPath> libPaths) {

		if(libPaths == null)
			return "";

		StringBuilder currentInvocationVhdlFiles = new StringBuilder();
		String initText = getParameters().initText;
		String reuseText = DVTStringUtil.replaceAll(WORK_REGEX_PATTERN, headerDirectives, EMPTY_STRING);
		directives.append(initText).append(INIT_LIB).append(internalLibName).append(NEWLINE)
				.append(reuseText).append(NEWLINE);
		// User-specified top files are written only in the 'work' block or the invocation
		// library's block, as the text computeUserSpecifiedTopFiles gave them. They are also
		// removed from libPaths, the list held in the sorted map.
		boolean invocationContainsUserLib = internalLibName.equals(WORK_LIB_NAME) || internalLibName.equals(getParameters().invocation.getLibName().toLowerCase());

		if (invocationContainsUserLib) {
			for (Map.Entry<IPath, String> entry : userSpecifiedTopFiles.entrySet()) {
				currentInvocationVhdlFiles.append(entry.getValue()).append(NEWLINE);
				libPaths.remove(entry.getKey());
			}
		}

		// user-specified top files are not listed again

		Set<IPath> userSpecifiedTopFilesSet = userSpecifiedTopFiles.keySet();

		// Top files found in any other library are skipped, so each top is listed only through the
		// branch above.
		for(IPath path : libPaths) {
			if(userSpecifiedTopFilesSet.contains(path))
				continue;

			String relativeToCompRootPathString = path.makeRelativeTo(getCompilationRoot()).toOSString();
			// Paths containing a space are quoted: my dir/a.vhd is written as "my dir/a.vhd".
			if(relativeToCompRootPathString.contains(" ")) {
				currentInvocationVhdlFiles.append("\"").append(relativeToCompRootPathString).append("\"").append(NEWLINE);
			} else {
				currentInvocationVhdlFiles.append(relativeToCompRootPathString).append(NEWLINE);
			}
		}

		Set<String> libMessages = fMessagesByLibrary.get(internalLibName);
		if(libMessages != null && !libMessages.isEmpty()) {
			currentInvocationVhdlFiles.append(comment(CommentType.WARNING, MULTIPLE_ENTITIES)).append(NEWLINE);
			// Each message goes on its own '# '-prefixed line under a warning comment.
			currentInvocationVhdlFiles.append("# ").append(DVTStringUtil.join(libMessages, NEWLINE + "# "));
		}

		directives.append(currentInvocationVhdlFiles.toString()).append(NEWLINE);

		// Returns this block's file list and warnings without the header lines.
		return currentInvocationVhdlFiles.toString();

	}

	// OVERRIDDEN METHODS:

	@Override
	public void addSkippedPath(IPath filePath) {
		// skipped paths are not tracked
	}

	@Override
	public boolean shouldScanFile(IPath filePath) {
		return false;
	}

	/**
	 * The set is ordered by NORMAL_IPATH_COMPARATOR, so paths it treats as equal are kept once.
	 */
	@Override
	protected void addScannedFiles(IPath path) {
		if(!fScannedFilesRealPaths.contains(path))
			fScannedFilesRealPaths.add(path);
	}

	/**
	 * Returns the live set; changes made through it show up here.
	 */
	@Override
	protected Set<IPath> getScannedFiles() {
		return fScannedFilesRealPaths;
	}

	////////////////////////////////////////////////
	//							PATTERNS
	////////////////////////////////////////////////

	private static final Matcher USE_MATCHER;
	/**
	 * Every pattern is compiled CASE_INSENSITIVE and held as one shared Matcher on an empty
	 * string; methods reset it to the current text before each find loop.
	 */
	private static final Matcher USE_CONTENT_PACKAGE_PATTERN;
	private static final Matcher USE_CONTENT_ENTITY_PATTERN;
	private static final Matcher PACKAGE_DEFINE_PATTERN;
	private static final Matcher ENTITY_DEFINE_PATTERN;
	private static final Matcher ENTITY_INSTANTIATION_PATTERN;
	private static final Matcher ENTITY_IN_ARCHITECTURE_DEF_PATTERN;
	private static final Matcher COMPONENT_ENTITY_BINDING_PATTERN;
	private static final Matcher COMPONENT_DEFINE_PATTERN;
	private static final Matcher COMPONENT_INSTANTIATION_PATTERN;
	private static final Matcher CONFIGURATION_DEFINE_PATTERN;
	private static final Matcher CONFIGURATION_USE_ENTITY;
	private static final Matcher CONFIGURATION_USE_CONFIG;
	/**
	 * Used as a case-insensitive set: values are empty and only containsKey is called. 'in', 'out'
	 * and 'inout' come from port lines hitting the instantiation patterns, and 'all' from
	 * 'pkg.all;' hitting the use-entity pattern.
	 */
	private static final Map<String, String> VHDL_KEYWORDS_SET = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	static {
		final List<String> keywords = Arrays.asList(
				"all",
				"out",
				"inout",
				"in",
				"process");
		for(String keyword : keywords) {
			VHDL_KEYWORDS_SET.put(keyword, EMPTY_STRING);
		}
		// The greedy '.*;' takes everything after 'use' up to the last semicolon on the line.
		USE_MATCHER = Pattern.compile("\\buse\\s+(?<" + USE_CONTENT + ">.*;)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);
		// 'ieee.numeric_std.all' gives LIBRARY ieee and PACKAGE numeric_std; without a second dot
		// PACKAGE is null and the hit is ignored.
		USE_CONTENT_PACKAGE_PATTERN = Pattern.compile("\\b(?<" + LIBRARY + ">\\w+)(\\s+)?\\.(\\s+)?((?<" + PACKAGE + ">\\w+)(\\s+)?\\.(\\s+)?)?.*",
				Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);
		// Needs the name right before the semicolon: 'work.alu;' gives LIBRARY work and ENTITY
		// alu.
		USE_CONTENT_ENTITY_PATTERN = Pattern.compile("\\b(?<" + LIBRARY + ">\\w+)(\\s+)?\\.(\\s+)?((?<" + ENTITY + ">\\w+)(\\s+)?(\\s+)?)?;",
				Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);
		// 'package body p is' does not match, since 'body' is followed by 'p' and not by 'is'.
		PACKAGE_DEFINE_PATTERN = Pattern.compile("\\bpackage\\s+(?<" + PACKAGE + ">\\w+)\\s+is", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);
		ENTITY_DEFINE_PATTERN = Pattern.compile("\\bentity\\s+(?<" + ENTITY + ">\\w+)\\s+is", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);
		ENTITY_INSTANTIATION_PATTERN = Pattern
				.compile("\\w+(\\s+)?:(\\s+)?(entity\\s+)?((?<" + LIBRARY + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<" + ENTITY + ">\\w+);?", Pattern.CASE_INSENSITIVE)
				.matcher(EMPTY_STRING);//instance_name : [entity] [LIB_NAME.]ENTITY_NAME
		// This pattern is case-insensitive, like the others, so "ARCHITECTURE ... OF" in upper
		// case is matched too.
		ENTITY_IN_ARCHITECTURE_DEF_PATTERN = Pattern.compile("\\barchitecture\\s+(\\w+)\\s+of\\s+((?<" + LIBRARY + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<" + ENTITY
				+ ">\\w+)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING); //matches for the word "architecture", any spaces, any word -> architecture name, spaces, "of", the optional library name dot, and the entity
		COMPONENT_ENTITY_BINDING_PATTERN = Pattern.compile("\\bcomponent\\s+(?<" + ENTITY + ">\\w+\\s+is)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);
		// The lookbehind rejects 'component' after a colon and at most one space, so 'u1 :
		// component alu' is not taken as a declaration.
		COMPONENT_DEFINE_PATTERN = Pattern.compile("(?<!:\\s?)\\bcomponent\\s+(?<" + COMPONENT + ">\\w+)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);
		COMPONENT_INSTANTIATION_PATTERN = Pattern
				.compile("\\w+(\\s+)?:(\\s+)?(component\\s+)?((?<" + LIBRARY + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<" + COMPONENT + ">\\w+);?", Pattern.CASE_INSENSITIVE)
				.matcher(EMPTY_STRING);
		// 'configuration cfg of work.top is' gives CONFIGURATION cfg; only that group is read by
		// the caller.
		CONFIGURATION_DEFINE_PATTERN = Pattern.compile(
				"\\bconfiguration\\s+(?<" + CONFIGURATION + ">\\w+)\\s+of\\s+((?<" + LIBRARY + ">\\w+)(\\s+)?\\.(\\s+)?)?(?<" + ENTITY + ">\\w+)\\s+is",
				Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);
		// A library prefix is required: 'use entity work.alu' gives LIBRARY work and ENTITY alu.
		CONFIGURATION_USE_ENTITY = Pattern.compile("\\buse\\s+entity\\s+\\b(?<" + LIBRARY + ">\\w+)(\\s+)?\\.(\\s+)?(?<" + ENTITY + ">\\w+)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);
		CONFIGURATION_USE_CONFIG = Pattern.compile("\\buse\\s+configuration\\s+\\b(?<" + LIBRARY + ">\\w+)(\\s+)?\\.(\\s+)?(?<" + CONFIGURATION + ">\\w+)", Pattern.CASE_INSENSITIVE).matcher(EMPTY_STRING);
	}

}
