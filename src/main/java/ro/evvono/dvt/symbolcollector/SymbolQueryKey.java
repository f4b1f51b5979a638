package ro.evvono.dvt.symbolcollector;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.ui.views.lazy.views.types.BaseTypesViewContributor;

/** <h1><b>Symbol Query Key</b></h1><br>
 *  Holds the list of query keys supported by the <b>Symbol Collector</b> project.
 */
public enum SymbolQueryKey {
	ACTION(DVTSymbolKind.TYPE, Constants.PSS),
	ANY_PORT(DVTSymbolKind.TYPE, Constants.E, true),
	ANY_SEQUENCE(DVTSymbolKind.TYPE, Constants.E, true),
	ANY_SEQUENCE_DRIVER(DVTSymbolKind.TYPE, Constants.E, true),
	ANY_SEQUENCE_ITEM(DVTSymbolKind.TYPE, Constants.E, true),
	ARCHITECTURE(DVTSymbolKind.TYPE, Constants.VHDL),
	BUFFER(DVTSymbolKind.TYPE, Constants.PSS),
	CHECKER(DVTSymbolKind.TYPE, Constants.VLOG),
	CLASS(DVTSymbolKind.TYPE, Constants.VLOG),
	COMPONENT(DVTSymbolKind.TYPE, Constants.PSS),
	CONFIGURATION(DVTSymbolKind.TYPE, Constants.VLOG_VHDL),
	COVERGROUP(DVTSymbolKind.TYPE, Constants.VLOG),
	ENTITY(DVTSymbolKind.TYPE, Constants.VHDL),
	ENUM(DVTSymbolKind.TYPE, Constants.VLOG_PSS, false, "enum type"),
	EXTENDS(DVTSymbolKind.TYPE, Constants.VLOG),
	FILE(DVTSymbolKind.COMPILED_FILE, Constants.ALL_LANGUAGES),
	GENERATE(DVTSymbolKind.TYPE, Constants.VLOG, false, "generate block"),
	INTERFACE(DVTSymbolKind.TYPE, Constants.VLOG),
	LIBRARY(DVTSymbolKind.TYPE, Constants.VLOG_VHDL),
	MACRO(DVTSymbolKind.MACRO, Constants.VLOG_E),
	MODULE(DVTSymbolKind.TYPE, Constants.VLOG),
	PACKAGE(DVTSymbolKind.TYPE, Constants.ALL_LANGUAGES),
	PACKAGE_BODY(DVTSymbolKind.TYPE, Constants.VHDL),
	PRIMITIVE(DVTSymbolKind.TYPE, Constants.VLOG),
	PROGRAM(DVTSymbolKind.TYPE, Constants.VLOG),
	RESOURCE(DVTSymbolKind.TYPE, Constants.PSS),
	SCALAR_TYPE(DVTSymbolKind.TYPE, Constants.E),
	SEQUENCE(DVTSymbolKind.TYPE, Constants.E),
	STATE(DVTSymbolKind.TYPE, Constants.PSS),
	STREAM(DVTSymbolKind.TYPE, Constants.PSS),
	STRUCT(DVTSymbolKind.TYPE, Constants.VLOG_E_PSS),
	TYPE(DVTSymbolKind.TYPE, Constants.ALL_LANGUAGES),
	TYPE_BODY(DVTSymbolKind.TYPE, Constants.VHDL),
	TYPEDEF(DVTSymbolKind.TYPE, Constants.VLOG_PSS, false, "type alias"),
	UNION(DVTSymbolKind.TYPE, Constants.VLOG),
	UNIT(DVTSymbolKind.TYPE, Constants.E),
	VHDL_TYPE(DVTSymbolKind.TYPE, Constants.VHDL, false, TYPE.name),
	VR_AD_MAP(DVTSymbolKind.TYPE, Constants.E, true),
	VR_AD_MEM(DVTSymbolKind.TYPE, Constants.E, true),
	VR_AD_REG(DVTSymbolKind.TYPE, Constants.E, true),
	VR_AD_REG_FILE(DVTSymbolKind.TYPE, Constants.E, true),
	UVM_AGENT(DVTSymbolKind.TYPE, Constants.VLOG_E, true),
	UVM_AGENT_CONFIG(DVTSymbolKind.TYPE, Constants.E, true),
	UVM_BFM(DVTSymbolKind.TYPE, Constants.E, true),
	UVM_COLLECTOR(DVTSymbolKind.TYPE, Constants.E, true),
	UVM_COMPONENT(DVTSymbolKind.TYPE, Constants.VLOG, true),
	UVM_CONFIG_PARAMS(DVTSymbolKind.TYPE, Constants.E, true),
	UVM_DRIVER(DVTSymbolKind.TYPE, Constants.VLOG_E, true, ANY_SEQUENCE_DRIVER.name),
	UVM_ENV(DVTSymbolKind.TYPE, Constants.VLOG_E, true),
	UVM_ENV_CONFIG(DVTSymbolKind.TYPE, Constants.E, true),
	UVM_MEM(DVTSymbolKind.TYPE, Constants.VLOG_E, true, VR_AD_MEM.name),
	UVM_MONITOR(DVTSymbolKind.TYPE, Constants.VLOG_E, true),
	UVM_OBJECT(DVTSymbolKind.TYPE, Constants.VLOG, true),
	UVM_REG(DVTSymbolKind.TYPE, Constants.VLOG_E, true, VR_AD_REG.name),
	UVM_REG_ADAPTER(DVTSymbolKind.TYPE, Constants.VLOG, true),
	UVM_REG_BACKDOOR(DVTSymbolKind.TYPE, Constants.VLOG, true),
	UVM_REG_BLOCK(DVTSymbolKind.TYPE, Constants.VLOG, true),
	UVM_REG_FIELD(DVTSymbolKind.TYPE, Constants.VLOG, true),
	UVM_REG_FIFO(DVTSymbolKind.TYPE, Constants.VLOG, true),
	UVM_REG_FILE(DVTSymbolKind.TYPE, Constants.VLOG_E, true, VR_AD_REG_FILE.name),
	UVM_REG_FRONTDOOR(DVTSymbolKind.TYPE, Constants.VLOG, true),
	UVM_REG_MAP(DVTSymbolKind.TYPE, Constants.VLOG_E, true, VR_AD_MAP.name),
	UVM_REG_PREDICTOR(DVTSymbolKind.TYPE, Constants.VLOG, true),
	UVM_REG_SEQUENCE(DVTSymbolKind.TYPE, Constants.VLOG, true),
	UVM_SCOREBOARD(DVTSymbolKind.TYPE, Constants.VLOG_E, true),
	UVM_SEQUENCE(DVTSymbolKind.TYPE, Constants.VLOG_E, true, ANY_SEQUENCE.name),
	UVM_SEQUENCE_ITEM(DVTSymbolKind.TYPE, Constants.VLOG_E, true, ANY_SEQUENCE_ITEM.name),
	UVM_SEQUENCER(DVTSymbolKind.TYPE, Constants.VLOG, true),
	UVM_SIGNAL_MAP(DVTSymbolKind.TYPE, Constants.E, true),
	UVM_TEST(DVTSymbolKind.TYPE, Constants.VLOG, true);
	
