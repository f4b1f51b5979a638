/*
 * Wraps a shared ExternalToolsConfiguration so it can appear in a list with its own enabled flag.
 * Only getEnable and setEnable use local state; every other method passes straight to the wrapped
 * configuration. Changes made through a reference, such as setName or setAttribute, therefore
 * alter the shared configuration seen by every other holder of it.
 */
package ro.evvono.dvt.externaltools;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExternalToolsReference implements IExternalToolsConfiguration {

	private IExternalToolsConfiguration fConfiguration;
	/**
	 * Both constructors overwrite this, so true is only the field's starting value.
	 */
	private boolean fEnable = true;

	/**
	 * Used by getWorkingCopy: the copy shares the same wrapped configuration object and copies
	 * only the enabled flag, so the working copy's enabled state is independent but none of its
	 * other settings are.
	 */
	private ExternalToolsReference(ExternalToolsReference config) {
		this.fConfiguration = config.fConfiguration;
		this.fEnable = config.getEnable();
	}

	/**
	 * The initial enabled state comes from the wrapped configuration; after that, changing either
	 * flag leaves the other unchanged.
	 */
	public ExternalToolsReference(ExternalToolsConfiguration config) {
		this.fConfiguration = config;
		this.fEnable = config.getEnable();
	}

	@Override
	public IExternalToolsConfiguration getWorkingCopy() {
		return new ExternalToolsReference(this);
	}

	@Override
	public boolean getEnable() {
		return fEnable;
	}

	@Override
	public void setEnable(boolean builderEnable) {
		fEnable = builderEnable;
	}

	@Override
	public String getConfigurationType() {
		return fConfiguration.getConfigurationType();
	}

	@Override
	public void setName(String name) {
		fConfiguration.setName(name);
	}

	@Override
	public String getName() {
		return fConfiguration.getName();
	}

	@Override
	public void setFilterKinds(String[] filterKinds) {
		fConfiguration.setFilterKinds(filterKinds);
	}

	@Override
	public String[] getFilterKinds() {
		return fConfiguration.getFilterKinds();
	}

	@Override
	public void setWorkingDir(String workingDir) {
		fConfiguration.setWorkingDir(workingDir);
	}

	@Override
	public String getWorkingDir() {
		return fConfiguration.getWorkingDir();
	}

	@Override
	public void setAutoCommand(String autoCommand) {
		fConfiguration.setAutoCommand(autoCommand);
	}

	@Override
	public String getAutoCommand() {
		return fConfiguration.getAutoCommand();
	}

	@Override
	public void setFullCommand(String fullCommand) {
		fConfiguration.setFullCommand(fullCommand);
	}

	@Override
	public String getFullCommand() {
		return fConfiguration.getFullCommand();
	}

	@Override
	public void setCleanCommand(String cleanCommand) {
		fConfiguration.setCleanCommand(cleanCommand);
	}

	@Override
	public String getCleanCommand() {
		return fConfiguration.getCleanCommand();
	}

	@Override
	public void setPatterns(ExternalToolsPattern[] patterns) {
		fConfiguration.setPatterns(patterns);
	}

	@Override
	public ExternalToolsPattern[] getPatterns() {
		return fConfiguration.getPatterns();
	}

	@Override
	public boolean isWSLink() {
		return fConfiguration.isWSLink();
	}

	@Override
	public void setWSLink(boolean wSLink) {
		fConfiguration.setWSLink(wSLink);
	}

	@Override
	public boolean getAttribute(String attributeName, boolean defaultValue) {
		return fConfiguration.getAttribute(attributeName, defaultValue);
	}

	@Override
	public int getAttribute(String attributeName, int defaultValue) {
		return fConfiguration.getAttribute(attributeName, defaultValue);
	}

	@Override
	public String getAttribute(String attributeName, String defaultValue) {
		return fConfiguration.getAttribute(attributeName, defaultValue);
	}

	@Override
	public List getAttribute(String attributeName, List defaultValue) {
		return fConfiguration.getAttribute(attributeName, defaultValue);
	}

	@Override
	public Set getAttribute(String attributeName, Set defaultValue) {
		return fConfiguration.getAttribute(attributeName, defaultValue);
	}

	@Override
	public Map getAttribute(String attributeName, Map defaultValue) {
		return fConfiguration.getAttribute(attributeName, defaultValue);
	}

	@Override
	public void setAttribute(String attributeName, Object attributeValue) {
		fConfiguration.setAttribute(attributeName, attributeValue);
	}

	@Override
	public void removeAttribute(String attributeName) {
		fConfiguration.removeAttribute(attributeName);
	}

	@Override
	public boolean hasAttribute(String attributeName) {
		return fConfiguration.hasAttribute(attributeName);
	}

	/**
	 * Returns whatever the wrapped configuration returns, so callers see the shared
	 * configuration's attributes rather than anything held by this reference.
	 */
	@Override
	public Map getAttributes() {
		return fConfiguration.getAttributes();
	}

	@Override
	public void setAttributes(Map attributes) {
		fConfiguration.setAttributes(attributes);
	}
	
}
