package ro.evvono.dvt.diagrams.ch.utils;

import java.util.Objects;
import java.util.Optional;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.ch.editor.actions.menu.DCHActionFlags;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;

/**
 * Configuration for the {@link CHGraph} object generation.
 */
public class CHConfig {
	
	/**
	 * The kind of language for the model
	 */
	private LanguageKind languageKind;
	
	/**
	 * The filters that can be applied on the {@link CHGraph}
	 */
	private CHFilterSet activeFilters;
	
	/**
	 * Reduce all the ports without connections
	 */
	private boolean configReducePorts = true;
	
	/**
	 * Reduce all the blocks without ports
	 */
	private boolean configReduceBlocks = false;
	
	/**
	 * Show component types
	 */
	private boolean showTypes = false;
	
	/**
	 * Show components only
	 */
	private Optional<Boolean> showComponentsOnly = Optional.empty();
	
	/**
	 * Breadcrumbs details
	 */
	private BreadcrumbInput breadcrumbInput;

	private DCHActionFlags actionKind;

	/**
	 * The current root
	 */
	private CHRoot root;

	/**
	 * Constructor
	 * @param filters filters
	 * @param language language
	 */
	public CHConfig(CHFilterSet filters, LanguageKind language) {
		this.activeFilters = filters;
		this.languageKind = language;
	}

	/**
	 * Method that returns a copy of the configuration
	 * @return a copy of configuration
	 */
	public CHConfig getCopy() {
		// Shallow copy: filters, breadcrumb input and root are shared with the original. showTypes
		// is not copied and stays false.
		CHConfig copy = new CHConfig(activeFilters, languageKind);
		copy.setReducePorts(this.reducePorts());
		copy.setReduceBlocks(this.reduceBlocks());
		copy.setBreadcrumbInput(breadcrumbInput);
		copy.setActionKind(actionKind);
		copy.setRoot(root);
		// Copied as the Optional itself so an unset value stays empty instead of becoming false.
		copy.showComponentsOnly = showComponentsOnly;
		return copy;
	}

	/**
	 * @return the languageKind
	 */
	public LanguageKind getLanguageKind() {
		return languageKind;
	}

	/**
	 * @param activeFilters the activeFilters to set
	 */
	public void setActiveFilters(CHFilterSet activeFilters) {
		this.activeFilters = activeFilters;
	}

	/**
	 * @return if the ports without connections should be hidden
	 */
	public boolean configReducePorts() {
		return configReducePorts;
	}

	/**
	 * @param configReducePorts <code>true</code> to hide ports without connections, otherwise <code>false</code>
	 */
	public void setReducePorts(boolean configReducePorts) {
		this.configReducePorts = configReducePorts;
	}

	/**
	 * @return if the blocks without ports should be hidden
	 */
	public boolean configReduceBlocks() {
		return configReduceBlocks;
	}

	/**
	 * @param configReduceBlocks <code>true</code> to hide blocks without ports, otherwise <code>false</code>
	 */
	public void setReduceBlocks(boolean configReduceBlocks) {
		this.configReduceBlocks = configReduceBlocks;
	}
	
	/**
	 * @return if the show component types option is active or not
	 */
	public boolean showTypes() {
		return showTypes;
	}

	public void setShowTypes(boolean showTypes) {
		this.showTypes = showTypes;
	}

	/**
	 * @return if the show components only option is activated or not
	 */
	public Optional<Boolean> showComponentsOnly() {
		return showComponentsOnly;
	}

	/**
	 * @param showComponentsOnly holds the option of showing only components 
	 */
	public void setShowComponentsOnly(boolean showComponentsOnly) {
		// Once set, the option cannot return to the empty state.
		this.showComponentsOnly = Optional.of(showComponentsOnly);
	}
	
	/**
	 * Returns the active filters
	 * @return the active filters
	 */
	public CHFilterSet getActiveFilters() {
		return activeFilters;
	}

	/**
	 * @return <code>true</code> if there are filters to be computed otherwise <code>false</code>
	 */
	public boolean hasFilters() {
		// Any non-null filter set counts, even one that contains no filters.
		if (activeFilters != null) {
			return true;
		}

		return false;
	}

	/**
	 * @return the current breadcrumbInput
	 */
	public BreadcrumbInput getBreadcrumbInput() {
		return breadcrumbInput;
	}

	/**
	 * @param breadcrumbInput set the breadcrumbInput to the object
	 */
	public void setBreadcrumbInput(BreadcrumbInput breadcrumbInput) {
		this.breadcrumbInput = breadcrumbInput;
	}
	
	/**
	 * @return <code>true</code> if ports without connections should be reduced 
	 */
	public boolean reducePorts() {
		// Active filters take precedence over the configReducePorts flag, which only applies when
		// no filter set is present.
		return (activeFilters != null) ? activeFilters.reducePortsWithoutConnections() : configReducePorts;
	}
	
	/**
	 * @return <code>true</code> if blocks without ports should be reduced
	 */
	public boolean reduceBlocks() {
		// Same precedence as reducePorts: the filter set overrides configReduceBlocks.
		return (activeFilters != null) ? activeFilters.reduceBlocksWithoutPorts() : configReduceBlocks;
	}

	/**
	 * @return the action kind
	 */
	public DCHActionFlags getActionKind() {
		return actionKind;
	}

	/**
	 * @param actionKind the action kind to set
	 */
	public void setActionKind(DCHActionFlags actionKind) {
		this.actionKind = actionKind;
	}

	/**
	 * @return the root
	 */
	public CHRoot getRoot() {
		return root;
	}

	/**
	 * @param root the root to set
	 */
	public void setRoot(CHRoot root) {
		this.root = root;
	}

	/**
	 * Hashes the same fields that equals compares, so equal configs hash equally. showTypes and
	 * showComponentsOnly are left out of both, so configs differing only in those compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activeFilters == null) ? 0 : activeFilters.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (configReduceBlocks ? 1231 : 1237);
		result = prime * result + (configReducePorts ? 1231 : 1237);
		result = prime * result + ((languageKind == null) ? 0 : languageKind.hashCode());
		result = prime * result + ((breadcrumbInput == null) ? 0 : breadcrumbInput.hashCode());
		result = prime * result + ((actionKind == null) ? 0 : actionKind.hashCode());
		result = prime * result + ((root == null) ? 0 : root.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CHConfig other = (CHConfig) obj;
		if (breadcrumbInput == null) {
			if (other.breadcrumbInput != null) {
				return false;
			}
		} else if (!breadcrumbInput.equals(other.breadcrumbInput)) {
			return false;
		}
		if (activeFilters == null) {
			if (other.activeFilters != null) {
				return false;
			}
		} else if (!activeFilters.equals(other.activeFilters)) {
			return false;
		}
		if (configReduceBlocks != other.configReduceBlocks) {
			return false;
		}
		if (configReducePorts != other.configReducePorts) {
			return false;
		}
		// Identity comparison, relying on LanguageKind and DCHActionFlags being enum constants.
		if (languageKind != other.languageKind) {
			return false;
		}
		if (actionKind != other.actionKind) {
			return false;
		}
		// The root must agree as well, so configs for different hierarchy roots are never equal.
		if (!Objects.equals(root, other.root)) {
			return false;
		}
		return true;
	}

}
