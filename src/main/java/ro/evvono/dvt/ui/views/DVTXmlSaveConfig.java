package ro.evvono.dvt.ui.views;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;

/**
 * Stores the Input configuration settings selected by the user in an "select input" dialog
 *
 */
public class DVTXmlSaveConfig {
	private String inputElementName;
	private TreePath treePath;
	private List<? extends DVTRfNameTypeScopeHelper> elementScope;
	private String inputConfigurationName;

	public DVTXmlSaveConfig(List<? extends DVTRfNameTypeScopeHelper> elementScope) {
		super();
		this.elementScope = elementScope;
	}

	public void setInputConfigurationName(String inputConfigurationName) {
		this.inputConfigurationName = inputConfigurationName;
	}

	/**
	 * Set the input element name only
	 * @param topElementName
	 */
	public void setTopElementName(String topElementName) {
		this.inputElementName = topElementName;
	}

	/**
	 * Get the input element name without path
	 * @return
	 */
	public String getInputElementName() {
		return inputElementName;
	}

	/*
	 * Return the selected input configuration name
	 * */
	public String getInputConfigurationName() {
		return inputConfigurationName;
	}

	/**
	 * Get the element scope (currently a list of instance type etc)
	 * 
	 * @return
	 */
	public List<? extends DVTRfNameTypeScopeHelper> getElementScope() {
		return elementScope;
	}

	/**
	 * Set the tree path (of the selected element)
	 * 
	 * @param treePath
	 */
	public void setTreePath(TreePath treePath) {
		this.treePath = treePath;
	}

	/**
	 * Return the tree path
	 * 
	 * @return
	 */
	public TreePath getTreePath() {
		return treePath;
	}

}