	/**
	 * Filled lazily by markSupportedLanguages while the constants are being constructed. It has no
	 * initializer on purpose: an initializer would run after all constants exist and overwrite the
	 * entries they registered.
	 */
	private static EnumMap<LanguageKind, Set<String>> queryKeysPerLanguage;
	
	/**
	 * The language sets live in a nested class because an enum constructor argument cannot refer
	 * to the enum's own non-constant static fields. This class is initialized on its first use,
	 * while the constants are being built.
	 */
	private static class Constants {
		private static final EnumSet<LanguageKind> VLOG = EnumSet.of(LanguageKind.VLOG);
		private static final EnumSet<LanguageKind> VHDL = EnumSet.of(LanguageKind.VHDL);
		private static final EnumSet<LanguageKind> E = EnumSet.of(LanguageKind.E);
		private static final EnumSet<LanguageKind> PSS = EnumSet.of(LanguageKind.PSS);
		
		private static final EnumSet<LanguageKind> VLOG_VHDL = EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL);
		private static final EnumSet<LanguageKind> VLOG_E = EnumSet.of(LanguageKind.VLOG, LanguageKind.E);
		private static final EnumSet<LanguageKind> VLOG_PSS = EnumSet.of(LanguageKind.VLOG, LanguageKind.PSS);
		private static final EnumSet<LanguageKind> VLOG_E_PSS = EnumSet.of(LanguageKind.VLOG, LanguageKind.E, LanguageKind.PSS);
		
