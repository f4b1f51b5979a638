package ro.evvono.dvt.externaltools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Clasa care modeleaza o configuratie pentru un External Builder.
 *
 */
public class ExternalToolsConfiguration implements IExternalToolsConfiguration {


	// Attributes:

	/**
	 * comanda pt build incremental
	 */
	private String fAutoCommand = "";

	/**
	 * comanda pentru cleanuri
	 */
	private String fCleanCommand = "";

	/**
	 * indica daca external builderul e enable
	 */
	private boolean fEnable = true;

	/**
	 * comanda pentru build complet
	 */
	private String fFullCommand = "";

	/**
	 * numele builderului
	 */
	private String fName = "";

	/**
	 * Pattern-urile pentu parsare erorilor din consola
	 */
	private ExternalToolsPattern[] fPatterns;

	/**
	 * Directorul implicit unde e lansat tool-ul
	 */
	private String fWorkingDir = "";

	/**
	 * Filtrele pentru fisiere, pe care le verifica External Builderul
	 */
	private String[] fFilterKinds = new String[] { "" };


	/**
	 * indicatorul WS link
	 */
	private boolean fWSLink = true;



	/**
	 * Mapa de atribute
	 */
	private Map<String, Object> fAttributesMap = new HashMap<String, Object>();


	// Constructors:

	/**
	 * Constructor clasic.
	 */
	public ExternalToolsConfiguration() {}



	/**
	 * Constructor privat al clasei, care construieste plecand de la un
	 * External Builder.
	 * Este vorba de o COPIE, nu se tine o referinta.
	 * @param config configuration to copy
	 */
	private ExternalToolsConfiguration(IExternalToolsConfiguration config) {
		// Only the patterns array and the attribute map get copies below; the remaining fields,
		// including the filter kinds array, are taken as references.
		fAutoCommand = config.getAutoCommand();
		fCleanCommand = config.getCleanCommand();
		fFullCommand = config.getFullCommand();
		fEnable = config.getEnable();
		fName = config.getName();
		fWorkingDir = config.getWorkingDir();
		// The filter array is shared with the source, so editing its elements in the working copy
		// also changes the source.
		fFilterKinds = config.getFilterKinds();
		// A null pattern array stays null in the copy instead of becoming an empty array.
		if (config.getPatterns() != null) {
		    fPatterns = new ExternalToolsPattern[config.getPatterns().length];
			for (int i = 0; i < config.getPatterns().length; i++) {
				fPatterns[i] = new ExternalToolsPattern(config.getPatterns()[i]);
			}
		}
		fWSLink = config.isWSLink();
		// The attribute map is copied, so attribute changes made through the working copy stay out
		// of the source configuration until they are applied back.
		fAttributesMap = new HashMap<String, Object>(config.getAttributes());
	}









	// PUBLIC METHODS

	@Override
	public IExternalToolsConfiguration getWorkingCopy() {
		// The copy shares the filter array with this instance; the patterns and attributes are
		// independent.
		return new ExternalToolsConfiguration(this);
	}

	@Override
	public String getConfigurationType() {
		return "External Builder (generic)";
	}

	@Override
	public String getAutoCommand() {
		return fAutoCommand;
	}

	@Override
	public String getCleanCommand() {
		return fCleanCommand;
	}

	@Override
	public boolean getEnable() {
		return fEnable;
	}

