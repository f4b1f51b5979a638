package ro.evvono.dvt.model.reflection.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.text.StrSubstitutor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.HitType;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.search.favorites.FavoriteQuery;
import ro.evvono.dvt.ui.search.favorites.RfFavoriteUtils;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.benchmark.StopWatch;

@SuppressWarnings("restriction")
public class RfReferencesUtils {
	/**
	 * User-facing rename and search messages; the placeholders such as {0} stay in the text and
	 * are not filled anywhere in this class.
	 */
	public static final String NAME_IN_USE_MESSAGE = "There is already {0} with this name.";
	public static final String NAME_IN_ENCLOSING_SCOPE_IN_USE_MESSAGE = "{0} ''{1}'' shadows {2} ''{3}''.";
	public static final String NAME_IN_ENCLOSED_SCOPE_IN_USE_MESSAGE = "{0} ''{1}'' is shadowed by {2} ''{3}''.";
	public static final String CONFLICTS_MESSAGE = "The rename operation results in name conflicts.";
	public static final String MANDATORY_PREVIEW_CHAGES_MESSAGE = "It is mandatory to preview the changes.";

	private static final String DVT_DEBUG_SEARCH = "DVT_DEBUG_SEARCH";
	/**
	 * Read once when the class loads, so a later change to the environment variable has no effect
	 * for the life of the JVM.
	 */
	private static final String DVT_DEBUG_SEARCH_VALUE = System
			.getenv(DVT_DEBUG_SEARCH);
	/**
	 * True only when the variable holds "true" in any letter case; an unset variable or any other
	 * value keeps debug logging off.
	 */
	public static final boolean DEBUG_SEARCH = DVT_DEBUG_SEARCH_VALUE != null
			&& "true".equalsIgnoreCase(DVT_DEBUG_SEARCH_VALUE);

	public static final String LOG_INSTANCES_PREFIX = "[SEARCH FOR INSTANCES ENGINE BENCHMARK] Time for computing instances of ";

	public static final String FORCE_ASSIGNMENTS = "Force assignments";
	public static final String REPORT_CLAUSES = "Report clauses";

	public static final String FORCE_ASSIGNMENTS_STRING = "force_assignments";
	public static final String REPORT_ASSIGNMENTS_STRING = "report_clauses";

	public static final String TextSearchVisitor_canceled = "Operation Canceled";

	/**
	 * Adds all cached matches to the result in one call and then empties the cache, so the next
	 * flush does not add them twice; a null or empty cache leaves the result untouched.
	 */
	public static void flushMatches(Set<BaseFileMatch> cachedMatches,
			AbstractTextSearchResult result) {
		if (cachedMatches != null && !cachedMatches.isEmpty()) {
			result.addMatches(
					cachedMatches.toArray(new Match[cachedMatches.size()]));
			cachedMatches.clear();
		}

	}

	/**
	 * Elapsed time is measured against System.currentTimeMillis, so startTime must come from that
	 * same clock; a null element logs nothing.
	 */
	public static void logComputeInstancesTime(IRfNamedElement namedElement,
			long startTime) {
		long stopTime = System.currentTimeMillis();
		if (namedElement == null) {
			return;
		}
		DVTLogger.INSTANCE.logInfo(new StringBuilder()
				.append(LOG_INSTANCES_PREFIX).append(namedElement.getKindName())
				.append(" ").append(namedElement.getFullNameLabel())
				.append(" = ").append(StopWatch.formatTime(stopTime - startTime))
				.toString());
	}

	public static final String SIMULATION_CONTROL_PROCEDURES = "Simulation control procedures";