		private static final EnumSet<LanguageKind> ALL_LANGUAGES = EnumSet.of(LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.E, LanguageKind.PSS);
	}
	
	/**
	 * The <b>name</b> field represents the way the user must write a specific Symbol Query Key.
	 * It is a <b>lower case value</b> of <u><i>name()</i></u>
	 */
	private final String name = name().toLowerCase();
	
	/** The <i><b>symbolKind</b></i> field defines if an element can be found in a <b>Type</b>, a <b>Macro</b> or a <b>Compiled File</b> */
	private final DVTSymbolKind symbolKind;
	
	/** The <b>isUvmSpecific</b> flag is set <b>true</b> when this query key is associated to an <b>UVM Element</b> */
	private final boolean isUvmSpecific;
	
	/**
	 * The <i><b>equivalentTypes</b></i> field refers to a set of element kinds which belong to other
	 * programming languages.
	 * <br><br>
	 * For example: in ENUM query key match set: <i>enum, enum type</i>
	 */
	private final Set<String> equivalentTypes;
	
	/**
	 * Keys built with this constructor get their equivalent types from the language contributors.
	 */
	SymbolQueryKey(DVTSymbolKind symbolKind, EnumSet<LanguageKind> languageKinds) {
		this(symbolKind, languageKinds, false);
	}
	/**
	 * An explicit equivalent name must come from a constant declared earlier, as VHDL_TYPE does
	 * with TYPE.name. A later constant's name is not yet available.
	 */
	SymbolQueryKey(DVTSymbolKind symbolKind, EnumSet<LanguageKind> languageKinds, boolean isUvmSpecific, String... equivalentTypes) {
		this.symbolKind = symbolKind;
		this.isUvmSpecific = isUvmSpecific;
		
		// mark the query key supported languages
		markSupportedLanguages(name, languageKinds);

		// Explicit equivalents replace the computed ones entirely; both sources are never merged.
		if (equivalentTypes != null && equivalentTypes.length > 0) {
			this.equivalentTypes = new HashSet<>(Arrays.asList(equivalentTypes));
		}
		else {
			this.equivalentTypes = computeEquivalentTypes(languageKinds);
		}
	}
	/**
	 * Adds this key to every listed language. A null set or a null language is skipped.
	 */
	private static void markSupportedLanguages(String queryKey, EnumSet<LanguageKind> languageKinds) {
		if (languageKinds == null) {
			return;
		}
		if (queryKeysPerLanguage == null) {
			queryKeysPerLanguage = new EnumMap<>(LanguageKind.class);
		}

		for (LanguageKind languageKind : languageKinds) {
			if (languageKind == null) {
				continue;
			}
			// The default set is stored by the put below, so a language's first key creates its
			// set.
			Set<String> queryKeys = queryKeysPerLanguage.getOrDefault(languageKind, new HashSet<String>());
			queryKeys.add(queryKey);
			queryKeysPerLanguage.put(languageKind, queryKeys);
		}
	}
	/**
	 * Collects the kind names that the type contributors of the given languages report for this
	 * key, skipping names equal to the key. Returns null, not an empty set, when nothing remains.
	 */
	private Set<String> computeEquivalentTypes(EnumSet<LanguageKind> languageKinds) {
		Set<String> result = new HashSet<>();
		List<? extends ISymbolCollectorContributor> contributors = DVTSymbolKind.TYPE.getLanguageContributors();
		for (ISymbolCollectorContributor candidate : contributors) {
			if (!(candidate instanceof BaseTypesViewContributor)) {
				continue;
			}
			BaseTypesViewContributor contributor = (BaseTypesViewContributor)candidate;
			if (!languageKinds.contains(contributor.getLanguageKind())) {
				continue;
			}
			
			// The lookup uses the upper-case constant name, such as "CLASS", while the comparison
			// below uses the lower-case key.
			IRfKind kind = contributor.getKind(name());
			if (kind == null) {
				continue;
			}
			
			String kindName = kind.getName();
			if (kindName == null || kindName.equals(name)) {
				continue;
			}

			result.add(kindName);
		}
		
		// A null result means "no equivalents"; symbolMatchesQueryKey treats it the same as an
		// empty set.
		if (result.isEmpty()) {
			return null;
		}
		else {
			return result;
		}
	}
	
	/**
	 * Converts a <b>String</b> to an instance of <b>SymbolQueryKey</b>.
	 * <br><br>
	 * <b>Note:</b> The query key must be written entirely in <u><i>lower case</i></u> letters.
	 * 
	 * @param queryKey the query key string
	 * @return a <b>SymbolQueryKey</b> instance or <b>null</b>
	 */
	public static SymbolQueryKey getEnumValue(String queryKey) {
		try {
			if (queryKey == null || queryKey.isEmpty()) {
				return null;
			}
			// valueOf throws for unknown names, and the catch below turns that into null. The name
			// comparison rejects any casing other than lower case: "Class" maps to CLASS, but
			// "class" differs from "Class", so the result is null.
			SymbolQueryKey enumValue = SymbolQueryKey.valueOf(queryKey.toUpperCase());
			if (enumValue == null  ||  !enumValue.name.equals(queryKey)) {
				return null;
			}
			return enumValue;
		}
		catch (Exception e) {
			return null;
		}
	}
	/**
	 * Returns the query key text.
	 * 
	 * @return the query key text
	 */
	@Override
	public String toString() {
		return name;
	}
	/**
	 * Case-sensitive comparison with the lower-case key text.
	 */
	public boolean isEqualTo(String queryKey) {
		return name.equals(queryKey);
	}
	
	public boolean isUvmSpecific() {
		return isUvmSpecific;
	}
	
	protected static DVTSymbolKind getSymbolKind(String queryKeyString) {
		SymbolQueryKey queryKey = getEnumValue(queryKeyString);
		if (queryKey == null) {
			return null;
		}
		else {
			return queryKey.symbolKind;
		}
	}
	protected static boolean isValid(String queryKeyString) {
		if (queryKeyString == null || queryKeyString.isEmpty()) {
			return false;
		}
		SymbolQueryKey queryKey = getEnumValue(queryKeyString);
		if (queryKey != null) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Unknown, null or empty keys count as not UVM specific.
	 */
	public static boolean isUvmSpecific(String queryKeyString) {
		if (queryKeyString == null || queryKeyString.isEmpty()) {
			return false;
		}
		SymbolQueryKey queryKey = getEnumValue(queryKeyString);
		if (queryKey == null) {
			return false;
		}
		else {
			return queryKey.isUvmSpecific;
		}
	}
	
	/**
	 * The following method tries to find a match between an <b>Element Kind</b> and a <b>Query Key</b>
	 * using some explicitly saved list of equivalent types when those are available.
	 * 
	 * @param elementKind an <b>Element Kind</b> from any programming language
	 * @param queryKeyString a <b>Query Key</b> found in the search query
	 * @return <b>true</b> for a successful match OR <b>false</b> otherwise
	 */
	public static boolean symbolMatchesQueryKey(String elementKind, String queryKeyString) {
		// A direct match needs no valid key. For example, elementKind "foo" matches queryKeyString
		// "foo" even though "foo" is not a key.
		if (elementKind == null || queryKeyString == null) {
			return false;
		}
		
		// direct match
		if (elementKind.equals(queryKeyString)) {
			return true;
		}
		
		// match using equivalent types
		SymbolQueryKey queryKey = getEnumValue(queryKeyString);
		if (queryKey == null) {
			return false;
		}
		
		Set<String> equivalentTypes = queryKey.equivalentTypes;
		if (equivalentTypes != null  &&  !equivalentTypes.isEmpty()) {
			return equivalentTypes.contains(elementKind);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns the shared set itself, not a copy. The result is null for a language with no
	 * registered keys.
	 */
	public static Set<String> getSupportedQueryKeys(LanguageKind languageKind) {
		if (languageKind == null) {
			return null;
		}
		else {
			return queryKeysPerLanguage.get(languageKind);
		}
	}
	
	/**
	 * A null pattern counts as empty, so CLASS gives "class:".
	 */
	public String toQuery(String queryPattern) {
		if (queryPattern == null) {
			queryPattern = "";
		}
		return name + SymbolQueryUtils.QUERY_PART_SEPARATOR + queryPattern;
	}
	public String toQuery() {
		return toQuery("");
	}
	
	public static EnumSet<LanguageKind> getAllSupportedLanguageKinds() {
		return Constants.ALL_LANGUAGES;
	}
}
