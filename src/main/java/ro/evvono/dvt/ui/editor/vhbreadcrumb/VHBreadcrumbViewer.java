/*
 * Drives a breadcrumb bar for a verification hierarchy, built on the generic thick breadcrumb
 * viewer. It supplies the bar and dropdown providers and listeners that open an element by cutting
 * the current breadcrumb input down to the segments leading to it. It adds right-click menus for
 * opening create calls, field declarations, diagrams and copying a hierarchy path. A background
 * job enables a button for picking other instances. The constructor registers the viewer for XVM
 * factory callbacks and dispose unregisters it; the read-only flag is static, so every viewer
 * shares it.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.WorkbenchPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IXvmFactoryInitListener;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.IMenuCommandDelegate;
import ro.evvono.dvt.ui.actions.MenuCommandDelegatesManager;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.SelectOtherVHInstanceDialog;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.VHBreadcrumbItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.Utils;

/**
 * Breadcrumb viewer whose segments are IRfVHBreadcrumbElement objects; most actions look up
 * VHBreadcrumbUtils from the editor and do nothing when the editor returns another utils type.
 */
public class VHBreadcrumbViewer extends ThickBreadcrumbViewer implements
		IXvmFactoryInitListener {

	/**
	 * Passed to delegate.showDiagram as the identifier of the part requesting the diagram.
	 */
	public static final String ID = "ro.evvono.dvt.ui.editor.breadcrumb.VHBreadcrumbViewer"; //$NON-NLS-1$
	
	/**
	 * Static, so one value serves every viewer instance; written by setReadOnly and setModelReady
	 * and returned by isReadOnly.
	 */
	private static boolean isReadOnly;

	
	/**
	 * Key of the one-entry wrapper cache in getCachedElementWrapper, compared with equals to
	 * decide whether the wrapper must be rebuilt.
	 */
	private IRfVHBreadcrumbElement elementCache;

	
	/**
	 * Wrapper built for elementCache; returned unchanged when the requested element is null or the
	 * editor has no project.
	 */
	private IDVTElementWrapper vhElementWrapperCache;
	
	/**
	 * Input element of the dropdown last configured; opening a dropdown entry keeps the breadcrumb
	 * segments up to and including this element.
	 */
	private IRfVHBreadcrumbElement elementToSendFromDropDown;

	/**
	 * Created inside the stack composite in createBreadcrumbSWTComponents, holding the centered
	 * wrapping text below.
	 */
	private Composite errorNoVerificationElementsInFileComposite;

	private StyledText noVElements;

	/**
	 * Menu built by the most recent menuDetected call, kept so testGetRightClickMenu can return
	 * it.
	 */
	private Menu testContextMenu;
	
	/**
	 * This and the next two listeners are replaced every time their menu item is built, so each
	 * holds the listener of the last menu shown.
	 */
	private SelectionListener openFieldSelectionListener;
	
	private SelectionListener openCreateSelectionListener;
	
	private SelectionListener copyHierarchyPathListener;

	/**
	 * Registration here is undone in dispose; an instance that is never disposed stays registered
	 * with the model manager.
	 */
	public VHBreadcrumbViewer(IDVTBreadcrumbHost editor, Composite topContainer) {
		super(editor, topContainer);
		DVTMixedLangModelManager.getInstance().addXvmFactoryInitListeners(this);

	}
	
	
	/**
	 * Reinitializes the XVM for the current project; getUtils returns null without an active
	 * editor, and instanceof fails on null, so nothing happens then.
	 */
	public void updateXVMFactory() {
		AbstractBreadcrumbUtils utils = getUtils();
		if (utils instanceof VHBreadcrumbUtils) {
			((VHBreadcrumbUtils) utils).initXVM(getProject());
		}
	}

	/**
	 * Create the SWT widgets necessary for representation.
	 * @param topContainer 
	 */
	@Override
	public void createBreadcrumbSWTComponents(Composite topContainer) {
		// Must run first: the parent creates fStackComposite and fBreadcrumbHostComposite, which
		// the widgets below are added to.
		super.createBreadcrumbSWTComponents(topContainer);

		this.errorNoVerificationElementsInFileComposite = new Composite(fStackComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL,SWT.TOP).grab(true,false).applyTo(this.errorNoVerificationElementsInFileComposite);
		GridLayoutFactory.fillDefaults().applyTo(this.errorNoVerificationElementsInFileComposite);
		noVElements = new StyledText(errorNoVerificationElementsInFileComposite, SWT.WRAP | SWT.CENTER);
		noVElements.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		
		// Starts disabled; scheduleComputeOtherInstancesJob or setSelectOtherInstancesButtonEnable
		// later turn it on.
		this.selectOtherInstanceButton = new Button(this.fBreadcrumbHostComposite, SWT.PUSH);
		this.selectOtherInstanceButton.setToolTipText("Select Instance");
		this.selectOtherInstanceButton.setImage(DVTImages.imageCache.getImage(DVTImages.DESIGN_HIERARCHY));
		this.selectOtherInstanceButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		this.selectOtherInstanceButton.setEnabled(false);
		this.selectOtherInstanceButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A real click carries no Integer in e.data, giving -1; an event that sets e.data
				// to an Integer passes that instance index to the dialog.
				int instanceIndex = e.data instanceof Integer ? (int) e.data : -1;
				IWorkbench workbench = PlatformUI.getWorkbench();
				Display d = workbench.getDisplay();
				
				// The dialog is stored in soiDialog, so each run replaces the previous reference.
				Runnable runnable = () -> {
					soiDialog = new SelectOtherVHInstanceDialog(fActiveEditor);
					soiDialog.open(instanceIndex);
				};
				
				// Only an explicit index in test mode opens the dialog synchronously, so it exists
				// when the event returns; otherwise asyncExec lets the listener return before the
				// dialog blocks.
				if (instanceIndex != -1 && TestHelper.isTestMode()) {
					// in tests we want to sync this
					d.syncExec(runnable);
				} else {
					d.asyncExec(runnable);
				}
				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection, such as pressing Enter on the button, behaves like a click.
				this.widgetSelected(e);
			}
		});
	}

	@Override
	public void createBreadcrumbDropDownProviders() {
		// used for displaying elements in the breadcrumb dropdown
		fDropDownLabelProvider = new VHBCDropDownLabelProvider(fActiveEditor);
	}

	@Override
	public void createBreadcrumbInputProviders() {
		// which elements will be displayed by the breadcrumb
		// used for traversing the breadcrumb input tree structure and gathering breadcrumb segments
		fInputContentProvider = new VHBCInputContentProvider(this);

		// how each breadcrumb item will look in the breadcrumb bar
		fInputLabelProvider = new VHBCInputLabelProvider(this, fActiveEditor);

		// each breadcrumb item tooltip provider
		fInputTooltipProvider = new VHBCToolTipProvider(this, fActiveEditor);
	}

	/**
	 * Calls the parent first, then sets the context menu, element click and dropdown open
	 * listeners used by this viewer.
	 */
	@Override
	public void createListeners() {
		super.createListeners();

		fContextMenuListener = new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				// Any failed check returns before a Menu is created, so no empty menu appears.
				ISelection selection = getSelection();
				if (!(selection instanceof IStructuredSelection))
					return;

				Object element = ((IStructuredSelection) selection).getFirstElement();
				if (!(element instanceof IRfVHBreadcrumbElement))
					return;

				AbstractBreadcrumbUtils breadcrumbUtils = fActiveEditor
						.getBreadcrumbUtils(VHBreadcrumbViewer.class);
				if (!(breadcrumbUtils instanceof VHBreadcrumbUtils))
					return;

				// A fresh Menu is built on every right-click, parented to the viewer container.
				Menu contextMenu = new Menu(getContainer());
				testContextMenu = contextMenu;

				// Items appear in this order: open create call and open field declaration, each of
				// which may skip itself, then show diagram, a separator and copy hierarchy path.
				addOpenCreateMenuItem(false, (IRfVHBreadcrumbElement) element, contextMenu, (VHBreadcrumbUtils) breadcrumbUtils);
				addOpenFieldDeclarationMenuItem(false, (IRfVHBreadcrumbElement) element, contextMenu, (VHBreadcrumbUtils) breadcrumbUtils);
				addShowDiagramMenuItem((IRfVHBreadcrumbElement) element, contextMenu, (VHBreadcrumbUtils) breadcrumbUtils);	
				new MenuItem(contextMenu, SWT.SEPARATOR);
				addCopyHierarcyPathMenuItem((IRfVHBreadcrumbElement) element, contextMenu);

				// Menu detect events give display coordinates, which setLocation expects.
				contextMenu.setLocation(e.x, e.y);
				contextMenu.setVisible(true);
			}
			
			// CHUVMComponent elements open through the breadcrumb utils with a trimmed input;
			// other elements go to the command delegate found for their cached wrapper, and
			// nothing happens when no delegate exists.
			private void addShowDiagramMenuItem(IRfVHBreadcrumbElement element, Menu contextMenu, VHBreadcrumbUtils breadcrumbUtils) {
				MenuItem mi = new MenuItem(contextMenu, SWT.NONE);
				mi.setText("Show Diagram");

				mi.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {

						// open the selected component in the CHG Editor
						if (element instanceof CHUVMComponent) {
							openCHGDiagram(element, breadcrumbUtils);
						} else {
							IDVTElementWrapper wrapper = getCachedElementWrapper(element);
							IMenuCommandDelegate delegate = MenuCommandDelegatesManager.getCommandDelegate(wrapper);
							if (delegate != null) {
								delegate.showDiagram(wrapper, VHBreadcrumbViewer.ID);
							}
						}
					}

					private void openCHGDiagram(IRfVHBreadcrumbElement element,
							VHBreadcrumbUtils breadcrumbUtils) {

						// Without an input there is no path to cut, so the diagram is not opened.
						if (fBreadcrumbInput == null) {
							return;
						}

						// The segments up to and including the element, or null when the element
						// is not part of the current input.
						List<BreadcrumbSegment> subList = getInputUntilElement(element, true);
						if (subList == null)
							return;

						IDVTBreadcrumbHost editor = getEditor();
						// The new input ends at the element, so the opened diagram shows it as the
						// leaf of its path.
						BreadcrumbInput bcInput = new BreadcrumbInput(
								editor.getProject(), subList, breadcrumbUtils.getBreadcrumbSerializer());
						
						breadcrumbUtils.openElement(editor, getProject(), element,
								bcInput);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						this.widgetSelected(e);
					}
				});

			}
			
			private void addCopyHierarcyPathMenuItem(IRfVHBreadcrumbElement namedElement,
					Menu contextMenu) {
				MenuItem mi = new MenuItem(contextMenu, SWT.NONE);
				mi.setText("Copy Hierarchy Path");

				copyHierarchyPathListener = new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// The path covers the input only up to namedElement, joined with the
						// separator read from the plugin preference store.
						String lineDelimiter = DVTDocumentCommon.getLineDelimiterByProject(getEditor().getProject());
						ElementPath path = fBreadcrumbInput.getElementPathUpTo(namedElement);
						String pathDelim = DVTPlugin.getDefault().getPreferenceStore().getString("copyHierarchyPathSegmentSeparator");
						String fullPath = path.toString(pathDelim) + lineDelimiter;
						// Copied both to the clipboard and to the primary selection used on some
						// platforms.
						Utils.copyToClipboard(fullPath.trim(), DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
						this.widgetSelected(e);
					}
				};

				mi.addSelectionListener(copyHierarchyPathListener);
			}
		};

		// behavior when child element clicked from breadcrumb bar
		fElementClickListener = e -> {
			// Events from another viewer type are ignored, because the cast below needs this
			// class.
			Object eventSource = e.getSource();
			if (!(eventSource instanceof VHBreadcrumbViewer))
				return;
			
			Object vhBCElement = ((IStructuredSelection) e.getSelection()).getFirstElement();
			if (!(vhBCElement instanceof IRfVHBreadcrumbElement))
				return;

			if (fBreadcrumbInput == null) {
				return;
			}

			// Includes the clicked element itself, so the opened editor gets a breadcrumb ending
			// at it; e.g. input [A,B,C] with B clicked gives [A,B].
			List<BreadcrumbSegment> subList = getInputUntilElement((IRfVHBreadcrumbElement)vhBCElement, true);
			if (subList == null)
				return;

			VHBreadcrumbViewer breadcrumbViewer = (VHBreadcrumbViewer) eventSource;
			IDVTBreadcrumbHost editor = breadcrumbViewer.getEditor();
			
			AbstractBreadcrumbUtils vhBreadcrumbUtils = editor
					.getBreadcrumbUtils(VHBreadcrumbViewer.class);
			if (!(vhBreadcrumbUtils instanceof VHBreadcrumbUtils))
				return;

			((VHBreadcrumbUtils) vhBreadcrumbUtils).openElement(editor, editor.getProject(), (IRfVHBreadcrumbElement) vhBCElement,
					new BreadcrumbInput(fActiveEditor.getProject(), subList, vhBreadcrumbUtils.getBreadcrumbSerializer()));
			
		};

		// behavior when breadcrumb drop down element clicked
		fOpenFromDropDownListener = e -> {
			// Opens a dropdown entry beneath the segment the dropdown was opened from.
			Object eventSource = e.getSource();
			if (!(eventSource instanceof VHBreadcrumbViewer))
				return;

			ISelection selection = e.getSelection();
			if (!(selection instanceof StructuredSelection)) {
				return;
			}

			Object selectedElement = ((StructuredSelection) selection).getFirstElement();
			if (!(selectedElement instanceof IDVTElementWrapper)) {
				return;
			}
			
			IDVTElementWrapper selectedWrapper = (IDVTElementWrapper) selectedElement;
			
			// The cast assumes every dropdown wrapper wraps an IRfVHBreadcrumbElement.
			IRfVHBreadcrumbElement clickedElement = (IRfVHBreadcrumbElement) selectedWrapper.getRfElement();
			if (clickedElement == null) {
				return;
			}

			VHBreadcrumbViewer breadcrumbViewer = (VHBreadcrumbViewer) eventSource;
			IDVTBreadcrumbHost editor = breadcrumbViewer.getEditor();
			
			AbstractBreadcrumbUtils vhBreadcrumbUtils = editor
					.getBreadcrumbUtils(VHBreadcrumbViewer.class);
			if (!(vhBreadcrumbUtils instanceof VHBreadcrumbUtils))
				return;

			// Locates the dropdown's parent segment in the current input; if it is no longer
			// there, nothing opens. Example: input [A,B,C] with the dropdown of B gives index 1.
			int indexOfSelectedElement = this.fBreadcrumbInput.indexOfSegment(this.elementToSendFromDropDown);
			if (indexOfSelectedElement < 0)
				return;

			/*
			 * If the user clicked on a instantiation from drop-down, get the declaration, because the BCInput cannot open element segment
			 */
			if (clickedElement instanceof IRfNamedElement) {
				// An instantiation is swapped for its declaration, because the breadcrumb input
				// cannot open an instantiation segment.
				clickedElement = (IRfVHBreadcrumbElement) ((IRfNamedElement) clickedElement)
						.getDeclaration();
			}

			List<BreadcrumbSegment> inputSegments = this.fBreadcrumbInput.getInputSegments();
			List<BreadcrumbSegment> subListSegments;
			// A missing segment list yields a path holding only the clicked element, if it is
			// added below.
			if (inputSegments == null) {
				subListSegments = new ArrayList<>();
			} else {
				// Copied into a new ArrayList because subList is a view, and adding to it would
				// change the input's own list. Continuing the example, [A,B] plus clicked D gives
				// [A,B,D].
				subListSegments = new ArrayList<>(inputSegments.subList(0, indexOfSelectedElement + 1));
			}
			/*
			 * If the user clicked on the element inside a macro, don't
			 * append the element to the BC, since it was already added together with macro next item.
			 */
			if (!((VHBreadcrumbUtils) vhBreadcrumbUtils).isInsideMacro(clickedElement)) {
				subListSegments.add(new BreadcrumbSegment(clickedElement));
			}

			((VHBreadcrumbUtils) vhBreadcrumbUtils).openElement(editor, editor.getProject(), clickedElement,
					new BreadcrumbInput(fActiveEditor.getProject(), subListSegments, vhBreadcrumbUtils.getBreadcrumbSerializer()));

			// release the verification breadcrumb objection
			ObjectionManager.getInstance().clear(Objection.VERIFICATION_BC);
		};
		
	}

	/**
	 * The item is skipped when the utils forbid it, for root elements, and for component types
	 * that have no create call or instance marker location.
	 */
	private void addOpenCreateMenuItem(boolean fromDD, IRfVHBreadcrumbElement element, Menu contextMenu, VHBreadcrumbUtils breadcrumbUtils) {
		if (!breadcrumbUtils.shouldOpenCreate())
			return;
		// do not open create on root input elements
		if(fBreadcrumbInput.isRoot(element, false))
			return;
		
		if (element instanceof IXXVMComponent) {
			GoToInfo instanceMarker = ((IXXVMComponent)element).getCreateCallGoToInfo();
			if (instanceMarker == null)
				return;
		}
		
		if (element instanceof CHUVMComponent) {
			GoToInfo instanceMarker = ((CHUVMComponent)element).getInstanceMarker();
			if (instanceMarker == null)
				return;
		}

		MenuItem mi = new MenuItem(contextMenu, SWT.NONE);
		mi.setText("Open Create Call");

		openCreateSelectionListener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<BreadcrumbSegment> inputUntilElement;
				// From the dropdown, the path keeps segments through the dropdown's parent; from
				// the bar, it ends just before the element, e.g. input [A,B,C] with C gives [A,B].
				if(fromDD) {
					inputUntilElement = VHBreadcrumbViewer.this.getInputUntilElement(VHBreadcrumbViewer.this.elementToSendFromDropDown, true);
				} else {
					inputUntilElement = VHBreadcrumbViewer.this.getInputUntilElement(element, false); // open instance from previous element
				}
				if(inputUntilElement == null)
					return;
				
				IProject project = getEditor().getProject();
				breadcrumbUtils.openCreate(project, element, new BreadcrumbInput(project, inputUntilElement, breadcrumbUtils.getBreadcrumbSerializer()));
				// The dropdown stays open otherwise, so it is closed after a dropdown action.
				if(fromDD) {
					closeDropDown();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
		};
		mi.addSelectionListener(openCreateSelectionListener);
	}

	/**
	 * Not offered for CHUVMComponent elements, root elements, or components with no named element.
	 */
	private void addOpenFieldDeclarationMenuItem(boolean fromDD, IRfVHBreadcrumbElement element, Menu contextMenu,
			VHBreadcrumbUtils breadcrumbUtils) {
		//hide menu option if the element is a CHUVMComponent
		if (element instanceof CHUVMComponent)
			return;
		// do not add on root input elements
		if(fBreadcrumbInput.isRoot(element, false))
			return;
		if (isXVVMArray(element))
			return;
		
		MenuItem mi = new MenuItem(contextMenu, SWT.NONE);
		mi.setText("Open Field Declaration");

		openFieldSelectionListener = new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					List<BreadcrumbSegment> inputUntilElement = null;
					if(fromDD) {
						inputUntilElement = VHBreadcrumbViewer.this.getInputUntilElement(VHBreadcrumbViewer.this.elementToSendFromDropDown, true);
					} else {
						// Same path rule as the open create item: the segments before the element,
						// not including it.
						inputUntilElement = VHBreadcrumbViewer.this.getInputUntilElement(element, false); // open field from previous element
					}
					if(inputUntilElement == null)
						return;
					
					breadcrumbUtils.openFieldDeclaration(element,
							new BreadcrumbInput(getEditor().getProject(), inputUntilElement, breadcrumbUtils.getBreadcrumbSerializer()));
					if(fromDD) {
						closeDropDown();
					}
				} catch (CoreException e1) {
					// Only the exception message is logged; the menu action then simply ends.
					DVTLogger.INSTANCE.logError(e1.getMessage());
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				this.widgetSelected(e);
			}
		};
		mi.addSelectionListener(openFieldSelectionListener);
	}

	/**
	 * True only for an IXXVMComponent whose named element is null; any other element type gives
	 * false.
	 */
	private boolean isXVVMArray(IRfVHBreadcrumbElement element) {
		if (!(element instanceof IXXVMComponent))
			return false;

		if (((IXXVMComponent) element).getNamedElement() == null) {
			return true;
		}

		return false;
	}
	
	/**
	 * Close breadcrumb drop down.
	 */
	private void closeDropDown() {
		
		// At most one item is expected to show its menu, so the loop stops after closing the first
		// open one.
		for(AbstractBreadcrumbItem item : getItems()) {
			if(!item.isMenuShown())
				continue;
			item.closeDropDownMenu();
			break;
		}
		
	}




	/**
	 * get all segments up to {@code element}
	 * 
	 * @param element the last element in the resulting list
	 * @param includeSelf if true, the element is included in the resulting list
	 * @return the leading segments of the input, or null if the element is not part of it
	 */
	private List<BreadcrumbSegment> getInputUntilElement(IRfBreadcrumbElement element, boolean includeSelf) {
		// indexOf gives the element's position; a missing element or a null segment list gives
		// null, which every caller treats as nothing to open.
		int indexOfSelectedElement = this.fBreadcrumbInput.indexOfSegment(element);
		if (indexOfSelectedElement < 0)
			return null;

		/*
		 * Create a new breadcrumb input that ends with the last element displayed on breadcrumb.
		 */
		List<BreadcrumbSegment> inputSegments = this.fBreadcrumbInput.getInputSegments();
		if (inputSegments == null)
			return null;
		
		// Moving the end index by one includes the element: for [A,B,C] and B, includeSelf gives
		// [A,B], otherwise [A].
		if (includeSelf)
			indexOfSelectedElement += 1;
		
		// The result is a view backed by the input's segment list, not a copy.
		List<BreadcrumbSegment> subList = inputSegments.subList(0, indexOfSelectedElement);
		return subList;
	}

	/**
	 * Intentionally empty: this viewer sets no background image on its error composites.
	 */
	@Override
	public void setBackgroundImageForErrorComposites(Image image) {
	}

	/**
	 * A hook here is needed to set the 'elementToSendFromDropDown' variable,
	 * used as the parent segment when opening an element selected from the
	 * drop down menu.
	 */
	private void setElementToSendFromDropDown(IRfBreadcrumbElement inputElement) {
		// Non-VH elements leave the previous value in place.
		if (!(inputElement instanceof IRfVHBreadcrumbElement))
			return;

		this.elementToSendFromDropDown = (IRfVHBreadcrumbElement) inputElement;
	}

	/**
	 * Only a TableViewer with a VH element as input is configured; any other pair is left
	 * untouched.
	 */
	@Override
	public void configureDropDownViewer(final ColumnViewer viewer, final Object input) {
		if (!(viewer instanceof TableViewer)) {
			return;
		}

		if (!(input instanceof IRfVHBreadcrumbElement)) {
			return;
		}

		((TableViewer) viewer).getTable().addMenuDetectListener(e -> {

			// Right-click inside the dropdown offers only the open create and open field items,
			// built with the dropdown flag so they use the dropdown parent's path and close the
			// dropdown afterwards.
			ISelection selection = viewer.getSelection();
			if (!(selection instanceof IStructuredSelection))
				return;

			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (!(element instanceof IDVTElementWrapper))
				return;

			Object ddElement = ((IDVTElementWrapper) element).getRfElement();
			if (!(ddElement instanceof IRfVHBreadcrumbElement))
				return;

			AbstractBreadcrumbUtils breadcrumbUtils = getEditor()
					.getBreadcrumbUtils(VHBreadcrumbViewer.class);
			if (!(breadcrumbUtils instanceof VHBreadcrumbUtils))
				return;

			Menu dropDownMenu = new Menu(VHBreadcrumbViewer.this.fBreadcrumbHostComposite);

			addOpenCreateMenuItem(true, (IRfVHBreadcrumbElement) ddElement, dropDownMenu, (VHBreadcrumbUtils) breadcrumbUtils);
			addOpenFieldDeclarationMenuItem(true, (IRfVHBreadcrumbElement) ddElement, dropDownMenu, (VHBreadcrumbUtils) breadcrumbUtils);

			dropDownMenu.setLocation(e.x, e.y);
			dropDownMenu.setVisible(true);
			
		});

		// A lazy content provider fills table rows on demand, so the viewer needs the item count
		// set below.
		this.fDropDownContentProvider = new VHBCLazyDropDownContentProvider((TableViewer) viewer, this);
		viewer.setContentProvider(this.fDropDownContentProvider);
		viewer.setUseHashlookup(true);
		// A null list from computeDropdownElements stops here, so neither input, labels nor the
		// dropdown parent element are set.
		if(this.fDropdownElements == null)
			return;
		
		// The array is the lazy provider's data source, and setItemCount tells the table how many
		// rows to request.
		viewer.setInput(this.fDropdownElements.toArray());
		((TableViewer) viewer).setItemCount(this.fDropdownElements.size());
		viewer.setLabelProvider(this.fDropDownLabelProvider);

		setElementToSendFromDropDown((IRfVHBreadcrumbElement) input);

	}

	/**
	 * The list ends up null when the input is not a VH element or no wrapper is built, empty when
	 * the utils are of another type, and otherwise the wrapper's children.
	 */
	@Override
	public void computeDropdownElements(Object input) {
		/*
		 * Reinitialize the drop down elements on input change
		 */
		this.fDropdownElements = null;
		
		if (!(input instanceof IRfVHBreadcrumbElement))
			return;
		
		AbstractBreadcrumbUtils breadcrumbUtils = fActiveEditor.getBreadcrumbUtils(VHBreadcrumbViewer.class);
		if (!(breadcrumbUtils instanceof VHBreadcrumbUtils)) {
			this.fDropdownElements = Collections.emptyList();
			return;
		}
		IDVTElementWrapper menuWrapper = ((VHBreadcrumbUtils)breadcrumbUtils).createElementWrapper(fActiveEditor.getProject(), (IRfVHBreadcrumbElement) input);
		if (menuWrapper == null)
			return;
		
		this.fDropdownElements = menuWrapper.getAllChildren();
	}
	
	/**
	 * One-entry cache: a call with an element equal to the cached one reuses the wrapper; a
	 * different element replaces the key and builds a new wrapper through the utils.
	 */
	public IDVTElementWrapper getCachedElementWrapper(IRfVHBreadcrumbElement vhBCElement) {
		try {
			if (vhBCElement == null) {
				return this.vhElementWrapperCache;
			}
			
			if (fActiveEditor == null || fActiveEditor.getProject() == null) {
				return this.vhElementWrapperCache;
			}
			
			boolean outdated = false;
			if (vhBCElement.equals(this.elementCache)) {
				outdated = false;
			} else {
				outdated = true;
				this.elementCache = vhBCElement;
			}
			
			if (outdated) {
				AbstractBreadcrumbUtils breadcrumbUtils = this.fActiveEditor.getBreadcrumbUtils(VHBreadcrumbViewer.class);
				if (!(breadcrumbUtils instanceof VHBreadcrumbUtils))
					return null;
				this.vhElementWrapperCache = ((VHBreadcrumbUtils) breadcrumbUtils).createElementWrapper(this.fActiveEditor.getProject(), this.elementCache);
			}
			
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		return this.vhElementWrapperCache;
	}
	
	@Override
	public void scheduleComputeOtherInstancesJob() {
		// Runs off the UI thread and only decides whether the select-instance button is enabled.
		Job computeInstances = new Job("Verification Breadcrumb: Computing Other Instances for " + getActiveEditorName() + "...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				try {
					AbstractBreadcrumbUtils breadcrumbUtils = fActiveEditor.getBreadcrumbUtils(VHBreadcrumbViewer.class);
					if (!(breadcrumbUtils instanceof VHBreadcrumbUtils))
						return Status.CANCEL_STATUS;
					
					if (fBreadcrumbInput == null) {
						return Status.CANCEL_STATUS;
					}
					IRfBreadcrumbElement leafSegment = fBreadcrumbInput.getLeafSegment();
					if (!(leafSegment instanceof IRfVHBreadcrumbElement)) {
						return Status.CANCEL_STATUS;
					}
					// Paths are computed from the input's root to its leaf segment; a null result
					// cancels the job without touching the button.
					final VHBreadcrumbInstancePathsResult result = ((VHBreadcrumbUtils)breadcrumbUtils).computeVHBreadcrumbInstancePaths(fBreadcrumbInput.getRootElement(), (IRfVHBreadcrumbElement) leafSegment, 2, monitor);

					if (result == null) {
						return Status.CANCEL_STATUS;
					}
					
					// Enabled only for two or more instance paths: zero or one path leaves a
					// single choice or none, so the button is disabled.
					final boolean enabled = !result.instancePaths.isEmpty() && result.instancePaths.size() != 1;
					// Widget access must happen on the UI thread, and the button may be disposed
					// before this runs, hence the check.
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
						if (selectOtherInstanceButton == null || selectOtherInstanceButton.isDisposed()) {
							return;
						}
						selectOtherInstanceButton.setEnabled(enabled);
						
						// Relayout so the host row and the stack's parent reflect the button's
						// changed state.
						fBreadcrumbHostComposite.layout();
						fStackComposite.getParent().layout();
					});
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
					return Status.CANCEL_STATUS;
				}
				
				return Status.OK_STATUS;
			}
		};
		
		// System jobs are hidden from the progress UI.
		computeInstances.setSystem(true);
		computeInstances.schedule();
	}
	
	/**
	 * Sets the button's enabled state to the given flag; does nothing before the button exists or
	 * after it is disposed.
	 */
	@Override
	public void setSelectOtherInstancesButtonEnable(boolean isReadOnly) {
		if (selectOtherInstanceButton == null) {
			return;
		}
		
		if (selectOtherInstanceButton.isDisposed()) {
			return;
		}
	 
		selectOtherInstanceButton.setEnabled(isReadOnly);
	
		return;
	}

	@Override
	protected int getWidthOfExtraWidgets() {
		// Requires createBreadcrumbSWTComponents to have created the button; before that the field
		// is null.
		return selectOtherInstanceButton.getBounds().width;
	}
	
	@Override
	protected AbstractBreadcrumbItem createItem() {
		return new VHBreadcrumbItem(this, getContainer());
	}
	
	/**
	 * Intentionally empty: no breadcrumb item is filtered.
	 */
	@Override
	protected void filterItem(AbstractBreadcrumbItem item, Object element) {
	}

	@Override
	public void dispose() {
		// Unregistered before the parent's disposal, matching the registration in the constructor.
		DVTMixedLangModelManager.getInstance().removeXvmFactoryInitListeners(this);
		super.dispose();
	}
	
	/**
	 * Clear and set to null the {@code fDropdownElements} variable
	 */
	public void disposeDropDownModel() {
		// Clears the list returned by getAllChildren and drops it, so a later
		// configureDropDownViewer returns early until computeDropdownElements runs again.
		if (this.fDropdownElements == null)
			return;
		this.fDropdownElements.clear();
		this.fDropdownElements = null;
	}
	
	@Override
	protected AbstractBreadcrumbUtils getUtils() {
		// Without an active editor there are no utils; callers check the type, so null means no
		// action.
		if (this.fActiveEditor == null) {
			return null;
		}
		
		return this.fActiveEditor.getBreadcrumbUtils(VHBreadcrumbViewer.class);
	}
	
	
	/*
	 * Test methods
	 */

	@Override
	public Button testGetSelectOtherInstanceButton() {
		return this.selectOtherInstanceButton;
	}
	
	public SelectionListener testGetCopyHierarchyPathListener() {
		return copyHierarchyPathListener;
	}
	
	public IDoubleClickListener testGetElementClickListener() {
		return fElementClickListener;
	}
	
	public IOpenListener testGetClickFromDropDownListener() {
		return fOpenFromDropDownListener;
	}
	
	@Override
	public MenuDetectListener testGetMenuDetectListener() {
		return fContextMenuListener;
	}
	
	public Menu testGetRightClickMenu() {
		return testContextMenu;
	}
	
	public SelectionListener testGetOpenFieldSelectionListener() {
		return openFieldSelectionListener;
	}
	
	public SelectionListener testGetOpenCreateSelectionListener() {
		return openCreateSelectionListener;
	}
	
	/**
	 * Returns the static flag shared by all instances.
	 */
	@Override
	public boolean isReadOnly() {
		return isReadOnly;
	}
	
	/**
	 * Setter for the read-only mode.
	 * 
	 * @param readOnlyState
	 *            -- <b>true</b> if read-only mode, <b>false</b> otherwise
	 */
	public static void setReadOnly(boolean readOnlyState) {
		VHBreadcrumbViewer.isReadOnly = readOnlyState;
	}
	
	/**
     * Sets the read-only mode to the opposite of the model ready state.
     *
     * @param isModelReady
     */
	@Override
	public void setModelReady (boolean isModelReady) {
		// Read-only is the inverse of model readiness: a ready model turns read-only mode off.
		setReadOnly(!isModelReady);
	}

	@Override
	public void postXvmReadyUpdate() {

		// The ready model ends read-only mode before the refresh below.
		this.setModelReady(true);
		
		// The refresh runs later on the UI thread and only for an editor that is a workbench part
		// visible in the active page of the active window; hidden editors are not refreshed here.
		Display.getDefault().asyncExec(() -> {
			// only update if editor is visible
			if (!(fActiveEditor instanceof WorkbenchPart))
				return;
			
			IWorkbenchWindow activeWorkbenchWindow = DVTUiUtils.getActiveWorkbenchWindow();
			if (activeWorkbenchWindow == null)
				return;
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage == null)
				return;
			if (!activePage.isPartVisible((IWorkbenchPart) fActiveEditor))
				return;
			
			// A null argument asks the editor to refresh this viewer's breadcrumb.
			fActiveEditor.updateBreadcrumb(VHBreadcrumbViewer.class, null);
		});
	}
	
}
