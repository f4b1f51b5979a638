/*
 * Shared state and header logic for compile-order views built on the lazy view base. It holds a
 * fixed ID and kind set, a dirty flag, the data container passed to setInput, and two atomic flags
 * for the errors-only and build-config filters, which subclasses toggle through the abstract
 * setters. getHeader takes whatever model getModel returns and builds a summary line from that
 * model's counts or its own table info, with the project name in front when asked. The
 * member-name, update-job and search-port hooks return null here unless a subclass overrides them.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.compileorder.ICompileOrderViewContributor;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

/**
 * Common Compile Order View Implementation.
 * 
 */
public abstract class CompileOrderViewCommon extends DVTLazyView {

	public static final String ID = "ro.evvono.dvt.ui.views.CompileOrderView";// the id of the view
	/**
	 * Capabilities reported by getKind; every caller gets this same set instance.
	 */
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(
			ViewKind.PROJECT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
			ViewKind.CAN_HANDLE_RESOURCE_SELECTION_CHANGED, 
			ViewKind.CAN_HANDLE_GUI_FILTERS);

	protected boolean dirty;
	protected ViewDataContainer dataContainer;
	/**
	 * AtomicBoolean makes a value set on one thread visible to readers on other threads.
	 */
	protected AtomicBoolean fShowFilesWithErrors = new AtomicBoolean(false);
	protected AtomicBoolean fShowBuildConfigArgFiles = new AtomicBoolean(false);

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}

	@Override
	public void setDirty(boolean isDirty) {
		this.dirty = isDirty;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setInput(ViewDataContainer dataContainer) {
		this.dataContainer = dataContainer;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper node) {
		return null;
	}

	@Override
	public UpdateJob getUpdateJob() {
		return null;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return this.getLabelProvider();
	}

	public String getHeader(IProject project, boolean displayProjectName) {
		IDVTModel model = this.getModel(IModel.class);
		String header = "";
		int nofTotalElements = 0;
		int nofFilteredElements = 0;

		// A null model fails both instanceof tests, so it also gets the empty header.
		if (!(model instanceof CompileOrderModel) && !(model instanceof BCCompileOrderModel)) {
			return "";
		}
		if (model instanceof CompileOrderModel) {
			CompileOrderModel compileModel = (CompileOrderModel) model;

			nofTotalElements = compileModel.getElementCount();
			nofFilteredElements = compileModel.getNotFilteredElementCount();

			// With more than one DVT nature the header is counts only. With 10 elements and 3 left
			// by an active search it reads "[3/10", then the unit text for 10, then "]". The unit
			// word always follows the total, not the filtered count.
			if (ViewsUtilsCommon.hasMoreThanOneDVTNature(project)) {
				header = new StringBuilder().append("[")
						.append(
								(getTreeSearchSegments() != null && getTreeSearchSegments().length > 0)
										? (new StringBuilder()).append(nofFilteredElements).append("/")
												.append(nofTotalElements).toString()
										: nofTotalElements)
						.append(ViewsUtilsCommon.getUnitName("file", nofTotalElements, " ", "")).append("]")
						.toString();
			} else if (project != null) {
				// A single nature with a known project uses the model's own table info; a null
				// project leaves the header empty.
				header = compileModel.getTableInfo();
			}
		} else if (model instanceof BCCompileOrderModel) {
			BCCompileOrderModel bcCompileModel = (BCCompileOrderModel) model;

			nofTotalElements = bcCompileModel.getElementCount();
			nofFilteredElements = bcCompileModel.getNotFilteredElementCount();

			header = bcCompileModel.getTableInfo();
		}

		// With displayProjectName set and a null project the prefix is "[]", so the result is "[]"
		// followed by the header.
		String projectName = (project != null) ? project.getName() : "";
		if (displayProjectName) {
			return new StringBuilder().append("[").append(projectName).append("]").append(header).toString();
		}
		return header;
	}

	/**
	 * The contributor is chosen by the shared registry from the wrapper passed in; the result may
	 * be null if none matches.
	 */
	public ICompileOrderViewContributor getViewContributor(IDVTElementWrapper wrapper) {
		return DVTViewContributors.getInstance().getViewContributor(wrapper, ICompileOrderViewContributor.class);
	}

	public abstract void setShowFilesWithErrors(boolean show);

	public abstract void setShowBuildConfigArgFiles(boolean show);

	public boolean getShowBuildConfigArgFiles() {
		return fShowBuildConfigArgFiles.get();
	}
}
