/*
 * Collects the options for a UVM elaboration run through chainable with... setters, each of which
 * returns the same instance, and exposes them through plain getters. View contributors and custom
 * arguments accumulate across calls instead of being replaced, while every other option keeps the
 * last value set.
 */
package ro.evvono.dvt.interpreter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

public class XUVMElaborationSetup {
	
	private String testName;

	/**
	 * Final list that withCustomArgs appends to, so two calls keep both sets of arguments; passing
	 * a null list throws a NullPointerException from addAll.
	 */
	private final List<String> customArgs = new LinkedList<>();

	private HistoryItem historyItem;

	/**
	 * Public and mutable; addXContributor and the with...ViewContributor methods append to it
	 * without checking for duplicates, so repeating a call adds another entry.
	 */
	public final List<IXContributor> xContributors = new ArrayList<>();
	
	/**
	 * Kept separately from projectName; neither setter derives the other.
	 */
	protected IProject project;
	private String projectName;
	
	private boolean isDebugMode;
	
	private boolean isLoadSerializedTestMode;
	private String chdFileName;
	
	private boolean shouldSaveModel;
	
	private boolean shouldStopAfterUVMElaboration;
	
	/**
	 * Verbosity and seed are stored as given, as strings; nothing here parses or checks them.
	 */
	private String verbosity;
	private String seed;

	private boolean useBuiltinDPIC;
	
	/**
	 * Held as one string, unlike customArgs, which is a list.
	 */
	private String addArguments;
	

	/**
	 * Has the same effect as the with...ViewContributor methods but accepts any contributor and
	 * does not return the setup for chaining.
	 */
	public void addXContributor(IXContributor contributor) {
		xContributors.add(contributor);
	}

	public String getTestName() {
		return testName;
	}
	
	public List<String> getCustomArgs() {
		return customArgs;
	}
	
	public HistoryItem getHistoryItem() {
		return historyItem;
	}
	
	public IProject getProject() {
		return project;
	}



	public String getProjectName() {
		return projectName;
	}



	public XUVMElaborationSetup withDebugModeOn(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
		return this;
	}
	
	public boolean isDebugMode() {
		return isDebugMode;
	}



	public XUVMElaborationSetup withTestName(String testName) {
		this.testName = testName;
		return this;
	}

	public XUVMElaborationSetup withCustomArgs(List<String> customArgs) {
		this.customArgs.addAll(customArgs);
		return this;
	}
	
	
	
	/**
	 * Each view-contributor method adds the contributor returned by the matching XViewsUtils
	 * getter.
	 */
	public XUVMElaborationSetup withVHViewContributor() {
		this.xContributors.add(XViewsUtils.getXVHContributor());
		return this;
	}

	
	public XUVMElaborationSetup withRegistersViewContributor() {
		this.xContributors.add(XViewsUtils.getXRegistersViewContributor());
		return this;
	}
	
	
	public XUVMElaborationSetup withProject(IProject project) {
		this.project = project;
		return this;
	}
	
	public XUVMElaborationSetup withProjectName(String projectName) {
		this.projectName = projectName;
		return this;
	}





	public XUVMElaborationSetup withHistoryItem(HistoryItem historyItem) {
		this.historyItem = historyItem;
		return this;
	}



	public XUVMElaborationSetup withFactoryOverridesViewContributor() {
		this.xContributors.add(XViewsUtils.getXFactoryOverridesViewContributor());
		return this;
	}



	public XUVMElaborationSetup withSaveModel(boolean shouldSaveModel) {
		this.shouldSaveModel = shouldSaveModel;
		return this;
	}



	/**
	 * Stored flag read back by shouldStopAfterUVMElaboration; nothing here acts on it.
	 */
	public XUVMElaborationSetup withStopAfterElaboration(boolean shouldStopAfterUVMElaboration) {
		this.shouldStopAfterUVMElaboration = shouldStopAfterUVMElaboration;
		return this;
	}



	public XUVMElaborationSetup withConfigDBViewContributor() {
		this.xContributors.add(XViewsUtils.getXConfigDBViewContributor());
		return this;
	}



	public XUVMElaborationSetup withLoadSerializedTestMode(boolean isLoadSerializedTestMode) {
		this.isLoadSerializedTestMode = isLoadSerializedTestMode;
		return this;
	}



	public boolean isLoadSerializedTestMode() {
		return isLoadSerializedTestMode;
	}



	public XUVMElaborationSetup withCHDFileName(String chdFileName) {
		this.chdFileName = chdFileName;
		return this;
	}



	public String getChdFileName() {
		return chdFileName;
	}



	public boolean shouldSaveModel() {
		return shouldSaveModel;
	}



	public boolean shouldStopAfterUVMElaboration() {
		return shouldStopAfterUVMElaboration;
	}



	public XUVMElaborationSetup withVerbosity(String verbosity) {
		this.verbosity = verbosity;
		return this;
	}



	public String getVerbosity() {
		return verbosity;
	}



	public XUVMElaborationSetup withSeed(String seed) {
		this.seed = seed;
		return this;
	}



	public String getSeed() {
		return seed;
	}



	public XUVMElaborationSetup withUseBUiltinDPIC(boolean useBuiltinDPIC) {
		this.useBuiltinDPIC = useBuiltinDPIC;
		return this;
	}



	public boolean isUseBuiltinDPIC() {
		return useBuiltinDPIC;
	}



	public XUVMElaborationSetup withAdditionalArgs(String addArguments) {
		this.addArguments = addArguments;
		return this;
	}



	public String getAddArguments() {
		return addArguments;
	}

}
