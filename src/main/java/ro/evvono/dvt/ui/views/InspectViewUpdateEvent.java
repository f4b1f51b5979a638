/*
 * Event that tells the inspect view what to show next. Each constructor passes its arguments on to
 * a constructor of InspectViewUpdateEventCommon, one for each kind of source the view can be
 * updated from. These sources include register bit fields, tree selections, projects, folders,
 * diagrams, call paths, scope maps, editor selections, files and state-machine transitions. The
 * class adds no fields or methods of its own, so the superclass holds all the state.
 */
package ro.evvono.dvt.ui.views;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;

public class InspectViewUpdateEvent extends InspectViewUpdateEventCommon {

	public InspectViewUpdateEvent(BitFieldModel regViewInput, IXXVMRegBlock reg, SelectionChangedEvent event) {
		super(regViewInput);
	}

	/**
	 * A wrapped tree element is passed together with the selection event that produced it.
	 */
	public InspectViewUpdateEvent(IDVTElementWrapper input, SelectionChangedEvent event) {
		super(input, event);
	}

	public InspectViewUpdateEvent(IProject project) {
		super(project);
	}

	public InspectViewUpdateEvent(IFolder folder) {
		super(folder);
	}

	public InspectViewUpdateEvent(JavascriptDiagramPayload diagramPayload) {
		super(diagramPayload);
	}

	public InspectViewUpdateEvent(String callParserPath) {
		super(callParserPath);
	}

	/**
	 * Carries a scope map for a project and whether the selection was single.
	 */
	public InspectViewUpdateEvent(Map<String, Object> scopeInfo, IProject project, boolean isSingleSelection) {
		super(scopeInfo, project, isSingleSelection);
	}

	/**
	 * Describes an editor selection by parsed language, offset, file path, project and event type.
	 */
	public InspectViewUpdateEvent(Object newSelection, LanguageKind parsedLanguageKind, int offset, String filePathString, IProject project, TYPE type) {
		super(newSelection, parsedLanguageKind, offset, filePathString, project, type);
	}

	public InspectViewUpdateEvent(IFile file, TYPE type) {
		super(file, type);
	}

	/**
	 * Like the file-and-type form, but also carries an offset into the file.
	 */
	public InspectViewUpdateEvent(IFile file, TYPE type, int offset) {
		super(file, type, offset);
	}

	/**
	 * Passes transitions along with their go-to entries. The next constructor takes the same
	 * arguments without transitions.
	 */
	public InspectViewUpdateEvent(Collection<FSMTransition> transitions, Collection<InspectViewGoToInfo> infoEntries,
			IProject project, LanguageKind languageKind, TYPE type) {
		super(transitions, infoEntries, project, languageKind, type);
	}

	public InspectViewUpdateEvent(Collection<InspectViewGoToInfo> infoEntries, IProject project, LanguageKind languageKind, TYPE type) {
		super(infoEntries, project, languageKind, type);
	}

}
