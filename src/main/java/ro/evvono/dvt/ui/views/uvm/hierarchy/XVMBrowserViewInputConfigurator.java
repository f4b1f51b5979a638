package ro.evvono.dvt.ui.views.uvm.hierarchy;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Used to configure the input of the UVM-based browser view's viewers
 */
public class XVMBrowserViewInputConfigurator {

	private final IProject fProject;

	private final StringMatcher fComponentsMatcher;

	private final StringMatcher fMembersMatcher;

	private final UpdateJob fUpdateJob;

	private final boolean fUpdateOnlyMembers;

	private final IDVTElementWrapper fElement;

	/** if the first level elements in the tree should be the language names */
	private final boolean fShowLanguageNameAsRoot;

	/** which view is being prepared for */
	private IRfFilterableTreeAccessor fView;

	/**
	 * The view comes first here while the update job comes near the end, unlike the type hierarchy
	 * configurator.
	 */
	public XVMBrowserViewInputConfigurator(IRfFilterableTreeAccessor view, IProject project, StringMatcher componentsMatcher,
			StringMatcher membersMatcher, IDVTElementWrapper element, boolean updateOnlyMembers,
			UpdateJob updateJob, boolean showLanguageNameAsRoot) {

		this.fProject = project;
		this.fComponentsMatcher = componentsMatcher;
		this.fMembersMatcher = membersMatcher;
		this.fUpdateOnlyMembers = updateOnlyMembers;
		this.fUpdateJob = updateJob;
		// Stored as given with no null check; getElement returns it unchanged.
		this.fElement = element;
		// When true, the trees built from this configurator put language names on their first
		// level.
		this.fShowLanguageNameAsRoot = showLanguageNameAsRoot;
		this.fView = view;
	}

	public IProject getProject() {
		return fProject;
	}

	public StringMatcher getComponentsStringMatcher() {
		return fComponentsMatcher;
	}

	public UpdateJob getUpdateJob() {
		return fUpdateJob;
	}

	public boolean getUpdateOnlyMembers() {
		return fUpdateOnlyMembers;
	}

	public IDVTElementWrapper getElement() {
		return fElement;
	}

	public StringMatcher getMembersStringMatcher() {
		return fMembersMatcher;
	}

	/**
	 * @return whether the trees should have the language type as the first level elements
	 */
	public boolean isShowLanguageNameAsRootElement() {
		return fShowLanguageNameAsRoot;
	}

	/**
	 *
	 * @return the view this configurator is used for
	 */
	public IRfFilterableTreeAccessor getView() {
		return fView;
	}
}
