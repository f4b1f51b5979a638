package ro.evvono.dvt.ui.editor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

import ro.evvono.dvt.model.floatingwidgets.FMissingPluginNotificationTracker;
import ro.evvono.dvt.ui.editor.floatingwidgets.FMouseDownFilterListener;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.editor.floatingwidgets.IFNotificationHost;

/**
 * Placeholder Tcl editor used when the DLTK plugin is not installed.
 * It is used to display the missing plugin message.
 */
public class DVTTclEditorDummy extends TextEditor implements IFNotificationHost, IDVTEditor {
	
	/**
	 * Created only when DLTK is missing; otherwise it stays null.
	 */
	private FocusListener fFocusListener;
	
	/**
	 * Initializes the editor
	 */
	@Override
	protected void initializeEditor() {
		super.initializeEditor();
	}
	
	/**
	 * Loads the editor's input. If the DLTK plugin is missing, the project is tracked
	 * for the missing plugin notification and the notification is painted.
	 */
	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		// The superclass must load the input first so that getProject() and the viewer refer to
		// the new input.
		super.doSetInput(input);
		// The check runs on every input change, so each opened file tracks its project again.
		if (!isDLTKInstalled()) {
			// track the project for the missing plugin notification
			FMissingPluginNotificationTracker.INSTANCE.addDirtyResource(getProject(), null);
			
			// paint the missing plugin notification (async)
			Display.getDefault().asyncExec(() -> FWidgetFactory.INSTANCE.paint(false, FWidgetType.MISSING_PLUGIN));
		}
	}
	
	@Override
	public Canvas getFNotificationHostCanvas() {
		// Before the part control exists there is no viewer, so null is returned instead of
		// throwing.
		if (getSourceViewer() == null) {
			return null;
		}
		return getSourceViewer().getTextWidget();
	}
	
	@Override
	public ISourceViewer getFNotificationHostTextViewer() {
		return getSourceViewer();
	}
	
	/**
	 * If DLTK is missing, creates the notification widgets and registers the mouse down
	 * filter while the text widget has focus. If it is present we do nothing.
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		if (!isDLTKInstalled()) {
			FWidgetFactory.INSTANCE.createWidgets(this);
			
			fFocusListener = new FocusListener() {
				public void focusLost(FocusEvent e) {
					// The mouse filter is kept only while the text widget has focus, so clicks
					// elsewhere are not intercepted.
					FMouseDownFilterListener.INSTANCE.removeDisplayFilter(getFNotificationHostCanvas());
				}
				
				public void focusGained(FocusEvent e) {
					FMouseDownFilterListener.INSTANCE.addDisplayFilter(getFNotificationHostCanvas());
				}
			};
			// Added only when DLTK is missing, together with the notification widgets.
			getSourceViewer().getTextWidget().addFocusListener(fFocusListener);
		}
	}
	
	/**
	 * @return true if the DLTK UI bundle is present and false otherwise
	 */
	private boolean isDLTKInstalled() {
		// Presence of the UI bundle counts as installed; whether it is active is not checked.
		if (Platform.getBundle("org.eclipse.dltk.ui") != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets the focus on this editor and handles the pending floating notifications.
	 */
	@Override
	public void setFocus() {
		super.setFocus();
		handleFloatingNotifications();
	}
	
	/*
	 * Implements all unimplemented IDVTEditor methods that are not handled by
	 * the TextEditor
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.ui.editor.IDVTEditor#selectAndNotReveal(int, int)
	 */
	@Override
	public void selectAndNotReveal(int offset, int length) {
	}
	
	@Override
	public IDocument getDocument() {
		// Returns null always, so DVTSourceViewerConfiguration.detectIndentation() stops before
		// detecting anything for this editor.
		return null;
	}
	
	@Override
	public void updateBackgroundHighlightPositions(String positionCategory) {
	}
	
	@Override
	public void createContentAssistNotification(Binding binding) {
	}
	
	@Override
	public void destroyContentAssistNotification() {
	}
}
