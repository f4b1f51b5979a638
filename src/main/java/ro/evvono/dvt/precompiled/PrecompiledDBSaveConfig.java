/*
 * Holds the settings saved with one precompiled library database and converts them to and from a
 * plain string-keyed map that can be written as YAML. convertToYAML writes each field under a
 * fixed key, and adds the two string maps only when they are non-null. loadFromYAML reads back
 * whichever keys are present and leaves the other fields at their Java defaults. The UVM reuse set
 * is stored as a list of enum names and rebuilt from those names on load.
 */
package ro.evvono.dvt.precompiled;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.buildconfig.UvmReuseEnum;

public class PrecompiledDBSaveConfig {
	
	/**
	 * Map keys shared by convertToYAML and loadFromYAML, so renaming one changes both what is
	 * written and what is read back; a map that uses a different key is read as if that field were
	 * absent.
	 */
	private static final String UVM_KEY = "uvm";
	private static final String TOP_KEY = "tops";
	private static final String INVOCATIONS_KEY = "invocations";
	private static final String SEMANTIC_ERRORS = "semantic_errors";
	private static final String SYNTACTIC_ERRORS = "syntactic_errors";
	private static final String MACRO_MAP = "macro_map";
	private static final String XILINX_ALTERA_HOMES_MAP = "xilinx_altera_homes";
	private static final String SAVE_TIME = "save_time";
	private static final String EXCLUDED_BY_PATH = "excluded_by_path";
	
	private Set<UvmReuseEnum> uvmReuse;
	private List<String> dhTops;
	private int precompiledInvocationsCount;
	private boolean semanticErrors;
	private boolean syntacticErrors;
	private Map<String, String> macroMap;
	private Map<String, String> xilinxAlteraHomesMap;
	private int saveTime;
	private boolean excludedByPath;

	
	/**
	 * Leaves every field at its Java default (collections null, counts 0, flags false);
	 * loadFromYAML starts from this state and fills in only the keys it finds.
	 */
	public PrecompiledDBSaveConfig() {
		
	}
	
	/**
	 * Starts a fresh record with an empty UVM set and tops list, one invocation, no errors and
	 * both optional maps null, so convertToYAML will omit those maps.
	 */
	public PrecompiledDBSaveConfig(boolean excludedByPath) {
        this.excludedByPath = excludedByPath;
        uvmReuse = new HashSet<>();
        dhTops = new ArrayList<>();
        precompiledInvocationsCount = 1;
        syntacticErrors = false;
        semanticErrors = false;
        macroMap = null;
        xilinxAlteraHomesMap = null;
        saveTime = 0;
    }
	
	/**
	 * Stores the given collections by reference rather than copying them; excludedByPath is always
	 * false through this constructor.
	 */
	public PrecompiledDBSaveConfig(Set<UvmReuseEnum> uvmReuse, List<String> dhTops, int precompiledInvocationsCount,
            boolean syntacticErrors, boolean semanticErrors, Map<String, String> macroMap,
            Map<String, String> xilinxAlteraHomesMap, int saveTime) {
        this.uvmReuse = uvmReuse;
        this.dhTops = dhTops;
        this.precompiledInvocationsCount = precompiledInvocationsCount;
        this.syntacticErrors = syntacticErrors;
        this.semanticErrors = semanticErrors;
        this.macroMap = macroMap;
        this.xilinxAlteraHomesMap = xilinxAlteraHomesMap;
        this.saveTime = saveTime;
        this.excludedByPath = false;
    }

	
	/**
	 * Builds an insertion-ordered map, so keys come out in the order they are put here; uvmReuse
	 * is dereferenced directly and must be non-null, which the boolean constructor ensures.
	 */
	public LinkedHashMap<String, Object> convertToYAML() {
		LinkedHashMap<String, Object> result = new LinkedHashMap<>();
		
		// Enum constants are written as their name() strings, so a set of two constants becomes a
		// two-element string list in the set's iteration order.
		result.put(UVM_KEY, uvmReuse.stream().map(x -> x.name()).collect(Collectors.toList()));
		result.put(TOP_KEY, dhTops);
		result.put(INVOCATIONS_KEY, precompiledInvocationsCount);
		result.put(SYNTACTIC_ERRORS, syntacticErrors);
		result.put(SEMANTIC_ERRORS, semanticErrors);
		result.put(SAVE_TIME, saveTime);
		result.put(EXCLUDED_BY_PATH, excludedByPath);
		
		// Null maps are left out instead of being written as null, so loadFromYAML sees the key as
		// absent and keeps the field null.
		if (macroMap != null) {
			result.put(MACRO_MAP, macroMap);
		}
		
		if (xilinxAlteraHomesMap != null) {
			result.put(XILINX_ALTERA_HOMES_MAP, xilinxAlteraHomesMap);
		}

		return result;
	}
	
