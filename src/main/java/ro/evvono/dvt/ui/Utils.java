package ro.evvono.dvt.ui;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.custompragma.CustomPragmaPosition;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.custompragma.TranslatePragma;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.ui.editor.formatter.ForceFormatterDialog;
import ro.evvono.dvt.ui.icons.IconImageDescriptor;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Holds only static helpers; getTrimOffset, called by getStartIndentationOffset, is not declared
 * here and so comes from UtilsCommon or one of its ancestors.
 */
public class Utils extends UtilsCommon {

	/**
	 * A resizable message dialog whose custom area shows the heading and body in a wrapping,
	 * read-only text inside a vertically scrolling composite, at a fixed initial pixel size;
	 * Escape or Ctrl+W closes it.
	 */
	public static final class MoreMessageDialog extends MessageDialog {

		/**
		 * Heading placed above the body text in the scrolled area, separated from it by one blank
		 * line.
		 */
		private final String title;
		private final String text;
		/**
		 * Initial shell width and height in pixels, applied when the custom area is built rather
		 * than through the usual initial-size computation.
		 */
		private final int dialogWidth;
		private final int dialogHeight;

		public MoreMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, 
				String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex,
				String title, String text, int dialogWidth, int dialogHeight) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
			this.title = title;
			this.text = text;
			this.dialogWidth = dialogWidth;
			this.dialogHeight = dialogHeight;
			// Adds resize, minimize and maximize to the shell so long text can be given more room;
			// isResizable returning true keeps the dialog resizable as well.
			setShellStyle(SWT.RESIZE | SWT.MIN |  SWT.MAX | SWT.BORDER | SWT.TITLE | SWT.CLOSE );
		}

		@Override
		protected boolean isResizable() {
			return true;
		}

		@Override
		protected Control createCustomArea(Composite parent) {
			// set size right away
			getShell().setSize(dialogWidth, dialogHeight);

			// Closes on Escape, or on W with the Ctrl bit set in stateMask (so Ctrl+Shift+W
			// matches too); keyReleased does nothing.
			getShell().addKeyListener(new KeyListener() {

				@Override
				public void keyReleased(KeyEvent e) {

				}

				@Override
				public void keyPressed(KeyEvent e) {
					if ((e.keyCode == SWT.ESC) || ((e.stateMask & SWT.CTRL) != 0 && (e.keyCode == 'w'))) {
						getShell().close();
						return;
					}
				}
			});
			// FillLayout on the parent makes the scrolled composite fill the whole custom area,
			// and FillLayout on the container makes the text fill the container.
			parent.setLayout(new FillLayout());
			// Only a vertical bar is requested; with horizontal expansion and SWT.WRAP, long lines
			// wrap to the width instead of scrolling sideways.
			final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL );
			scrolledComposite.setExpandHorizontal(true);
			scrolledComposite.setExpandVertical(true);
			Composite container = new Composite(scrolledComposite, SWT.NONE);
			container.setLayout(new FillLayout());
			// A read-only Text is used for the body, which lets the user select and copy the
			// content but not edit it.
			Text label = new Text( container, SWT.WRAP | SWT.READ_ONLY);
			label.setText(title + "\n\n" + text);
			DVTColorUtil.INSTANCE.setBackground(label, DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_LIST_BACKGROUND), true);

			label.setFont(JFaceResources.getTextFont());

			scrolledComposite.setContent(container);
			// On each resize or move the container is recomputed at the current client width with
			// free height, so the wrapped text gets its real height and the composite can scroll
			// vertically to reach it.
			scrolledComposite.addControlListener(new ControlListener() {

				@Override
				public void controlResized(ControlEvent e) {
					Rectangle r = scrolledComposite.getClientArea();
					container.setSize(container.computeSize(r.width, SWT.DEFAULT));
				}

				@Override
				public void controlMoved(ControlEvent e) {
					Rectangle r = scrolledComposite.getClientArea();
					container.setSize(container.computeSize(r.width, SWT.DEFAULT));	
				}
			});

			// The text widget is returned as the custom area control.
			return label;
		}

	}

	/**
	 * Shows txt in text, cut back at line breaks when it is too tall or too long, and turns more
	 * into a "[more]" link that opens MoreMessageDialog with the full text; width and height size
	 * that dialog. A null txt returns at once and leaves both widgets unchanged.
	 */
	public static void setTextWithMore(final Text text, Link more, final String title, final String txt, int maxHeight, int width, int height) {
		final int dialogWidth = width;
		final int dialogHeight = height;
		if(txt == null)
			return;

		// The GC measures extents in the text widget's font; it is disposed after truncation and
		// link setup.
		GC gc = new GC(text);
		String shortenedTxt = txt;
		//shorten long text...
		for (int lastEolOffset = shortenedTxt.lastIndexOf('\n'); shortenedTxt.length() > 0  && gc.textExtent(shortenedTxt).y >= maxHeight || shortenedTxt.length() > 500; lastEolOffset = shortenedTxt.lastIndexOf('\n')) {
			if (lastEolOffset == -1) {
				break;
			}
			shortenedTxt = shortenedTxt.substring(0, lastEolOffset);
		}
		// Truncation is detected by a length change; only then does the link show [more],
		// otherwise its text is emptied.
		if (shortenedTxt.length() != txt.length()) {
			text.setText(shortenedTxt);
			more.setText("<a>[more]</a>");
		} else {
			text.setText(shortenedTxt);
			more.setText("");
		}
		DVTUiUtils.setPlatformLinkColor(more);
		gc.dispose();
		// The listener from an earlier call is kept under this data key and removed first, so
		// repeated calls on the same link attach exactly one listener.
		if(more.getData("ro.evvono.dvt.setTextWithMoreListenerKey") instanceof SelectionListener) {
			more.removeSelectionListener((SelectionListener) more.getData("ro.evvono.dvt.setTextWithMoreListenerKey"));
		}
		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// The title serves as both the shell title and the heading in the custom area, and
				// the message is null. The full txt is captured, not the shortened one.
				MessageDialog dlg = new MoreMessageDialog(Display.getDefault().getActiveShell(),
						title, null, null, 1, new String[] {"OK"}, 0, title, txt, dialogWidth, dialogHeight);

				dlg.open();
			}
		};
		more.addSelectionListener(listener);
		more.setData("ro.evvono.dvt.setTextWithMoreListenerKey", listener);
	}

	/**
	 * Uses a 500 by 350 pixel dialog for the full text.
	 */
	public static void setTextWithMore(Text text, Link more, String title, String txt, int maxHeight) {
		setTextWithMore(text, more, title, txt, maxHeight, 500, 350);
	}

	/**
	 * Lists accessible projects with any of the natures. With fewer than two matches the list is
	 * returned as is, empty or holding one project, with no dialog. Otherwise the user picks
	 * several, with selectedProjects preselected.
	 */
	public static List<IProject> selectProjects(String[] natures, String prompt, ILabelProvider labelProvider, IProject[] selectedProjects) {
		List<IProject> p = getNatureMatchingProjects(natures);
		if(p.size() < 2) {
			return p; //we return 0 or 1 ...
		}

		return selectProjects(p.toArray(new IProject[p.size()]), prompt, labelProvider, selectedProjects);
	}

	/**
	 * Runs a single-choice dialog synchronously on the UI thread and returns the chosen project,
	 * or null on cancel. The one-element array carries the choice out of the Runnable. title
	 * becomes the dialog message while the dialog title is fixed, and a null labelProvider is
	 * replaced by WorkbenchLabelProvider.
	 */
	public static IProject selectProject(IProject[] projects, String title, ILabelProvider labelProvider, IProject defaultProject) {
		final IProject[] result = new IProject[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(
						PlatformUI
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getShell(),
						labelProvider == null ? new WorkbenchLabelProvider() : labelProvider);
				dialog.setElements(projects);
				dialog.setTitle("Select Workspace Project");
				dialog.setMessage(title);

				if (defaultProject != null) {
					dialog.setInitialSelections(new IProject[] { defaultProject });
				}
				result[0] = null;
				if (dialog.open() == Window.OK) {
					result[0] = (IProject) dialog.getFirstResult();
				}
			}                 
		});

		return result[0];
	}

	/**
	 * Returns accessible projects that have at least one of the natures enabled. A null or empty
	 * natures array means no filter, so every accessible project is returned. The result is never
	 * null.
	 */
	@NotNull
	public static ArrayList<IProject> getNatureMatchingProjects(String[] natures) {
		if(natures == null)
			natures = new String[0];
		// get all projects in the workspace
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject[] projects = workspace.getRoot().getProjects();

		ArrayList<IProject> p = new ArrayList<IProject>();

		// loop over all projects

		try {
			for (int i = 0; i < projects.length; i++) {

				if (projects[i].isAccessible()) {
					// An empty natures array disables filtering; a null one was turned into an
					// empty array above.
					if(natures.length != 0) {
						// search for desired natures
						for (String n : natures) {
							if (projects[i].isNatureEnabled(n)) {
								p.add(projects[i]);
								// Stopping at the first enabled nature adds a project only once,
								// even when it has several of the listed natures.
								break;
							}
						}
					} else {
						p.add(projects[i]);
					}
				}
			}
		} catch (Exception e) {
			// An exception, for example from isNatureEnabled, is logged, and the projects
			// collected up to that point are still returned.
			DVTLogger.INSTANCE.logError(e);
		}
		return p;
	}

	/** get all projects from the current workspace matching one of the provided natures
	 * if only one project matches, return the only matching project
	 * if there are more projects matching, display a dialog that allows the user to select what project to return
	 * 
	 */
	public static IProject selectProject(String[] natures, String title, ILabelProvider labelProvider, IProject defaultProject) {
		// No match gives null and exactly one match is returned without a dialog; the dialog opens
		// only for two or more.
		List<IProject> p = getNatureMatchingProjects(natures);
		if(p.isEmpty())
			return null;
		if(p.size() == 1)
			return p.get(0);

		return selectProject(p.toArray(new IProject[p.size()]), title, labelProvider, defaultProject);
	}

	/**
	 * Multi-choice version run synchronously on the UI thread. The list stays empty on cancel and
	 * otherwise holds the selected projects in the order the dialog returns them. Unlike
	 * selectProject, a null labelProvider is passed on unchanged.
	 */
	public static List<IProject> selectProjects(final IProject[] projects, final String title, final ILabelProvider labelProvider, final IProject[] defaultProjects) {
		final List<IProject> result = new ArrayList<IProject>();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				ElementListSelectionDialog dialog = new ElementListSelectionDialog(
						PlatformUI
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getShell(),
						labelProvider);

				dialog.setElements(projects);
				dialog.setTitle("Select Workspace Projects");
				dialog.setMessage(title);
				dialog.setMultipleSelection(true);
				if(defaultProjects != null)
					dialog.setInitialSelections((Object[])defaultProjects);
				if (dialog.open() == Window.OK) {
					result.clear();
					Object[] selectedResults = dialog.getResult();
					for (Object o : selectedResults) {
						result.add((IProject)o);
					}

				}
			}                 
		});

		return result;
	}

	/**
	 * Reads the active workbench window's shell on the UI thread. Any exception, including one
	 * thrown when there is no active window or no running workbench, yields null.
	 */
	public static Shell getActiveShell() {
		try {
			final Shell[] shell = new Shell[1];
			final IWorkbench workbench = PlatformUI.getWorkbench();
			shell[0] = null;
			workbench.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					try {
						shell[0] = workbench.getActiveWorkbenchWindow().getShell();
					} catch (Exception e) {
						return;
					}
				}
			});
			return shell[0];
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Queues an OK-only message dialog of the given MessageDialog image kind and returns at once.
	 * If the workbench has no display, nothing is queued, and the dialog is skipped when no active
	 * shell is found when the Runnable runs.
	 */
	public static void popMessage(final int kind, final String title, final String message) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		if(display == null) {
			return;
		}
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

				if (activeShell == null) {
					return;
				}
				MessageDialog	dialog = new MessageDialog(activeShell, title, null, message, kind,
						new String[] { "OK" }, 0);
				dialog.open();
			}
		}
				);
	}

	/**
	 * Workbench state is read on the UI thread: directly when the caller is already on it,
	 * otherwise through syncExec, copying into a set that is then returned.
	 */
	public static Collection<IResource> getSelectedResources() {
		if (PlatformUI.getWorkbench().getDisplay().getThread().equals(Thread.currentThread())) {
			return getSelectedResources0();
		} else {
			final HashSet<IResource> resources = new HashSet<>();
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					resources.addAll(getSelectedResources0());
				}
			});
			return resources;
		}
	}

	/**
	 * If the active part is an editor, its input adapted to IResource is the result. For any other
	 * part, each element of a non-empty structured selection is adapted to IResource through the
	 * adapter manager. The set drops duplicates and is empty when nothing adapts.
	 */
	private static Collection<IResource> getSelectedResources0() {
		HashSet<IResource> resources = new HashSet<>();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IResource resource = null;
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				IWorkbenchPart part = page.getActivePart();
				if (part instanceof IEditorPart) {
					IEditorPart epart = (IEditorPart) part;
					resource = epart.getEditorInput().getAdapter(IResource.class);
					if (resource != null) {
						resources.add(resource);
					}
				} else if (part != null) {
					IWorkbenchPartSite site = part.getSite();
					if (site != null) {
						ISelectionProvider provider = site.getSelectionProvider();
						if (provider != null) {
							ISelection selection = provider.getSelection();
							if(selection instanceof IStructuredSelection) {
								IStructuredSelection structuredSelection = ((IStructuredSelection)selection);
								if(!structuredSelection.isEmpty()) {
									for(Iterator<?>it = structuredSelection.iterator(); it.hasNext();) {
										Object next = it.next();
										resource = Platform.getAdapterManager().getAdapter(next, IResource.class);
										if(resource != null) {
											resources.add(resource);
										}
									}
								}
							}
						}

					}
				}
			}
		}
		return resources;
	}

	/**
	 * Returns null when there is no workbench or its display is missing or disposed. Otherwise it
	 * reads the active window on the UI thread, which may itself be null.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		final IWorkbenchWindow[] result = new IWorkbenchWindow[1];
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return null;
		}
		Display display = workbench.getDisplay();
		if (display == null || display.isDisposed()) {
			return null;
		}
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				result[0] = workbench.getActiveWorkbenchWindow();
			}
		});
		return result[0];
	}

	/**
	 * Returns null when no active window is found.
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow w = getActiveWorkbenchWindow();
		if (w == null) {
			return null;
		}
		return w.getActivePage();
	}

	/**
	 * Snapshot of all workbench windows taken on the UI thread. It returns null, not an empty
	 * array, when the workbench or a live display is missing.
	 */
	public static IWorkbenchWindow[] getAllWorkbenchWindows() {
		final List<IWorkbenchWindow> result = new ArrayList<IWorkbenchWindow>();
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return null;
		}
		Display display = workbench.getDisplay();
		if (display == null || display.isDisposed()) {
			return null;
		}
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
					result.add(window);
				}
			}
		});
		return result.toArray(new IWorkbenchWindow[result.size()]);
	}

	/**
	 * Converts a size in characters to pixels using the dialog font's average character width and
	 * line height, regardless of the control's own font. For example, 40 by 5 chars with a 7 px
	 * width and 15 px height gives (280, 75).
	 */
	public static Point computeSizeConstraints(Control control, int widthInChars, int heightInChars) {
		GC gc = new GC(control);
		gc.setFont(JFaceResources.getDialogFont());
		int fieldWidth = gc.getFontMetrics().getAverageCharWidth();
		int fieldHeight = gc.getFontMetrics().getHeight();

		gc.dispose();

		return new Point(widthInChars * fieldWidth, heightInChars * fieldHeight);
	}

	/**
	 * Returns the document offset given by getTrimOffset on the bracket's line. When getTrimOffset
	 * reports -1 there, it uses the nearest earlier non-blank line instead. A negative line gives
	 * 0, and a BadLocationException is logged and also gives 0.
	 */
	public static int getStartIndentationOffset(int lineOfLeftBracket, IDocument document) {
		if (lineOfLeftBracket < 0) {
			return 0;
		} else {
			try {
				int lineOfLeftBracketLength = document.getLineLength(lineOfLeftBracket);
				int lineOfLeftBracketOffset = document.getLineOffset(lineOfLeftBracket);
				String lineOfLeftBracketS =document.get(lineOfLeftBracketOffset, lineOfLeftBracketLength);
				int trimOffset = getTrimOffset(lineOfLeftBracketS);
				if (trimOffset > -1) {
					return lineOfLeftBracketOffset + trimOffset;
				} else {
					int prevLineOffset = document.getLineOffset(lineOfLeftBracket - 1);

					int prevLineLength = document.getLineLength(lineOfLeftBracket - 1);

					String prevLine = document.get(prevLineOffset, prevLineLength);
					String trimmedPrevLine = prevLine.trim();

					while (trimmedPrevLine.isEmpty() && lineOfLeftBracket > 0) {
						lineOfLeftBracket--;

						prevLineOffset = document.getLineOffset(lineOfLeftBracket - 1);
						prevLineLength = document.getLineLength(lineOfLeftBracket - 1);


						prevLine = document.get(prevLineOffset, prevLineLength);
						trimmedPrevLine = prevLine.trim();
					}


					trimOffset = getTrimOffset(prevLine);
					return prevLineOffset + trimOffset;
				}

			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
				return 0;
			}
		}
	}

	/**
	 * Returns the workspace files behind DVTEditor instances in the active page of the active
	 * window. getEditor(false) skips editors that have not been restored yet. The list is empty
	 * when there is no active shell.
	 */
	public static List<IFile> getCurrentlyEditedFiles() {
		final List<IFile> result = new ArrayList<>();

		final Shell activeShell = Utils.getActiveShell();		
		if (activeShell == null || activeShell.getDisplay() == null) {
			return result;
		}

		activeShell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbench workbench = PlatformUI.getWorkbench();
				for (IEditorReference reference : workbench.getActiveWorkbenchWindow().getActivePage().getEditorReferences()) {
					IEditorPart editor = reference.getEditor(false);
					if (editor != null) {
						// check if the editor is a DVT editor
						if (editor instanceof DVTEditor) {
							IFile file = (IFile)editor.getAdapter(IResource.class);
							if (file != null ) {
								result.add(file);
							}
						}
					}

				}
			}
		});

		return result;		
	}

	/**
	 * Returns every editor reference of the active page, restored or not. The list is empty
	 * without an active shell.
	 */
	public static List<IEditorReference> getCurrentlyOpenEditorReferences() {
		final List<IEditorReference> result = new ArrayList<IEditorReference>();

		final Shell activeShell = Utils.getActiveShell();
		if (activeShell == null || activeShell.getDisplay() == null) {
			return result;
		}

		activeShell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbench workbench = PlatformUI.getWorkbench();
				for (IEditorReference reference : workbench.getActiveWorkbenchWindow().getActivePage().getEditorReferences()) {
					result.add(reference);
				}
			}
		});

		return result;
	}

	/**
	 * Null checks on the workbench, window and page leave the list empty instead of throwing.
	 * getEditor(false) gives null for editors not yet restored, and those nulls are added to the
	 * list as they are.
	 */
	public static List<IEditorPart> getCurrentlyOpenEditors() {
		final List<IEditorPart> result = new ArrayList<IEditorPart>();

		final Shell activeShell = Utils.getActiveShell();
		if (activeShell == null || activeShell.getDisplay() == null) {
			return result;
		}

		activeShell.getDisplay().syncExec(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench == null) {
				return;
			}
			IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
			if (activeWorkbenchWindow == null) {
				return;
			}
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage == null) {
				return;
			}
			for (IEditorReference reference : activePage.getEditorReferences()) {
				IEditorPart editor = reference.getEditor(false);
				result.add(editor);
			}
		});

		return result;
	}

	/**
	 * Runs in two phases. First, on the calling thread, it collects for each page the editors
	 * whose input adapts to an IProject equal to project. Then it closes them asynchronously on
	 * the given display. Exceptions raised while collecting or queuing are logged.
	 */
	public static void closeOpenEditors(final Display display, IProject project) {
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();

			final Map<IWorkbenchPage, List<IEditorReference>> editorsToBeClosed = new HashMap<>();

			for(IWorkbenchWindow window: workbench.getWorkbenchWindows()) {
				if(window == null) {
					continue;
				}
				for(IWorkbenchPage page: window.getPages()) {
					if(page == null) {
						continue;
					}
					List<IEditorReference> pageEditorsToBeClosed = new ArrayList<>();
					for(IEditorReference editorReference: page.getEditorReferences()) {
						if(editorReference == null) {
							continue;
						}
						IEditorInput editorInput = editorReference.getEditorInput();
						if(editorInput == null) {
							continue;
						}
						IProject editorProject = editorInput.getAdapter(IProject.class);
						if(editorProject != null && editorProject.equals(project)) {
							pageEditorsToBeClosed.add(editorReference);
						}
					}
					// Only pages with at least one matching editor are recorded, so the close
					// Runnable visits no empty pages.
					if (!pageEditorsToBeClosed.isEmpty()) {
						editorsToBeClosed.put(page, pageEditorsToBeClosed);
					}
				}
			}

			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					for(IWorkbenchPage page: editorsToBeClosed.keySet()) {
						List<IEditorReference> editors = editorsToBeClosed.get(page);
						IEditorReference[] editorRefs = editors.toArray(new IEditorReference[editors.size()]);
						// Passing false closes the editors without saving or prompting, so unsaved
						// changes in them are discarded.
						page.closeEditors(editorRefs, false);
					}
				}
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * A null Display.getCurrent() means the caller is not on a UI thread. In that case r goes
	 * through syncExec on the active shell's display, and it is never run when there is no active
	 * shell. On the UI thread it runs inline.
	 */
	public static void safeRunSynchInUIThread(Runnable r) {

		if (Display.getCurrent() == null) {
			Shell activeShell = Utils.getActiveShell();
			if (activeShell != null) {
				activeShell.getDisplay().syncExec(r);
			}
		} else {
			r.run();
		}
	}

	/**
	 * Same dispatch as the synchronous variant, but off the UI thread r is queued with asyncExec.
	 * On the UI thread it runs immediately rather than being queued.
	 */
	public static void safeRunAsynchInUIThread(Runnable r) {

		if (Display.getCurrent() == null) {
			Shell activeShell = Utils.getActiveShell();
			if (activeShell != null) {
				activeShell.getDisplay().asyncExec(r);
			}
		} else {
			r.run();
		}
	}

	/**
	 * Maps the language to a help plugin segment and opens the page under it. For example, VHDL
	 * with "a/b.html" opens "/ro.evvono.vhdldt.help/help/a/b.html". Any other language leaves
	 * plugin null, which string concatenation writes as "null".
	 */
	public static void openHelpPage(LanguageKind language, String htmlPath) {
		String plugin = null;
		if(language == LanguageKind.E) {
			plugin = "edt";
		} else if(language == LanguageKind.VHDL) {
			plugin = "vhdldt";
		} else if (language == LanguageKind.VLOG) {
			plugin = "vlogdt";
		} else if (language == LanguageKind.SLN) {
			plugin = "slndt";
		} else if (language ==  LanguageKind.MSDL) {
			plugin = "msdldt";
		} else if (language ==  LanguageKind.PSS) {
			plugin = "pssdt";
		}
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/ro.evvono." + plugin + ".help/help/" + htmlPath);
	}

	/**
	 * The path of the product directory containing the icons.
	 */
	private static final IPath ICONS_PATH = new Path("$nl$/icons");

	/**
	 * Looks up prefix/name under $nl$/icons in the DVT plugin bundle, where $nl$ lets FileLocator
	 * choose locale-specific folders. Whatever FileLocator.find returns, including null when
	 * nothing matches, is handed to IconImageDescriptor.
	 */
	public static ImageDescriptor createDescriptor(String prefix, String name) {
		return new IconImageDescriptor(FileLocator.find(DVTPlugin.getDefault().getBundle(), ICONS_PATH.append(prefix).append(name), null));
	}

	/**
	 * Runs r synchronously on the active shell's display. r is silently dropped when there is no
	 * active shell or display.
	 */
	public static void syncExec(Runnable r) {
		Shell activeShell = getActiveShell();
		if (activeShell == null) {
			return;
		}
		Display display = activeShell.getDisplay();
		if (display == null) {
			return;
		}

		display.syncExec(r);
	}

	/**
	 * Asynchronous counterpart; r is also dropped when no active shell or display is found.
	 */
	public static void asyncExec(Runnable r) {
		Shell activeShell = getActiveShell();
		if (activeShell == null) {
			return;
		}
		Display display = activeShell.getDisplay();
		if (display == null) {
			return;
		}

		display.asyncExec(r);
	}

	/**
	 * Selects the open editor references whose input is a FileStoreEditorInput, meaning it was
	 * opened by URI rather than as a workspace IFile. Errors are logged and the references found
	 * so far are returned.
	 */
	private static List<IEditorReference> getGrayEditorReferences() {
		List<IEditorReference> grayEditors= new ArrayList<>();
		try {
			List<IEditorReference> editorReferences = getCurrentlyOpenEditorReferences();
			if (editorReferences == null) {
				return grayEditors;
			}
			for (IEditorReference editorReference : editorReferences) {
				IEditorInput input = editorReference.getEditorInput();
				if (!(input instanceof FileStoreEditorInput)) {
					continue;
				}
				grayEditors.add(editorReference);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return grayEditors;
	}

	/**
	 * Later on the UI thread, it finds each FileStoreEditorInput editor whose URI path maps,
	 * through DVTFileUtils, to a file in project. It refreshes that file and switches the editor
	 * to a FileEditorInput on it. Editors with no URI, no path or no matching project file are
	 * skipped.
	 */
	public static void swapGrayEditors(IProject project) {
		Display display = PlatformUI.getWorkbench().getDisplay();

		display.asyncExec(() -> {
			try {
				List<IEditorReference> grayEditorReferences = getGrayEditorReferences();
				if (grayEditorReferences == null || grayEditorReferences.isEmpty()) {
					return;
				}

				for (IEditorReference editorReference : grayEditorReferences) {
					IEditorInput oldInput = editorReference.getEditorInput();
					if (!(oldInput instanceof FileStoreEditorInput)) {
						continue;
					}

					FileStoreEditorInput inputFileStore = (FileStoreEditorInput) oldInput;

					URI inputURI = inputFileStore.getURI();
					if (inputURI == null) {
						continue;
					}

					String fileFullPath = inputURI.getPath();
					if (fileFullPath == null) {
						continue;
					}

					DVTFileUtils utils = DVTFileUtils.getInstance();

					IFile projectFile = utils.getProjectFile(project, fileFullPath);

					if (projectFile == null) {
						continue;
					}

					try {
						// Refreshing first brings the workspace resource in sync with the disk
						// before the editor reads it. A refresh failure is logged and the swap
						// still goes ahead.
						projectFile.refreshLocal(IResource.DEPTH_INFINITE, null);
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}

					// Passing true restores the editor part if it was not instantiated yet, so its
					// input can be replaced.
					IEditorPart editor = editorReference.getEditor(true);
					if (!(editor instanceof AbstractTextEditor)) {
						return;
					}

					ISelectionProvider selectionProvider = ((AbstractTextEditor)editor).getSelectionProvider();
					if (selectionProvider == null) {
						return;
					}

					// The selection is read before setInput replaces the input, so the same offset
					// and length can be selected and revealed afterwards.
					ISelection selection = selectionProvider.getSelection();

					((AbstractTextEditor)editor).setInput(new FileEditorInput(projectFile));

					if (!(selection instanceof ITextSelection)) {
						return;
					}

					((AbstractTextEditor)editor).selectAndReveal(((ITextSelection)selection).getOffset(), ((ITextSelection)selection).getLength());
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
	}

	public static void addCustomPragmasPositions(Collection<CustomPragmaUsage> pragmas, Set<DVTSemanticFoldingPosition> foldingPositions, IDocument document) {
		try {
			if (pragmas == null || document == null || foldingPositions == null) {
				return;
			}

			CustomPragmaUsage[] customPragmas = pragmas.toArray(new CustomPragmaUsage[pragmas.size()]);
			int length = customPragmas.length;

			// Keyed by start offset, so a later pair with the same start replaces the earlier one.
			Map<Integer, CustomPragmaPosition> customPragmaPositions = new HashMap<Integer, CustomPragmaPosition>();
			CustomPragmaUsage startPragma = null, endPragma = null;

			ArrayList<Position> translatePragmas = new ArrayList<Position>();

			for (int i = 0; i < length; i++) {
				if (!customPragmas[i].isValid()) {
					continue;
				}
				if (startPragma == null) {
					startPragma = customPragmas[i];
				} else {
					endPragma = customPragmas[i];

					int startOffset = DVTDocumentUtils.documentLineOffset(document, startPragma.getLine() - 1);
					int endOffset = DVTDocumentUtils.documentLineOffset(document, endPragma.getLine() - 1)
							+ document.getLineLength(endPragma.getLine() - 1);

					CustomPragma pragma = startPragma.getPragma();

					// Pairs opened by a TranslatePragma become inactive-code positions only. All
					// other pairs become both a CUSTOM_PRAGMA position and a folding position of
					// type "custom".
					if (pragma instanceof TranslatePragma) {
						translatePragmas.add(new DVTPosition(startOffset, endOffset - startOffset));

						startPragma = null;
						endPragma = null;
					} else {
						customPragmaPositions.put(startOffset,
								new CustomPragmaPosition(startOffset, endOffset - startOffset,
										pragma.isReadOnly(), pragma.getName()));

						foldingPositions.add(new DVTSemanticFoldingPosition(startOffset, endOffset - startOffset,
										"custom"));

						startPragma = null;
						endPragma = null;
					}
				}
			}

			// CUSTOM_PRAGMA positions are added to the document only after the pairing loop has
			// finished.
			for (CustomPragmaPosition position : customPragmaPositions.values()) {
				DVTDocumentUtils.addDocumentPosition(document, "CUSTOM_PRAGMA", position);
			}

			addTranslatePragmas(translatePragmas, document);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private static void addTranslatePragmas(ArrayList<Position> translatePragmas, IDocument document) throws Exception {
		if (!document.containsPositionCategory("__dvt_inactive_code_position")) {
			document.addPositionCategory("__dvt_inactive_code_position");
		}

		for (Position translatePragma : translatePragmas) {
			DVTDocumentUtils.addDocumentPosition(document, "__dvt_inactive_code_position", translatePragma);
		}
	}

	/**
	 * Returns the clipboard's plain text, or whatever getContents gives when no text is there. The
	 * Clipboard is disposed right after the read.
	 */
	public static String pasteFromClipboard() {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		TextTransfer textTransfer = TextTransfer.getInstance();
		String textData = (String) clipboard.getContents(textTransfer);
		clipboard.dispose();
		return textData;
	}

	/**
	 * Returns editors of the active page whose parts already exist and are visible. getPart(false)
	 * avoids restoring parts just to test them. With no page or no references, an immutable empty
	 * list is returned.
	 */
	public static List<IEditorPart> computeVisibleEditors() {
		IWorkbenchPage page= DVTUiUtils.getActivePage();
		if (page == null) {
			return Collections.emptyList();
		}
		IEditorReference[] editorReferences = page.getEditorReferences();
		if (editorReferences == null) {
			return Collections.emptyList();
		}

		List<IEditorPart> visibleEditors = new ArrayList<IEditorPart>();
		for (IEditorReference reference : editorReferences) {
			IWorkbenchPart part= reference.getPart(false);
			if (part != null && page.isPartVisible(part)) {
				visibleEditors.add(reference.getEditor(false));
			}
		}

		return visibleEditors;
	}

	/**
	 * Enables or disables the composite and, recursively, every descendant control.
	 */
	public static void setEnabledRecursive(Composite composite, boolean enabled) {
		composite.setEnabled(enabled);
		for (Control child : composite.getChildren()) {
			if (child instanceof Composite) {
				setEnabledRecursive((Composite) child, enabled);
			} else {
				child.setEnabled(enabled);
			}
		}
	}

	/**
	 * Queues an error dialog titled "Format failed" with msg and a single OK button, and returns
	 * at once.
	 */
	public static void popFormatFailed(final String msg) {
		PlatformUI.getWorkbench().getDisplay().asyncExec( new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(
						PlatformUI
						.getWorkbench()
						.getActiveWorkbenchWindow()
						.getShell(), "Format failed", null, msg,
						MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
				dialog.open();
			}
		}
				);

	}

	/**
	 * Opens ForceFormatterDialog with the threshold. It returns true when the dialog ends with
	 * anything other than OK, and false on OK.
	 */
	public static boolean forceFormatter(int fCodeFormattingThreshold) {
		ForceFormatterDialog forceFormatterDialog = new ForceFormatterDialog(fCodeFormattingThreshold);
		if (forceFormatterDialog.open() != Window.OK) { //0 = Ok
			return true; 
		}
		return false;
	}

	/**
	 * Uses a multiplier of 1, so the region covers three visible screens before and after the
	 * visible one.
	 */
	public static Region getEditorVisibleLimits(ITextViewer textViewer) {
		return getEditorVisibleLimits(textViewer, 1);
	}

	/**
	 * Reads the top and bottom visible offsets on the UI thread, then widens the range on each
	 * side by 3 * multiplier * visible size, clamped to the document. Example: visible 1000..1200
	 * with multiplier 1 gives size 200, start max(0, 1000 - 600) = 400 and end min(length, 1800).
	 * A missing viewer or document gives null.
	 */
	public static Region getEditorVisibleLimits(ITextViewer textViewer, int regionMultiplier) {
		if(textViewer == null || textViewer.getDocument() == null)
			return null;
		// The -1 sentinels stay in place if the Runnable returns early or throws, and the check
		// below then returns null.
		final int[] visibleOffsets = new int[] {-1, -1};
		Display.getDefault().syncExec(() -> {
			try {
				if(textViewer == null)
					return;
				if(textViewer.getDocument() == null)
					return;
				visibleOffsets[0] = textViewer.getTopIndexStartOffset();
				visibleOffsets[1] = textViewer.getBottomIndexEndOffset();	
			} catch(Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
			}
		});

		int startOffset = visibleOffsets[0];
		int endOffset = visibleOffsets[1];

		if(startOffset < 0 || endOffset < 0) {
			return null;
		}

		int size = endOffset - startOffset;
		if(size < 0) {
			return null;
		}
		//multiply by 3 before and after
		//Math min and max for making sure regions do not go too far ahead or before
		startOffset = Math.max(0, startOffset - 3 * regionMultiplier * size);
		endOffset = Math.min(textViewer.getDocument().getLength(), endOffset + 3 * regionMultiplier * size);

		size = endOffset - startOffset;
		if(size < 0) {
			return null;
		}

		return new Region(startOffset, endOffset - startOffset);
	}

	/**
	 * Returns null in test mode, without a viewer, without limits, or when the region lies wholly
	 * outside the limits. Touching an edge does not count as outside, because the comparisons are
	 * strict. Otherwise the region is clipped. Example: region (100, 500) with limits (400, 1000)
	 * becomes TypedRegion(400, 200).
	 */
	public static ITypedRegion limitTypedRegionToVisibleArea(ITypedRegion region, ITextViewer textViewer) {
		ITypedRegion newRegion = region;
		if(textViewer == null || TestHelper.isTestMode()) {
			return null;
		}

		Region limits = getEditorVisibleLimits(textViewer);
		if(limits == null)
			return null;

		if((region.getOffset() + region.getLength()) < limits.getOffset()) {
			return null;
		}

		if((region.getOffset()) > (limits.getOffset() + limits.getLength())) {
			return null;
		}

		//clip the region to the acceptable limits
		int newStartOffset = region.getOffset();
		int newEndOffset = region.getOffset() + region.getLength();

		if(region.getOffset() < limits.getOffset()) {
			newStartOffset = limits.getOffset();
		}
		if((newEndOffset) > (limits.getOffset() + limits.getLength())) {
			newEndOffset = limits.getOffset() + limits.getLength();
		}

		// A new TypedRegion keeping the original type is built only when an edge moved; otherwise
		// the same region instance is returned.
		if((newStartOffset > region.getOffset()) || (newEndOffset < region.getOffset() + region.getLength())) {
			newRegion = new TypedRegion(newStartOffset, newEndOffset - newStartOffset, region.getType());
		}

		return newRegion;
	}


	/**
	 * Computes the message to be shown in the 'TopBar' for the given parent declaration.
	 * @param description the message
	 * @param parentDecl the parent declaration
	 * @return the message, unchanged
	 */
	public static String computeMethodOverrideIndicationMessageWithHyperlink(String description, IRfDefElement parentDecl) {
		return description;
	}

	/**
	 * Stores id in the widget's data under the key SWTBot uses to look widgets up by id in UI
	 * tests.
	 */
	public static final void setWidgetSWTBotId(Widget widget, String id) {
		// Constant from SWTBotWidget
		widget.setData("org.eclipse.swtbot.widget.key", id);
	}
}
