/*
 * Describes one external tool configuration: a name, an enabled flag, resource-kind filters, a
 * working directory, auto, full and clean commands, output patterns, a WS link flag and a general
 * attribute map.
 */
package ro.evvono.dvt.externaltools;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IExternalToolsConfiguration {

	public abstract String getConfigurationType();

	public abstract void setName(String name);

	/**
	 * The name is the identity ExternalToolsStoreUtil uses: one entry per name in a project's
	 * list, and references resolve to common configurations by name.
	 */
	public abstract String getName();

	public abstract void setEnable(boolean enable);

	public abstract boolean getEnable();

	public abstract void setFilterKinds(String[] kinds);

	public abstract String[] getFilterKinds();

	public abstract void setWorkingDir(String dir);

	public abstract String getWorkingDir();

	public abstract void setAutoCommand(String cmd);

	public abstract String getAutoCommand();

	public abstract void setFullCommand(String cmd);

	public abstract String getFullCommand();

	public abstract void setCleanCommand(String cmd);

	public abstract String getCleanCommand();

	public abstract void setPatterns(ExternalToolsPattern[] patterns);

	public abstract ExternalToolsPattern[] getPatterns();

	public abstract boolean isWSLink();

	public abstract void setWSLink(boolean flag);

	/**
	 * Each typed lookup takes a fallback value for the key; the List, Set and Map forms use raw
	 * types.
	 */
	public abstract boolean getAttribute(String key, boolean defaultValue);

	public abstract int getAttribute(String key, int defaultValue);

	public abstract String getAttribute(String key, String defaultValue);

	public abstract List getAttribute(String key, List defaultValue);

	public abstract Set getAttribute(String key, Set defaultValue);

	public abstract Map getAttribute(String key, Map defaultValue);

	public abstract void setAttribute(String key, Object value);

	public abstract void removeAttribute(String key);

	public abstract boolean hasAttribute(String key);

	public abstract Map getAttributes();

	void setAttributes(Map attrs);

	IExternalToolsConfiguration getWorkingCopy();

}
