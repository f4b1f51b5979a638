package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.design.DPFDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;

public interface AbstractBreadcrumbUtilsCommon {

	/**
	 * Sorts the designs/verification environment input elements based on name, Declaration Parser Path and Offset.
	 * */
	static Collection<? extends IRfNamedElement> sort(Collection<? extends IRfNamedElement> collection) {

		// Names are compared case-sensitively, so uppercase names come before lowercase ones.
		Comparator<IRfNamedElement> alphabeticComparator = (o1, o2) -> o1.getName().compareTo(o2.getName());

		// Elements without a declaration or parser path sort after those that have one; two such
		// elements tie here and fall through to the offset comparison.
		Comparator<IRfNamedElement> parserPathComparator = (o1, o2) -> {
			ParserPath parserPath1 = o1.getDeclaration() != null ? o1.getDeclaration().getParserPath() : null;
			ParserPath parserPath2 = o2.getDeclaration() != null ? o2.getDeclaration().getParserPath() : null;

			if (parserPath1 == null && parserPath2 != null) {
				return 1;
			} else if (parserPath1 != null && parserPath2 == null) {
				return -1;
			} else if (parserPath1 == null) {
				return 0;
			}
			return parserPath1.compareTo(parserPath2);
		};

		// Subtraction keeps the sign of the offset difference as long as offsets stay small enough
		// not to overflow int.
		Comparator<IRfNamedElement> offsetComparator = (o1, o2) -> o1.getOffset() - o2.getOffset();

		// Copying into a new list leaves the caller's collection unchanged; the sorted copy is
		// what gets returned.
		List<IRfNamedElement> list = new ArrayList<IRfNamedElement>(collection);

		// Sort the list with the comparator for alphabetically sorting and then comparator for parser path and then for offset.
		list.sort(alphabeticComparator.thenComparing(parserPathComparator).thenComparing(offsetComparator));

		return list;
	}

	/**
	 * Check for valid {@code DDiagram}
	 * */
	static boolean isDiagramWithBreadcrumb(DDiagram ddiagram) {
		boolean valid = false;
		// Only top path, PF and CH diagrams carry a breadcrumb; any other diagram type, or null,
		// gives false.
		if (ddiagram instanceof DTopPathDiagram || ddiagram instanceof DPFDiagram || ddiagram instanceof ICHDiagram) {
			valid = true;
		}
		return valid;
	}

	/**
	 * This method checks whether we have the classes in the file in order to apply breadcrumb for verification.
	 * */
	static boolean editorHasVerificationContext(DVTEditor editor) {

		if (editor == null) {
			return false;
		}

		AbstractBreadcrumbUtils verificationBreadcrumbUtils = editor.getBreadcrumbUtils(VHBreadcrumbViewer.class);
		// This also covers a null result, because instanceof is false for null.
		if (!(verificationBreadcrumbUtils instanceof VHBreadcrumbUtils)) {
			return false;
		}

		return ((VHBreadcrumbUtils) verificationBreadcrumbUtils).checkClassesInFile(editor);
	}

	/**
	 * This method verifies if the Editor is a design context i.e. whether it is registered for path manager
	 * */
	static boolean editorHasDesignContext(DVTEditor dvtEditor) {
		if (dvtEditor == null) {
			return false;
		}

		// Verification context takes priority: an editor with classes for the verification
		// breadcrumb is never treated as a design context, even if it is registered with the path
		// manager.
		if (editorHasVerificationContext(dvtEditor)) {
			return false;
		}

		return DesignPathManager.getInstance().isRegistered(dvtEditor);

	}

	/** Get Breadcrumb serializer */
	default IBreadcrumbSerializer getBreadcrumbSerializer() {
		// A null serializer means the breadcrumb type has no serializer; implementations that need
		// one override this.
		return null;
	}

	/**
	 * Validates whether an {@code IRfBreadcrumbElement} is a valid scope for the breadcrumb
	 * */
	boolean validateScopeForBreadcrumb(IRfBreadcrumbElement element);

	/**
	 * Get Breadcrumb type for which the functionalities apply
	 * */
	String getBCType();

	BreadcrumbInput computeBreadcrumbInput(IDVTBreadcrumbHost diagram, AbstractBreadcrumbConfiguration configuration, boolean createDropDowns);

}
