package ro.evvono.dvt.ui.views.compileorder;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorContributor;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Contract that will be used for building the contents of the compile order view and
 * computing the required information when an element is selected in the view.
 */
public interface ICompileOrderViewContributor extends ISymbolCollectorContributor {

	/**
	 * The context menu item for opening the include file.
	 */
	void gotoInclude(IProject project, IDVTElementWrapper file);

	/**
	 * The context menu item for opening the import file.
	 */
	void gotoImport(IProject project, IDVTElementWrapper wrapper);

	/**
	 * Returns a short version of the file, i.e. without path.
	 */
	String getShortFileName(IDVTElementWrapper wrapper);

	/**
	 * Checks if the goto include menu item is applicable for the file.
	 */
	boolean canShowGotoIncludeMenu(IDVTElementWrapper file);

	/**
	 * Checks if the goto import menu item is applicable for the file.
	 */
	boolean canShowGotoImportMenu(IDVTElementWrapper wrapper);

	/**
	 * Returns the information to be shown in the view for the given search patterns.
	 * The information that is returned holds both the files and their tree path representing the order as well as
	 * some other info <code>CompileOrderViewInput</code>.
	 */
	CompileOrderViewInput getInput(CompileOrderViewInputConfigurator inputConfigurator);

	/**
	 * Returns the TreePath of the given file instance.
	 */
	default TreePath getTreePath(IDVTFileInstance fileInstance, boolean addLanguageRoot) {
		// Null by default; contributors that can place a file in the tree override this.
		return null;
	}

	/**
	 * Getter for the include/import module (used in treePath construct in default implementation
	 */
	default String getIncludingFile() {
		return null;
	}

	/**
	 * Getter for the include/import line (used in treePath construct in default implementation
	 */
	default int getIncludingLine() {
		// Minus one means no including line is known.
		return -1;
	}

	/**
	 * Ignored by default, so the getters keep returning their defaults.
	 */
	default void setIncludingFile(String includingFile) {
	}

	default void setIncludingLine(int includingLine) {
	}

	/**
	 * Returns Hyperlink targets
	 */
	default GoToInfo computeGoToInfo(Object path) {
		return null;
	}

	/**
	 * Returns the list of imported locations.
	 */
	default List<IActionHyperlink> getImportedLocations() {
		// Null rather than an empty list when a contributor does not override it.
		return null;
	}

}