	/**
	 * Each field is set only when its key is present, so a map without an invocations entry yields
	 * a count of 0, unlike the 1 set by the boolean constructor. Values are cast without checks: a
	 * wrong type throws ClassCastException, and a null Integer or Boolean value throws
	 * NullPointerException on unboxing.
	 */
	public static PrecompiledDBSaveConfig loadFromYAML(Map<String, Object> precompiledLibraryData) {
		PrecompiledDBSaveConfig result = new PrecompiledDBSaveConfig();
		
		if (precompiledLibraryData.containsKey(UVM_KEY)) {
			@SuppressWarnings("unchecked")
			List<String> uvm = (List<String>) precompiledLibraryData.get(UVM_KEY);
			// valueOf throws IllegalArgumentException for a name that is not a constant, and
			// collecting into a set drops repeated names.
			result.uvmReuse = uvm.stream().map(x -> UvmReuseEnum.valueOf(x)).collect(Collectors.toSet());
		}

		if (precompiledLibraryData.containsKey(TOP_KEY)) {
			@SuppressWarnings("unchecked")
			List<String> dhTops = (List<String>) precompiledLibraryData.get(TOP_KEY);
			// The list taken from the map is kept as it is, not copied.
			result.dhTops = dhTops;
		}

		if (precompiledLibraryData.containsKey(INVOCATIONS_KEY)) {
			result.precompiledInvocationsCount = (Integer) precompiledLibraryData.get(INVOCATIONS_KEY);
		}

		if (precompiledLibraryData.containsKey(SYNTACTIC_ERRORS)) {
			result.syntacticErrors = (Boolean) precompiledLibraryData.get(SYNTACTIC_ERRORS);
		}
		
		if (precompiledLibraryData.containsKey(SEMANTIC_ERRORS)) {
			result.semanticErrors = (Boolean) precompiledLibraryData.get(SEMANTIC_ERRORS);
		}
		
		if (precompiledLibraryData.containsKey(MACRO_MAP)) {
            @SuppressWarnings("unchecked")
            Map<String, String> macroMap = (Map<String, String>) precompiledLibraryData.get(MACRO_MAP);
            result.macroMap = macroMap;
        }
        
        if (precompiledLibraryData.containsKey(XILINX_ALTERA_HOMES_MAP)) {
            @SuppressWarnings("unchecked")
            Map<String, String> xilinxAlteraHomesMap = (Map<String, String>) precompiledLibraryData.get(XILINX_ALTERA_HOMES_MAP);
            result.xilinxAlteraHomesMap = xilinxAlteraHomesMap;
        }
        
        if (precompiledLibraryData.containsKey(SAVE_TIME)) {
            result.saveTime = (Integer) precompiledLibraryData.get(SAVE_TIME);
        }
        
        if (precompiledLibraryData.containsKey(EXCLUDED_BY_PATH)) {
            result.excludedByPath = (Boolean) precompiledLibraryData.get(EXCLUDED_BY_PATH);
        }
		
		return result;
	}

	/**
	 * Getters return the stored collections themselves, so changes made by callers alter this
	 * object.
	 */
	public List<String> getDHTops() {
		return dhTops;
	}

	public int getPrecompiledInvocationsCount() {
		return precompiledInvocationsCount;
	}

	public Set<UvmReuseEnum> getUvmReuse() {
		return uvmReuse;
	}

    public Map<String, String> getMacroMap() {
        return macroMap;
    }

    public Map<String, String> getXilinxAlteraHomesMap() {
        return xilinxAlteraHomesMap;
    }

    public int getSaveTime() {
        return saveTime;
    }

    public boolean getExcludedByPath() {
        return excludedByPath;
    }
	
}