	/**
	 * Returns the number of leading whitespace characters on the given document line, or -1 for an
	 * empty line or for any exception, which is logged.
	 */
	public static int countStartWS(IDocument openDocument,
			IRegion startLineInfo) throws BadLocationException {
		int counter;
		try {
			String lineText = openDocument.get(startLineInfo.getOffset(),
					startLineInfo.getLength());
			if (lineText == null || lineText.isEmpty()) {
				return -1;
			}
			counter = 0;
			// This loop has no length check, so a line made only of whitespace runs past its end;
			// the exception lands in the catch below, which makes the result -1.
			while (Character.isWhitespace(lineText.charAt(counter))) {
				counter++;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
		return counter;
	}

	/**
	 * Builds the label of a hit, such as "Exact match [foo(a);]" or "Potential match [...]", from
	 * the trimmed line text; it returns an empty string when there is no match or no line element.
	 */
	public static String getFileMatchString(BaseFileMatch fileMatch) {
		if (fileMatch == null) {
			return "";
		}
		LineElement lineElement = fileMatch.getLineElement();
		if (lineElement == null) {
			return "";
		}
		return (fileMatch.isPossibleMatch() ? "Potential " : "Exact ") + "match"
				+ " [" + lineElement.getContents().trim() + "]";
	}

	/**
	 * Each tab becomes exactly one space, so the string keeps its length and character offsets
	 * into the line stay valid; strings without tabs come back as the same instance.
	 */
	public static String computeContents(String lineContents) {
		if (lineContents == null || !lineContents.contains("\t")) {
			return lineContents;
		}
		StringBuilder result = new StringBuilder();
		for (char c : lineContents.toCharArray()) {
			if (c == '\t') {
				result.append(' ');
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	private static final String COMMAND_LINE_INPUT_SYSTEM_TASKS = "Command line input system tasks";

	private static final String SIMULATION_CONTROL_TASKS = "Simulation control tasks";

	private static final String DISPLAY_SYSTEM_TASKS = "Display system tasks";

	private static final String UVM_REPORTING_MACROS = "UVM reporting macros";

	public static final String UVM_FACTORY_OVERRIDES = "UVM Factory Overrides";

	public static final String UVM_CONDIF_DB_GETTERS = "UVM Config DB Getters";

	public static final String UVM_CONDIF_DB_SETTERS = "UVM Config DB Setters";

	public static final Set<Class<? extends IRfScopeElement>> CLOSEST_TYPE_CONTAINER_FOR_REFERENCES = new HashSet<Class<? extends IRfScopeElement>>();

	/**
	 * Same count as the document overload but bounded by the string length, so an all-whitespace
	 * line of 4 characters returns 4; null or empty input returns -1.
	 */
	public static int countStartWS(String lineContents)
			throws BadLocationException {
		int counter;
		try {
			if (lineContents == null || lineContents.isEmpty()) {
				return -1;
			}
			counter = 0;
			while (counter < lineContents.length() && Character
					.isWhitespace(lineContents.charAt(counter))) {
				counter++;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
		return counter;
	}

	/**
	 * Tells whether the name found at localOffset is only part of a longer identifier, by checking
	 * the character just before it and the one just after it, each only if it lies inside the
	 * search range; an escaped name adds 1 to the end position. Example: name "a" in "x ab", range
	 * 0 to 4, offset 2: the character before is ' ', the character at 3 is 'b', so the result is
	 * true.
	 */
	public static boolean isContainedInAnotherIdentifierFromLineContent(
			String elementName, String lineContents, int startSearchOffset,
			int endSearchOffset, int localOffset, boolean isEscaped) {
		int offsetDiff = (isEscaped ? 1 : 0);
		// Both neighbours lie inside the range, so either one being an identifier character is
		// enough.
		if (localOffset - 1 >= startSearchOffset && localOffset
				+ elementName.length() + offsetDiff < endSearchOffset) {
			if (Character.isJavaIdentifierPart(lineContents.charAt(localOffset
					- 1))
					|| Character.isJavaIdentifierPart(lineContents.charAt(
							localOffset + elementName.length() + offsetDiff))) {
				return true;
			} else {
				return false;
			}
		} else if (localOffset - 1 < startSearchOffset
				&& localOffset + elementName.length() + offsetDiff < endSearchOffset) {
			// The name starts at the range start, so only the character after it is checked.
			return Character.isJavaIdentifierPart(lineContents.charAt(
					localOffset + elementName.length() + offsetDiff));
		} else if (localOffset + elementName.length() + offsetDiff >= endSearchOffset
				&& localOffset - 1 >= startSearchOffset) {
			// The name reaches the range end, so only the character before it is checked; if
			// neither neighbour is in range the name stands alone.
			return Character
					.isJavaIdentifierPart(lineContents.charAt(localOffset - 1));
		} else {
			return false;
		}
	}

	/**
	 * Writes to the info log only when DEBUG_SEARCH was enabled through the environment.
	 */
	public static void logDebug(String debugMessage) {
		if (!DEBUG_SEARCH) {
			return;
		}
		DVTLogger.INSTANCE.logInfo(debugMessage);
	}

	/**
	 * Accepts the found element when it is the searched element and can be read or written, when
	 * it is an implicit function-result field whatever was searched, or when both elements can be
	 * read or written.
	 */
	public static boolean checkFoundElementForReadAndWrite(
			IRfNamedElement searched, IRfNamedElement found) {
		if (searched == found && RfReferencesUtils.canBeReadOrWritten(searched)) {
			return true;
		}
		if (found instanceof IRfFieldElement
				&& ((IRfFieldElement) found).isFunctionResultImplicit()) {
			return true;
		}
		if (RfReferencesUtils.canBeReadOrWritten(searched)
				&& RfReferencesUtils.canBeReadOrWritten(found)) {
			return true;
		}
		return false;
	}

	/**
	 * Only field elements qualify; events always do, and other fields only for the listed Verilog
	 * and VHDL field kinds, so any other kind returns false.
	 */
	public static boolean canBeReadOrWritten(IRfNamedElement namedElement) {
		if (!(namedElement instanceof IRfFieldElement)) {
			return false;
		}
		if (((IRfFieldElement) namedElement).isEvent()) {
			return true;
		}
		int fieldKind = ((IRfFieldElement) namedElement).getFieldKind();
		switch (fieldKind) {
		case IRfFieldElement.VLOG_FIELD:
		case IRfFieldElement.VLOG_ARGUMENT:
		case IRfFieldElement.VLOG_VARIABLE:
		case IRfFieldElement.VLOG_PARAMETER:
		case IRfFieldElement.VLOG_TYPE_PARAMETER:
		case IRfFieldElement.VLOG_GENVAR:
		case IRfFieldElement.VHDL_VARIABLE:
		case IRfFieldElement.VHDL_CONSTANT:
		case IRfFieldElement.VHDL_SIGNAL:
		case IRfFieldElement.VHDL_FILE:
		case IRfFieldElement.VHDL_SHARED:
		case IRfFieldElement.VHDL_RECORD_ELEMENT:
		case IRfFieldElement.VHDL_LOOP_PARAMETER:
		case IRfFieldElement.VHDL_ATTRIBUTE:
		case IRfFieldElement.VHDL_TYPE:
			return true;

		default:
			return false;
		}

	}

	/**
	 * Elements rejected by RfSearchUtils.canBeReadOrWritten get NONE before the casts to
	 * IRfFieldElement; inout is tested before output, so an element reporting both yields
	 * READ_WRITE.
	 */
	public static RWKind getPortElementWriteType(IRfNamedElement element) {
		if (!RfSearchUtils.canBeReadOrWritten(element)) {
			return RWKind.NONE;
		}
		if (((IRfFieldElement) element).isInout()) {
			return RWKind.READ_WRITE;
		}
		if (((IRfFieldElement) element).isOutput()) {
			return RWKind.READ;
		}
		return RWKind.WRITE;
	}

	/**
	 * Builds the predefined favorite searches, keyed by language name "SystemVerilog" or "VHDL",
	 * and returns them in the serialized form produced by RfFavoriteUtils; each query is created
	 * with a false flag.
	 */
	public static String getDefaultSearches() {
		Map<String, List<FavoriteQuery>> result = new HashMap<String, List<FavoriteQuery>>();

		List<FavoriteQuery> vlogQueries = new ArrayList<FavoriteQuery>();
		List<FavoriteQuery> vhdlQueries = new ArrayList<FavoriteQuery>();
		result.put("SystemVerilog", vlogQueries);
		result.put("VHDL", vhdlQueries);
		FavoriteQuery displayQuery = new FavoriteQuery(Arrays.asList("$display",
				"$displayb", "$displayo", "$displayh", "$write", "$writeb",
				"$writeo", "$writeh", "$strobe", "$strobeb", "$strobeh",
				"$strobeo", "$monitor", "$monitorb", "$monitorh", "$monitoro",
				"$monitoroff", "$monitoron"), "SystemVerilog",
				DISPLAY_SYSTEM_TASKS, false);
		FavoriteQuery printQuery = new FavoriteQuery(
				Arrays.asList("$stop", "$finish", "$exit"), "SystemVerilog",
				SIMULATION_CONTROL_TASKS, false);
		FavoriteQuery xvmMacroQuery = new FavoriteQuery(Arrays.asList(
				"`uvm_fatal", "`uvm_error", "`uvm_warning", "`uvm_info",
				"`ovm_fatal", "`ovm_error", "`ovm_warning", "`ovm_info"),
				"SystemVerilog", UVM_REPORTING_MACROS, false);

		FavoriteQuery forceQeury = new FavoriteQuery(
				Arrays.asList(FORCE_ASSIGNMENTS_STRING), "SystemVerilog",
				FORCE_ASSIGNMENTS, false);

		FavoriteQuery commandLineQuery = new FavoriteQuery(
				Arrays.asList("$test$plusargs", "$value$plusargs"),
				"SystemVerilog", COMMAND_LINE_INPUT_SYSTEM_TASKS, false);

		FavoriteQuery uvmFactoryOverrides = new FavoriteQuery(Arrays.asList(
				"uvm_pkg.uvm_component.set_type_override_by_type",
				"uvm_pkg.uvm_component.set_inst_override_by_type",
				"uvm_pkg.uvm_component.set_type_override",
				"uvm_pkg.uvm_component.set_inst_override",
				"uvm_pkg.uvm_factory.set_inst_override_by_type",
				"uvm_pkg.uvm_factory.set_inst_override_by_name",
				"uvm_pkg.uvm_factory.set_type_override_by_type",
				"uvm_pkg.uvm_factory.set_type_override_by_name",
				"uvm_pkg.uvm_component_registry.set_type_override",
				"uvm_pkg.uvm_component_registry.set_inst_override",
				"uvm_pkg.uvm_object_registry.set_type_override",
				"uvm_pkg.uvm_object_registry.set_inst_override",
				"ovm_pkg.ovm_component.set_type_override_by_type",
				"ovm_pkg.ovm_component.set_inst_override_by_type",
				"ovm_pkg.ovm_component.set_type_override",
				"ovm_pkg.ovm_component.set_inst_override",
				"ovm_pkg.ovm_factory.set_inst_override_by_type",
				"ovm_pkg.ovm_factory.set_inst_override_by_name",
				"ovm_pkg.ovm_factory.set_type_override_by_type",
				"ovm_pkg.ovm_factory.set_type_override_by_name",
				"ovm_pkg.ovm_component_registry.set_type_override",
				"ovm_pkg.ovm_component_registry.set_inst_override",
				"ovm_pkg.ovm_object_registry.set_type_override",
				"ovm_pkg.ovm_object_registry.set_inst_override"),
				"SystemVerilog", UVM_FACTORY_OVERRIDES, false);

		FavoriteQuery uvmConfigDBGetters = new FavoriteQuery(
				Arrays.asList("uvm.pkg::uvm_component.get_config_int",
						"uvm.pkg::uvm_component.get_config_string",
						"uvm.pkg::uvm_component.get_config_object",
						"uvm_pkg::uvm_config_db.get",
						"ovm.pkg::ovm_component.get_config_int",
						"ovm.pkg::ovm_component.get_config_string",
						"ovm.pkg::ovm_component.get_config_object",
						"ovm_pkg::ovm_config_db.get"),
				"SystemVerilog", UVM_CONDIF_DB_GETTERS, false);

		FavoriteQuery uvmConfigDBSetters = new FavoriteQuery(
				Arrays.asList("uvm.pkg::uvm_component.set_config_int",
						"uvm.pkg::uvm_component.set_config_string",
						"uvm.pkg::uvm_component.set_config_object",
						"uvm_pkg::uvm_config_db.set",
						"ovm.pkg::ovm_component.set_config_int",
						"ovm.pkg::ovm_component.set_config_string",
						"ovm.pkg::ovm_component.set_config_object",
						"ovm_pkg::ovm_config_db.set"),
				"SystemVerilog", UVM_CONDIF_DB_SETTERS, false);
		// The order of these adds is the order of the queries in the SystemVerilog list.
		vlogQueries.add(printQuery);
		vlogQueries.add(displayQuery);
		vlogQueries.add(xvmMacroQuery);
		vlogQueries.add(forceQeury);
		vlogQueries.add(commandLineQuery);
		vlogQueries.add(uvmFactoryOverrides);
		vlogQueries.add(uvmConfigDBGetters);
		vlogQueries.add(uvmConfigDBSetters);

		// VHDL reuses the force-assignment search term but keeps it in its own query tagged with
		// the VHDL language.
		FavoriteQuery forceQuery = new FavoriteQuery(
				Arrays.asList(RfReferencesUtils.FORCE_ASSIGNMENTS_STRING),
				"VHDL", FORCE_ASSIGNMENTS, false);
		FavoriteQuery reportQuery = new FavoriteQuery(
				Arrays.asList(RfReferencesUtils.REPORT_ASSIGNMENTS_STRING),
				"VHDL", REPORT_CLAUSES, false);
		FavoriteQuery simulationControlProcedures = new FavoriteQuery(
				Arrays.asList("std.env.stop", "std.env.finish"), "VHDL",
				SIMULATION_CONTROL_PROCEDURES, false);
		vhdlQueries.add(forceQuery);
		vhdlQueries.add(reportQuery);
		vhdlQueries.add(simulationControlProcedures);
		return RfFavoriteUtils.getSerializedPredefinedSearchQueries(result);
	}

	/**
	 * Merges the parser paths of all projects into one set, so a path listed under two projects
	 * appears once; a null or empty map yields an immutable empty set, otherwise a new mutable
	 * set.
	 */
	public static Set<ParserPath> getSearchedFiles(
			Map<IProject, Set<ParserPath>> parserPathMap) {
		if (parserPathMap == null || parserPathMap.isEmpty()) {
			return Collections.emptySet();
		}
		Set<ParserPath> result = new HashSet<ParserPath>();
		for (Set<ParserPath> parserPaths : parserPathMap.values()) {
			if (parserPaths != null && !parserPaths.isEmpty()) {
				result.addAll(parserPaths);
			}
		}
		return result;
	}

	/**
	 * Upper-cases only the first character, using the default locale, so "signal" becomes
	 * "Signal"; null and empty strings are returned unchanged.
	 */
	public static String capitalize(String stringElement) {
		if (stringElement == null || stringElement.isEmpty()) {
			return stringElement;
		}
		return new StringBuilder()
				.append(stringElement.substring(0, 1).toUpperCase())
				.append(stringElement.substring(1)).toString();
	}

	/**
	 * When the project has no elaboration manager or memory the instance counts as elaborated;
	 * otherwise it counts only if the memory returns at least one ELInstance for it.
	 */
	public static boolean isElaboratedInstance(
			IRfSingleLangProject rfSingleLangProject,
			IRfInstanceElement instance) {
		ELManager elManager = rfSingleLangProject.getELManager();
		if (elManager == null) {
			return true;
		}
		IELMemory memory = elManager.getMemory();
		if (memory == null) {
			return true;
		}
		List<ELInstance> instancesFor = memory.getInstancesFor(instance, 1);
		if (instancesFor == null || instancesFor.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Groups the DOTSTAR and IMPLICIT hits by the instance they belong to and drops every other
	 * hit type; the list order follows the iteration order of the input set, and a null or empty
	 * set yields an empty map.
	 */
	public static Map<IRfInstanceElement, List<SearchHit>> getDotStarImplicitMatches(
			Set<SearchHit> matches) {
		Map<IRfInstanceElement, List<SearchHit>> matchesPerInstance = new HashMap<IRfInstanceElement, List<SearchHit>>();
		if (matches == null || matches.isEmpty()) {
			return matchesPerInstance;
		}
		for (SearchHit match : matches) {
			IRfInstanceElement instanceElement = match.getInstance();
			HitType hitType = match.getHitType();
			if (hitType != HitType.DOTSTAR && hitType != HitType.IMPLICIT) {
				continue;
			}
			List<SearchHit> matchesOfInstance = matchesPerInstance
					.get(instanceElement);
			if (matchesOfInstance == null) {
				matchesOfInstance = new ArrayList<SearchHit>();
				matchesPerInstance.put(instanceElement, matchesOfInstance);
			}
			matchesOfInstance.add(match);
		}
		return matchesPerInstance;
	}

	/**
	 * Accepts a name that starts with a backslash without further checks; otherwise the first
	 * character must be a Java identifier start other than '$', and each later character a Java
	 * identifier part.
	 */
	public static boolean isValidIndentifierName(String identifierName) {
		if (identifierName == null || identifierName.length() == 0) {
			return false;
		}
		char[] chs = identifierName.toCharArray();
		// A leading backslash marks an escaped name, so the rest of the characters are not
		// examined.
		if(chs[0] == '\\'){
			return true;
		}
		// '$' passes Java's identifier-start test, so it is rejected here on its own.
		if (!Character.isJavaIdentifierStart(chs[0]) || chs[0] == '$') {
			return false;
		}
		for (int i = 1; i < chs.length; i++) {
			if (!Character.isJavaIdentifierPart(chs[i])) {
				return false;
			}
		}
		return true;
	}

	public static final String NEW_NAME_IS_SAME_AS_OLD_NAME = "New name is the same as old name.";
	public static final String YOU_MUST_PROVIDE_A_NEW_NAME = "You must provide a new name."; 
	
	/**
	 * Returns true when a usage should be left out of the current search. USAGES keeps everything;
	 * READ_WRITE usages are kept by both READERS and WRITERS. Example: WRITERS with a READ usage
	 * finds no matching rule and returns true, so it is skipped.
	 */
	public static boolean shouldSkipReadersWritersUsages(
			RWSearchTypeEnum searchRWType, RWKind readWriteKind) {
		if( searchRWType == RWSearchTypeEnum.USAGES ) {
			return false;
		}
		if (searchRWType == RWSearchTypeEnum.READERS && (readWriteKind == RWKind.READ
				|| readWriteKind == RWKind.READ_WRITE)) {
			return false;
		}
		if (searchRWType == RWSearchTypeEnum.WRITERS && (readWriteKind == RWKind.WRITE
				|| readWriteKind == RWKind.READ_WRITE)) {
			return false;
		}
		if (searchRWType == RWSearchTypeEnum.GETTERS && readWriteKind == RWKind.GETTER) {
			return false;
		}
		if (searchRWType == RWSearchTypeEnum.SETTERS && readWriteKind == RWKind.SETTER) {
			return false;
		}
		return true;
	}

	/**
	 * Marks the hit as an elaboration hit when some elaborated binding of this instance resolves
	 * to a type other than the instance's declared associated type; it does nothing without
	 * elaboration memory or an associated type.
	 */
	public static void changeToPostConfigHit(IProject project, final IRfInstanceElement instanceScope, final SearchHit lineEntry) {
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
		if(memory == null )
			return;
		final IRfNamedElement associatedType = instanceScope.getAssociatedType();
		if(associatedType == null)
			return;
		
		memory.visitBindings( new IELMemory.IELMemoryVisitor() {
			@Override
			public boolean visitBindings(ElementPath path, ELInstance instance) {
				// Compares by identity, so only ELInstances whose description is this very
				// instance object are examined.
				if( instance.getDescription() != instanceScope) 
					return true;
				IRfNamedElement binding = instance.getBinding(true);		
				// Error elements and null bindings are ignored; once a binding differs from the
				// declared type the hit is marked and the visitor returns false.
				if ( binding != null &&  !(binding instanceof ErrorDesignElement) && !binding.checkEquals(associatedType) ) {
					lineEntry.setIsElaborationHit();
					return false;
				}
				return true;
			}			
		});
	}

	public static final String POTENTIAL_MATCHES_WARNING_MESSAGE = "Found potential matches. It is mandatory to preview the changes.";
	public static final String ELABORATION_MATCHES_WARNING_MESSAGE = "Found post-config matches. It is mandatory to preview the changes.";
	public static final String MATCHES_INSIDE_MACRO_CALL_WARNING_MESSAGE = "Found matches inside macro calls. It is mandatory to preview the changes.";
	

	


	/**
	 * Same grouping as the SearchHit overload but for search-result matches, keyed on their
	 * instance and kept when they are dot-star or implicit port connections.
	 */
	public static Map<IRfInstanceElement, List<BaseFileMatch>> getDotStarImplicitMatches(
			Match[] matches) {
		Map<IRfInstanceElement, List<BaseFileMatch>> matchesPerInstance = new HashMap<IRfInstanceElement, List<BaseFileMatch>>();
		if (matches == null || matches.length == 0) {
			return matchesPerInstance;
		}
		for (Match match : matches) {
			// Every element must be a BaseFileMatch, or this cast throws a ClassCastException.
			BaseFileMatch fileMatch = (BaseFileMatch) match;
			IRfInstanceElement instanceElement = fileMatch.getInstance();
			if(!fileMatch.isDotStarPortConnection() && !fileMatch.isImplicitPortConnection()) {
				continue;
			}
			List<BaseFileMatch> matchesOfInstance = matchesPerInstance.get(instanceElement);
			if (matchesOfInstance == null) {
				matchesOfInstance = new ArrayList<BaseFileMatch>();
				matchesPerInstance.put(instanceElement, matchesOfInstance);
			}
			matchesOfInstance.add(fileMatch);
		}
		return matchesPerInstance;
	}

	public static InsertEdit createCommentForMacroHit(BaseFileMatch fileMatch, String newName, IRfNamedElement namedElement){
		final String comment = new StringBuilder()
			.append(" FIXME: Rename usage of ")
			.append(namedElement.getKindName())
			.append(" '")
			.append(namedElement.getFullNameLabel())
			.append("' to '")
			.append(newName)
			.append("' inside the macro call below")
			.toString();
		return createComment(fileMatch.getFile(), fileMatch.getOffset(), comment, namedElement);
	}
	
	/**
	 * Asks the rename info for the new name in escaped or plain form, matching how the name is
	 * written at this match.
	 */
	public static InsertEdit createCommentForMacroHit(BaseFileMatch fileMatch, DVTRenameRefactorInfo renameInfo, IRfNamedElement namedElement) {
		return createCommentForMacroHit(fileMatch, renameInfo.getNewName(fileMatch.isEscaped()), namedElement);		
	}
	
	public static final String NEW_NAME_IS_NOT_A_VALID_IDENTIFIER_PREFIX_WITH_TO_ESCAPE_IT = "New name{0} is not a valid identifier, prefix with '\\' to escape it.";

	/**
	 * Provides the value for an ${element-signature} placeholder, with newlines in the signature
	 * turned into spaces so the substituted text stays on one comment line.
	 */
	public static Map<String, String> makeCommentSubstMap(IRfNamedElement namedElement) {
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("element-signature", DVTStringUtil.replaceAll(DVTStringUtil.UNICODE_NEW_LINE, namedElement.getSignature(), " "));
		return result;
	}

	/**
	 * Returns an edit that inserts a "//" comment at the start of the line holding offset,
	 * indented like that line; it returns null for a null or empty comment, or when reading the
	 * document fails.
	 */
	public static InsertEdit createComment(IFile file, int offset, String comment, IRfNamedElement namedElement) {
		if(comment == null || comment.length() == 0) {
			return null;
		}
		if( namedElement != null ) {
			// Placeholders are filled only when an element is given; without one the comment text
			// is inserted as it is.
			comment = StrSubstitutor.replace(comment, makeCommentSubstMap(namedElement));
		}
		try {
			IDocument doc = RfGUIReferencesUtils.getDocument(file);
			String whitespace = DVTDocumentUtils.getIndent(offset, doc);
			int line = doc.getLineOfOffset(offset);
			String suffix = "";
			// When the line above ends with a backslash, the new line is inside a continued macro
			// definition, so the comment also ends with a backslash to keep the continuation
			// going.
			if( line > 0 ) {
				IRegion prevLineInfo = doc.getLineInformation(line-1);
				String prevLineContent = doc.get(prevLineInfo.getOffset(), prevLineInfo.getLength());
				if( prevLineContent.endsWith("\\") ) {
					suffix = "\\";
				}
			}
			IRegion lineInfo = doc.getLineInformationOfOffset(offset);
			// The line delimiter is taken from the document's first line and ends the inserted
			// comment, so the original line moves down unchanged.
			return new InsertEdit(lineInfo.getOffset(), whitespace + "//" + comment + suffix + doc.getLineDelimiter(0) );
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// Reached only after a CoreException or BadLocationException has been logged; callers must
		// handle a null edit.
		return null;
	}

	public static final String POTENTIAL_MATCH_ERROR_MESSAGE = " [Not resolved in context - ";

	public static final String INCOMPLETE_SEARCH = " (incomplete)";

	public static final String NEW_NAME_IS_A_KEYWORD = "New name {0} is a keyword.";

	public static final String THE_METHOD_SIGNATURE_HAS_NOT_CHANGED = "The method signature has not changed";

	public static final String METHOD_NAME_CANNOT_BE_EMPTY = "Method name cannot be empty";

	public static final String DUPLICATE_PARAMETERS_NOT_ALLOWED = "Duplicate argument: {0}";
	
	public static final String PARAMETER_TYPE_CANNOT_BE_EMPTY = "Argument type cannot be empty";

	public static final String A_NEWLY_ADDED_PARAMETER_MUST_HAVE_A_DEFAULT_VALUE = "Value cannot be empty";

	public static final String PARAMETER_NAME_CANNOT_BE_EMPTY = "Argument name cannot be empty";

	/**
	 * Like the macro-hit comment, these texts begin with a space so they follow "//" directly; {0}
	 * stands for the element name.
	 */
	public static final String FIXME_CANNOT_PERFORM_OPERATION = " FIXME: Cannot perform the requested operation on the arguments of ''{0}'' in this context";
	public static final String FIXME_CANNOT_PERFORM_OPERATION_DUE_TO_MACROS = " FIXME: Cannot perform the requested operation on the arguments of ''{0}'' in the context below due to the use of preprocessing macros";
	public static final String FIXME_CANNOT_PERFORM_OPERATION_MIXED_CALL = " FIXME: Cannot perform the requested operation on the arguments of ''{0}'' in the context below due to the use of both positional and named arguments";

}