	@Override
	public String getFullCommand() {
		return fFullCommand;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public ExternalToolsPattern[] getPatterns() {
		return fPatterns;
	}

	@Override
	public String[] getFilterKinds() {
		return fFilterKinds;
	}

	@Override
	public String getWorkingDir() {
		return fWorkingDir;
	}

	@Override
	public void setAutoCommand(String autoCommand) {
		fAutoCommand = autoCommand;
	}

	@Override
	public void setCleanCommand(String cleanCommand) {
		fCleanCommand = cleanCommand;
	}

	@Override
	public void setEnable(boolean builderEnable) {
		fEnable = builderEnable;
	}

	@Override
	public void setFullCommand(String fullCommand) {
		fFullCommand = fullCommand;
	}

	@Override
	public void setName(String name) {
		fName = name;
	}

	@Override
	public void setPatterns(ExternalToolsPattern[] patterns) {
		fPatterns = patterns;
	}

	@Override
	public void setFilterKinds(String[] filterKinds) {
		fFilterKinds = filterKinds;
	}

	@Override
	public void setWorkingDir(String workingDir) {
		fWorkingDir = workingDir;
	}

	@Override
	public void setWSLink(boolean wSLink) {
		fWSLink = wSLink;
	}

	@Override
	public boolean isWSLink() {
		return fWSLink;
	}






	@Override
	public void setAttribute(String attributeName, Object attributeValue) {
		// A null value is stored, but every typed getter treats it the same as a missing key and
		// returns the default.
		fAttributesMap.put(attributeName, attributeValue); // suprascriem atributul anterior, daca exista, pq e mapa...
	}




	@Override
	public boolean getAttribute(String attributeName, boolean defaultValue) {
		Object tmpValue = fAttributesMap.get(attributeName);
		if (tmpValue == null) {
			return defaultValue;
		}

		if (tmpValue instanceof Boolean) {
			return ((Boolean) tmpValue).booleanValue();
		}

		return defaultValue;
	}




	@Override
	public String getAttribute(String attributeName, String defaultValue) {
		Object tmpValue = fAttributesMap.get(attributeName);
		if (tmpValue == null) {
			return defaultValue;
		}

		// Only Boolean values are converted; a stored String or any other type gives the default
		// value.
		if (tmpValue instanceof Boolean) {
			return Boolean.toString(((Boolean) tmpValue).booleanValue());
		}

		return defaultValue;
	}


	@Override
	public int getAttribute(String attributeName, int defaultValue) {
		Object tmpValue = fAttributesMap.get(attributeName);
		if (tmpValue == null) {
			return defaultValue;
		}

		if (tmpValue instanceof Integer) {
			return ((Integer) tmpValue).intValue();
		}

		return defaultValue;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getAttribute(String attributeName, List defaultValue) {
		Object tmpValue = fAttributesMap.get(attributeName);
		if (tmpValue == null) {
			return defaultValue;
		}

		// The stored list is returned itself, so a caller that modifies it changes the
		// configuration.
		if (tmpValue instanceof List) {
			return (List) tmpValue;
		}

		return defaultValue;
	}
	@SuppressWarnings("rawtypes")
	@Override
	public Set getAttribute(String attributeName, Set defaultValue) {
		Object tmpValue = fAttributesMap.get(attributeName);
		if (tmpValue == null) {
			return defaultValue;
		}

		if (tmpValue instanceof Set) {
			return (Set) tmpValue;
		}

		return defaultValue;
	}
	@SuppressWarnings("rawtypes")
	@Override
	public Map getAttribute(String attributeName, Map defaultValue) {
		Object tmpValue = fAttributesMap.get(attributeName);
		if (tmpValue == null) {
			return defaultValue;
		}

		if (tmpValue instanceof Map) {
			return (Map) tmpValue;
		}

		return defaultValue;
	}


	@Override
	public void removeAttribute(String attributeName) {
		fAttributesMap.remove(attributeName);
	}


	@Override
	public boolean hasAttribute(String attributeName) {
		return fAttributesMap.containsKey(attributeName);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map getAttributes() {
		return fAttributesMap;
	}


	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void setAttributes(Map attributes) {
		// Null is replaced with an empty map, so later get and put calls never meet a null map.
		Map tmpAttr = attributes;
		if (tmpAttr == null) {
			tmpAttr = new HashMap();
		}
		// The caller's map is kept, not copied, so later changes to it show up here.
		fAttributesMap = tmpAttr;
	}





	@Override
	public boolean equals(Object obj) {
	    if (obj == null) {
            return false;
        }
        if (!(obj instanceof ExternalToolsConfiguration)) {
            return false;
        }

        ExternalToolsConfiguration conf = (ExternalToolsConfiguration)obj;
        // Patterns, working directory, WS link and attributes are not compared, so configurations
        // that differ only in those are equal. A null name or command throws a
        // NullPointerException here.
        boolean answer =
          getName().equals(conf.getName()) &&
          getFullCommand().equals(conf.getFullCommand()) &&
          getAutoCommand().equals(conf.getAutoCommand()) &&
          getCleanCommand().equals(conf.getCleanCommand()) &&
          getConfigurationType().equals(conf.getConfigurationType()) &&
          (getEnable() == conf.getEnable());
        if (!answer) {
            return false;
        }

        // Arrays are compared element by element, so two distinct arrays with equal contents
        // match.
        if (!Arrays.equals(getFilterKinds(), conf.getFilterKinds())) {
            return false;
        }
        return true;
	}




	@Override
	public int hashCode() {

	    // Uses exactly the fields compared in equals, which keeps equal objects at equal hash
	    // codes.
	    final int prime = 31;
	    int result = 1;

	    result = prime * result + ((fName == null) ? 0 : fName.hashCode());
	    result = prime * result + ((fFullCommand == null) ? 0 : fFullCommand.hashCode());
	    result = prime * result + ((fAutoCommand == null) ? 0 : fAutoCommand.hashCode());
	    result = prime * result + ((fCleanCommand == null) ? 0 : fCleanCommand.hashCode());
	    String configurationType = getConfigurationType();
		result = prime * result + ((configurationType == null) ? 0 : configurationType.hashCode());
	    result = prime * result + Boolean.hashCode(fEnable);
	    result = prime * result + Arrays.hashCode(fFilterKinds);
		return result;
	}


}
