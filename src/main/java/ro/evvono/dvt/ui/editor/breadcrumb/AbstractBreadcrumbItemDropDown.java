package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.views.IFilterableView;
import ro.evvono.dvt.ui.views.TextFilterObject;

/**
 * Utility class that implements/defines common features for the Breadcrumb item dropdowns<br/>
 * If altered, extending classes may not work and could throw exceptions<br/>
 */
@SuppressWarnings("restriction")
public abstract class AbstractBreadcrumbItemDropDown {
	
	/**
	 * Indicates whether we're running on a Mac with Carbon back end.
	 */
	protected final static boolean IS_MAC_WORKAROUND= "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$
	
	/**
	 * ID for target ColumnViewer
	 */
	private static final String ID = "BC_DROP_DOWN_ID"; //$NON-NLS-1$
	
	/**
	 * The ID of the viewer inside the container
	 */
	private static final String TREE_ID= "BC_DROP_DOWN_TREE_ID"; //$NON-NLS-1$
	
	/**
	 * Min width for the drop down
	 */
	protected static final int DROP_DOWN_MIN_WIDTH = 250;
	
	/**
	 * Max width for the drop down
	 */
	protected static final int DROP_DOWN_MAX_WIDTH = 500;
	
	/**
	 * Min height for the drop down
	 */
	protected static final int DROP_DOWN_DEFAULT_MIN_HEIGHT = 200;
	
	/**
	 * Default max height for the drop down
	 */
	protected static final int DROP_DOWN_DEFAULT_MAX_HEIGHT = 300;
	
	/**
	 * Name of dialog settings section where dialog's bounds related
	 * data is stored.
	 */
	private static final String DIALOG_SETTINGS =
		"BreadcrumbItemDropDown"; //$NON-NLS-1$
	
	/**
	 * Dialog settings key for tracking height
	 */
	protected static final String DIALOG_HEIGHT = "height"; //$NON-NLS-1$
	
	/**
	 * Internal job name for computing the dropdown elements
	 */
	protected static final String DROPDOWN_JOB = "Computing dropdown elements for "; //$NON-NLS-1$
	
	/**
	 * The item to which our drop down is attached.
	 */
	protected AbstractBreadcrumbItem fParent;
	
	/**
	 * The parent composite.
	 */
	protected Composite fParentComposite;
	
	/**
	 * Specifies if drop down is currently open.
	 */
	private boolean fMenuIsShown;
	
	/**
	 * Specifies if drop down is enabled
	 */
	protected boolean fEnabled;
	
	/**
	 * The column viewer for the dropdown.
	 */
	protected ColumnViewer fDropDownViewer;
	
	/**
	 * The Shell in which the Breadcrumb dropdown viewer is displayed.
	 */
	protected Shell fShell;
	
	/**
	 * The search text filter box <br/>
	 * It is on top of the filtering menu 
	 */
	private Text fSearchText;
	
	/**
	 * If set to <code>true</code> the control listener on the fShell 
	 * will not store the height in the dialog settings. Used to ensure that
	 * programmatic resize requests do not alter the settings.
	 */
	protected boolean fIsResizingProgrammatically;
	
	/**
	 * The dropdown job object
	 */
	protected Job fDropdownJob;
	
	/**
	 * Theme listener, removed from the theme manager on dispose
	 */
	protected IPropertyChangeListener fThemeListener;
	
	/**
	 * Listener that stores the height of the fShell when it is resized by the user
	 */
	private ControlAdapter fControlListener;
	
	/**
	 * The open listener of the dropdown viewer
	 */
	private IOpenListener fOpenListener;
	
	/**
	 * The mouse listener on mouse up
	 */
	private MouseListener fMouseListener;
	
	/**
	 * Key listener on the dropdown viewer
	 */
	private CustomKeyAdapter fDropdownKeyListener;
	
	/**
	 * The key listener on the text field filter
	 */
	private KeyListener fTextFilterKeyListener;
	
	/**
	 * The filter text
	 */
	private Text fTextFilter;
	
	/**
	 * Constructor
	 * 
	 * @param parent the parent breadcrumb item for which we're constructing the dropdown
	 * @param parentComposite The composite to draw on. Most likely the shell or a menu.
	 */
	protected AbstractBreadcrumbItemDropDown(
			final AbstractBreadcrumbItem parent,
			final Composite parentComposite) 
	{
		this.fParent = parent;
		this.fParentComposite = parentComposite;
		this.fMenuIsShown = false;
		this.fEnabled = true;
	}
	
	/**
	 * Forces the dropdown menu to hide
	 */
	public void hideMenu() {
		this.fMenuIsShown = false;

		if (this.fShell != null && !this.fShell.isDisposed()) {
			this.fShell.setVisible(false);
		}
	}
	
	/**
	 * Returns if the dropdown is currently enabled
	 * 
	 * @return <code>true</code> if the dropdown is enabled
	 */
	public boolean isEnabled() {
		return this.fEnabled;
	}
	
	/**
	 * Returns true if the dropdown is shown
	 * 
	 * @return <code>true</code> if the menu is shown
	 */
	public boolean isMenuShown() {
		return this.fMenuIsShown;
	}
	
	/**
	 * @return the shell displayed by the dropdown or <code>null</code>
	 *         if no shell is currently shown.
	 */
	public Shell getDropDownShell() {
		if (!isMenuShown())
			return null;
		
		return this.fShell;
	}
	
	/**
	 * Returns the dropdown selection provider
	 * 
	 * @return the dropdown selection provider or <code>null</code> if none exists
	 */
	public ISelectionProvider getDropDownSelectionProvider() {
		if (!this.fMenuIsShown)
			return null;
		
		return this.fDropDownViewer;
	}
	
	/**
	 * Sets the data for the dropDownViewer
	 * 
	 */
	public void setDropDownViewerData(final Composite dropDownViewer) {
		
		dropDownViewer.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));
		
		final Object input = this.fParent.getData();
		
		if (input == null) {
			return;
		}
		
		this.fParent.getViewer().
			configureDropDownViewer(this.fDropDownViewer, input);
		
	}
	
	/**
	 * Adds the listeners to the menu (double click)
	 * 
	 * @param dropDownViewerComposite The drop down viewer (tree or table)
	 */
	public void addListenersAndFilter(
			final Composite dropDownViewerComposite) 
	{
		
		final Composite menuComposite = dropDownViewerComposite.getParent().getParent();
		
		final TextFilterObject textFilterObject = new TextFilterObject(
				(IFilterableView) this.fDropDownViewer, 
				AbstractBreadcrumbItemDropDown.ID, 
				menuComposite, 
				AbstractBreadcrumbItemDropDown.TREE_ID, 
				true);
		
		// move the filter text above the viewer
		textFilterObject.getControl().moveAbove(menuComposite.getChildren()[0]);
		fTextFilter = textFilterObject.getTextFilter();
		fTextFilter.setMessage(AbstractBreadcrumbUtils.DROP_DOWN_FILTER_STRING);
		
		this.fControlListener = new ControlAdapter() {
			@Override
			public void controlResized(final ControlEvent e) {
				// Heights set by resizeShell must not be stored, or every automatic growth would
				// overwrite the height the user chose.
				if (AbstractBreadcrumbItemDropDown.this.fIsResizingProgrammatically)
					return;
				
				// remember the height chosen by the user

				final Point size=
						AbstractBreadcrumbItemDropDown.this.fShell.getSize();

				// The height is kept in a settings section shared by all item dropdowns, so a
				// resize in one dropdown sets the maximum height for the next.
				getDialogSettings().put(
						AbstractBreadcrumbItemDropDown.DIALOG_HEIGHT, size.y);
			}
		};
		
		this.fOpenListener = event -> {
			
			final ISelection selection = event.getSelection();
			
			if (!(selection instanceof IStructuredSelection)) {
				return;
			}
			
			final Object element = ((IStructuredSelection) selection).
					getFirstElement();
			if (element == null) {
				return;
			}
			
			openElement(element);
		};
		
		this.fMouseListener = new MouseListener() {
			
			@Override
			public void mouseDoubleClick(final MouseEvent e) {}

			@Override
			public void mouseDown(final MouseEvent e) {}

			@Override
			public void mouseUp(final MouseEvent e) {
				
	            // Only the primary button opens an element; other buttons return at once.
	            if (e.button != 1) {
	                return;
	            }
	            
	            // When the platform opens on single click, the open listener already handles this
	            // click, and opening here too would fire the selection twice.
	            if ((OpenStrategy.getOpenMethod() & OpenStrategy.SINGLE_CLICK) != 0) {
                    // single click opening is handled by the open listener
                    return;
                }
	            
	            Widget item;
				
				// The viewer control is assumed to be either a Table or a Tree; any other control
				// type fails the cast.
				if (dropDownViewerComposite instanceof Table) {
					item = ((Table) dropDownViewerComposite).
							getItem(new Point(e.x, e.y));
				} else {
					item = ((Tree) dropDownViewerComposite).
							getItem(new Point(e.x, e.y));
				}
				
				if(item == null) {
					return;
				}
				
				openElement(item.getData());
			}
		};
		//install key listener
		this.fTextFilterKeyListener = new KeyListener() {
			
			@Override
			public void keyReleased(final KeyEvent e) {}
			
			@Override
			public void keyPressed(final KeyEvent e) {
				
				// Arrow keys in the filter move focus into the viewer so the user can walk the
				// filtered items without the mouse.
				if (e.keyCode == SWT.ARROW_DOWN
						|| e.keyCode == SWT.ARROW_UP) {
					
					AbstractBreadcrumbItemDropDown.this.fDropDownViewer.getControl().setFocus();
				}
			}
		};
		
		this.fDropdownKeyListener = new CustomKeyAdapter(textFilterObject);
		
		this.fShell.addControlListener(this.fControlListener);
		this.fDropDownViewer.addOpenListener(this.fOpenListener);
		dropDownViewerComposite.addMouseListener(this.fMouseListener);
		dropDownViewerComposite.addKeyListener(this.fDropdownKeyListener);
		
		this.fTextFilter.addKeyListener(this.fTextFilterKeyListener);
	}
	
	/**
	 * Custom key listener
	 * <br>• Tracks backspace and redirects it to the filter text field
	 * <br>• Ignores enter and other special keys
	 * <br>• Tracks normal key strokes
	 *
	 */
	static class CustomKeyAdapter extends KeyAdapter {
		
		private final TextFilterObject textFilterObject;

	    public CustomKeyAdapter(final TextFilterObject textFilterObject) {
	      this.textFilterObject = textFilterObject;
	    }

	    /**
	     * Keys typed while the viewer has focus are forwarded to the filter text, so typing starts
	     * filtering without first clicking the filter.
	     */
	    @Override
	    public void keyPressed(final KeyEvent event) {
	    	
	    	// ignore enter
	    	if (event.keyCode == SWT.CR 
	    			|| event.keyCode == SWT.KEYPAD_CR) {
	    		return;
	    	}
	    	
	    	// pass backspace to the text filter
	    	if (event.keyCode == SWT.BS) {
	    		
	    		if (this.textFilterObject == null) {
					return;
				}
	    		
	    		final Text filterText = this.textFilterObject.getTextFilter();
				if (filterText == null) {
					return;
				}
				final String currentText = filterText.getText();
				
				filterText.setFocus();
				
				// Removes the last character; Math.max keeps the end index at zero when the filter
				// is already empty, so no exception is thrown.
				filterText.setText(currentText.substring(0, Math.max(0, (currentText.length() - 1))));
				// Puts the caret at the end so the next forwarded key appends instead of replacing
				// selected text.
				filterText.setSelection(filterText.getCharCount(), filterText.getCharCount());
				
			} else {
				// pass alphanumeric symbol to the text filter
				if (event.character != 0 &&
					((Character.isJavaIdentifierPart(event.character) 
							&& event.keyCode != SWT.ESC
							&& event.keyCode != SWT.DEL) 
						|| event.character == '*' 
						|| event.character == '.'
						|| event.character == '?')) 
				{
					// Skips keys whose character differs from the key code, such as characters
					// produced with modifiers, so only plain key strokes are forwarded.
					if (event.character != (char) event.keyCode) {
						return;
					}
					
					if (this.textFilterObject == null) {
						return;
					}
					
					final Text filterText = this.textFilterObject.getTextFilter();
					if (filterText == null) {
						return;
					}
					
					// The character is appended before focus moves, so the filter gets the stroke
					// that triggered the move.
					filterText.setText(filterText.getText() + event.character);
					filterText.setFocus();
					
					filterText.setSelection(filterText.getCharCount(), filterText.getCharCount());
					
				}
			}
	    }

	    @Override
	    public void keyReleased(final KeyEvent e) {}

	}
	
	/**
	 * Compute the elements and display the menu
	 * 
	 * @return a composite of type TableComposite or TreeComposite
	 */
	public Composite createMenuComposite() {
		
		// Returns null, building nothing, when the dropdown is disabled, already open, detached or
		// has no data; callers must handle null.
		if (this.fEnabled == false || this.fMenuIsShown ||
				this.fParent == null ||
				this.fParent.isDisposed() ||
				this.fParent.getData() == null)
		{
			return null;
		}

		// The flag is set before the shell exists, so a second call made during construction also
		// returns null.
		this.fMenuIsShown = true;
		
		/* Resizable tool shell kept on top */
		this.fShell = new Shell(getShell(), SWT.TOOL | SWT.ON_TOP | SWT.RESIZE);
			
		final GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.fShell.setLayout(layout);
			
		final Composite composite = new Composite(this.fShell, SWT.NONE);
		
		composite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));
		
		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		composite.setLayout(gridLayout);
		
		/*
		 * Subclasses create the tree or table in the composite...
		 * Subclasses fill the composite
		 */
		
		return composite;
	}
	
	/**
	 * Returns the parent object's shell.
	 *
	 * @return a <code>Shell</code> object
	 */
	protected abstract Shell getShell();
	
	/**
	 * Get the instance name from the Item
	 * 
	 * @param item
	 * @return the trimmed text before the ':' delimiter, or the whole trimmed text if there is no delimiter
	 */
	public String getInstanceName(final Item item) {
		
		// object text minus spaces
		final String trimmedName = item.getText().trim();
		
		// identify the delimiter
		final int indexOfDelimiter = trimmedName.indexOf(":"); //$NON-NLS-1$

		// An index of zero or less means there is no delimiter, or the text begins with one;
		// either way the whole trimmed text is returned.
		if (indexOfDelimiter <= 0) {
			
			return trimmedName;
		}
		
		// End index is delimiter minus one, so the character just before ':' is dropped as well;
		// for "inst : type" this gives "inst".
		return trimmedName.substring(0, indexOfDelimiter-1);
		
	}
	
	/**
	 * Open the element in the dropdown
	 * 
	 * @param object the element to open
	 */
	public void openElement(final Object object) {
		
		if (object == null) {
			return;
		}
		
		// The selection is reported to the viewer before the dropdown decides whether to close.
		this.fParent.getViewer().fireMenuSelection(object);

		final Composite dropDownViewerComposite = getDropDownViewerComposite();
		
		// dropdown viewer focus status
		final boolean treeHasFocus = (this.fShell != null
				&& !this.fShell.isDisposed() && dropDownViewerComposite
				.isFocusControl());
		
		// search text focus status
		final boolean searchHasFocus = (this.fShell != null
				&& !this.fShell.isDisposed() && this.fSearchText != null
				&& this.fSearchText.isFocusControl());
		
		// any focus
		final boolean hasFocus = treeHasFocus || searchHasFocus;
		
		// The shell closes only when neither the viewer nor the search text has focus, so a
		// keyboard open inside the dropdown leaves it open.
		if (this.fShell != null 
				&& !this.fShell.isDisposed()) {
			
			if (!hasFocus) {
				// keep the dropdown open while it has the focus
				this.fShell.close();
			}
		}
	}

	/**
	 * Install auto-closing of the shell when it loses focus.
	 *
	 * @param shell The shell to close.
	 */
	public void installCloser(final Shell shell) {
		
		// Display-wide filter: it sees focus changes in every shell, so it closes the dropdown
		// when focus goes anywhere outside it.
		final Listener listener = event -> {
			
			final Widget focusWidget = event.widget;
			
			// accept focus if it's control is the breadcrumb shell or the dropdown viewer or the filter 
			final boolean isFocusBreadcrumbTreeFocusWidget = 
					focusWidget == shell || 
					// e.g. Text filter, whose parent is the breadcrumb shell
					(focusWidget instanceof Text && ((Text) focusWidget).getShell() == shell) || 
					(focusWidget instanceof Tree && ((Tree) focusWidget).getShell() == shell) || 
					(focusWidget instanceof Table && ((Table) focusWidget).getShell() == shell);
			
			// widgets in shells whose parent is the dropdown shell
			final boolean isFocusWidgetParentShell = 
					focusWidget instanceof Control && ((Control) focusWidget).getShell().getParent() == shell;
			
			switch (event.type) {
			
				case SWT.FocusIn :
					
					// focus moved outside of the dropdown
					if (!isFocusBreadcrumbTreeFocusWidget 
							&& !isFocusWidgetParentShell) {
						shell.close();
					}
					break;
					
				case SWT.FocusOut :
					// A focus-out with no active shell means the whole application lost
					// activation, so the dropdown closes.
					if (event.display.getActiveShell() == null) {
						shell.close();
					}
					break;
				default :
					// Only FocusIn and FocusOut filters are registered, so any other event type is
					// a programming error.
					Assert.isTrue(false);
			}
		};
		final Display display = shell.getDisplay();
		
		display.addFilter(SWT.FocusIn, listener);
		display.addFilter(SWT.FocusOut, listener);
		
		final ControlListener controlListener = new ControlListener() {
			@Override
			public void controlMoved(final ControlEvent e) {
				shell.close();
			}
			@Override
			public void controlResized(final ControlEvent e) {
				shell.close();
			}
		};
		// Moving or resizing the owner shell closes the dropdown, since its position was computed
		// against the old bounds.
		getShell().addControlListener(controlListener);
	
		final ShellListener shellListener = new ShellListener() {
			
			@Override
			public void shellActivated(final ShellEvent e) {}
			
			@Override
			public void shellClosed(final ShellEvent e) {
				// Guards against running twice when the shell is closed more than once.
				if (!AbstractBreadcrumbItemDropDown.this.fMenuIsShown) {
					return;
				}
				AbstractBreadcrumbItemDropDown.this.fMenuIsShown = false;
	
				// The viewer is cleared on close, so getDropDownSelectionProvider and other viewer
				// users see null after that.
				AbstractBreadcrumbItemDropDown.this.fDropDownViewer = null;
				
			}
			
			@Override
			public void shellDeactivated(final ShellEvent e) {}
			
			@Override
			public void shellDeiconified(final ShellEvent e) {}
			
			@Override
			public void shellIconified(final ShellEvent e) {}
			
		};
			
		shell.addShellListener(shellListener);

		// Display filters outlive the shell unless removed here; the owner listeners are removed
		// only while the owner is still alive.
		shell.addDisposeListener((disposeEvent) -> {
			display.removeFilter(SWT.FocusIn, listener);
			display.removeFilter(SWT.FocusOut, listener);
			if(!isDisposed()) {
				getShell().removeControlListener(controlListener);
				shell.removeShellListener(shellListener);
			}
		});
	}
	
	/**
	 * @return <code>true</code> if this instance was disposed, i.e. 
	 * if its parent shell was disposed. Otherwise <code>false</code>
	 */
	protected abstract boolean isDisposed();
	
	/**
	 * Returns the dialog settings object used to share state between several item drop downs.
	 *
	 * @return the dialog settings to be used
	 */
	private IDialogSettings getDialogSettings() {
		final IDialogSettings javaSettings= DVTPlugin.getDefault().getDialogSettings();
		IDialogSettings settings= javaSettings.getSection(AbstractBreadcrumbItemDropDown.DIALOG_SETTINGS);
		if (settings == null)
			settings= javaSettings.addNewSection(AbstractBreadcrumbItemDropDown.DIALOG_SETTINGS);
		return settings;
	}
	
	/**
	 * @return the max height of the dialog
	 */
	protected int getMaxHeight() {
		try {
			// A missing or non-numeric stored height throws NumberFormatException, which falls
			// back to the default maximum of 300.
			return getDialogSettings().getInt(AbstractBreadcrumbItemDropDown.DIALOG_HEIGHT);
		} catch (final NumberFormatException e) {
			return AbstractBreadcrumbItemDropDown.DROP_DOWN_DEFAULT_MAX_HEIGHT;
		}
	}
	
	/**
	 * @param display
	 * @param point
	 * @return the monitor closest to <code>point</code>
	 */
	protected static Monitor getClosestMonitor(final Display display, final Point point) {
		int closest= Integer.MAX_VALUE;
		
		final Monitor[] monitors= display.getMonitors();
		// Assumes the display reports at least one monitor; an empty array would throw here.
		Monitor result= monitors[0];
		
		for (int i= 0; i < monitors.length; i++) {
			final Monitor current= monitors[i];
			
			final Rectangle clientArea= current.getClientArea();
			
			// A monitor whose client area holds the point wins at once; otherwise the one whose
			// center is nearest, by squared distance, is chosen.
			if (clientArea.contains(point))
				return current;
			
			final int distance= Geometry.distanceSquared(Geometry.centerPoint(clientArea), point);
			if (distance < closest) {
				closest= distance;
				result= current;
			}
		}
		return result;
	}
	
	/**
	 * Resizes the shell when new elements were computed.
	 * <p>
	 * The size of the shell only increases: in the x direction up to a maximum width,
	 * and in the y direction up to the max height. 
	 * </p>
	 * @param shell The shell.
	 */
	protected void resizeShell(final Shell shell) {

		final Point size= shell.getSize();

		final int currentWidth= size.x;
		final int currentHeight= size.y;

		// is size at max ?
		final int maxHeight= getMaxHeight();
		// Nothing to do once both dimensions have reached their caps.
		if (currentHeight >= maxHeight && currentWidth >= DROP_DOWN_MAX_WIDTH) {
			return;
		}

		final Point preferedSize= shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

		// compute new width
		final int newWidth;
		if (currentWidth >= DROP_DOWN_MAX_WIDTH) {
			newWidth= currentWidth;
		} else {
			// Width never shrinks and is capped at 500: with a current width of 250 and a
			// preferred width of 620, the new width is 500.
			newWidth= Math.min(Math.max(preferedSize.x, currentWidth), DROP_DOWN_MAX_WIDTH);
		}

		// compute new height
		final int newHeight;
		if (currentHeight >= maxHeight) {
			newHeight= currentHeight;
		} else {
			// Height grows the same way up to the stored or default maximum; a user-made height
			// above that maximum is kept.
			newHeight= Math.min(Math.max(preferedSize.y, currentHeight), maxHeight);
		}
		
		// set shell bounds if changed
		if ((newHeight != currentHeight) || (newWidth != currentWidth)) {
			// Redraw is suspended so resizing and, in right-to-left mode, relocating show as a
			// single change.
			shell.setRedraw(false);
			
			try {
				this.fIsResizingProgrammatically= true;
				shell.setSize(newWidth, newHeight);
				
				if (!isLTR()) {
					final Point location= shell.getLocation();
					// In right-to-left mode the shell is shifted left by the added width so its
					// right edge stays fixed; growing by 100 moves x down by 100.
					shell.setLocation(location.x - (newWidth - currentWidth), location.y);
				}
			} finally {
				// Reset in finally so a failure while resizing cannot leave the height listener
				// silenced for good.
				this.fIsResizingProgrammatically= false;
				shell.setRedraw(true);
			}
		}
	}
	
	/**
	 * Return whether the parent composite is LTR
	 * 
	 * @return True if LTR
	 */
	protected boolean isLTR() {
		
		if ((this.fParentComposite.getStyle() & SWT.RIGHT_TO_LEFT) == 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds up/down scroll functionality to a Table SWT element
	 * 
	 * @param table The table to add scrolling listener up/dow
	 */
	public void addTableListeners(final Table table) {
		
		table.addMouseMoveListener(new MouseMoveListener() {

			TableItem fLastItem;
			
			@Override
			public void mouseMove(final MouseEvent e) {
				
	            if (table.equals(e.getSource())) {
	                final Object o= table.getItem(new Point(e.x, e.y));
	                
	                // The cursor is reset whenever the hovered item changes, including moving off
	                // all items.
	                if (o != null && !o.equals(this.fLastItem) || this.fLastItem != null && o == null) {
	                    table.setCursor(null);
	                }
	                
	                if (o instanceof TableItem) {
	                    final Rectangle clientArea= table.getClientArea();  
	                    
	                    // Hovering a new row selects it; staying on the same row within a quarter
	                    // of a row height of the top or bottom edge steps the selection, which
	                    // scrolls the table.
	                    if (!o.equals(this.fLastItem)) {
	                        this.fLastItem= (TableItem)o;
	                        table.setSelection(new TableItem[] {this.fLastItem});
	                    } else if (e.y - clientArea.y < table.getItemHeight() / 4) {
	                        // Scroll up
	                        final int index= table.indexOf((TableItem) o);
	                        
	                        // Already at the first row, so there is nothing above to select.
	                        if (index < 1) {
	                            return;
	                        }
	                        
	                        this.fLastItem= table.getItem(index - 1);
	                        table.setSelection(new TableItem[] {this.fLastItem});
	                    } else if (clientArea.y + clientArea.height - e.y < table.getItemHeight() / 4) {
	                        // Scroll down
	                        final int index= table.indexOf((TableItem) o);
	                        
	                        // Already at the last row, so there is nothing below to select.
	                        if (index >= table.getItemCount() - 1) {
	                            return;
	                        }
	                        
	                        this.fLastItem= table.getItem(index + 1);
	                        table.setSelection(new TableItem[] {this.fLastItem});
	                    }
	                } else if (o == null) {
	                    this.fLastItem= null;
	                }
	            }
			}
		});
		
	}
	
	/**
	 * Sets the focus to the Breadcrumb drop down.
	 */
	public void setFocus() {
		if (this.fShell != null 
				&& !this.fShell.isDisposed()) {
			this.fShell.setFocus();
		}
	}
	
	/**
	 * Computes the dropdown elements in a job, then shows the breadcrumb dropdown.
	 */
	public void showMenu() {
		
		if (this.fParent == null)
			return;
		
		// The data is read now, on the UI thread, so the job computes elements for the item as it
		// was when the menu was requested.
		final Object data = this.fParent.getData();

		if (this.fDropdownJob != null) {
			// Interrupt any old dropdown elements computation
			this.fDropdownJob.cancel();
		}
			
		this.fDropdownJob = new Job(AbstractBreadcrumbItemDropDown.DROPDOWN_JOB + this.fParent.getText()) {
			
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				
				// compute the dropdown elements
				AbstractBreadcrumbItemDropDown.this.fParent.getViewer()
					.computeDropdownElements(data);
				
				// Widgets may only be touched on the UI thread, so showing the menu is posted to
				// the display after computing in the background.
				Display.getDefault().asyncExec(() -> {
					
					AbstractBreadcrumbItemDropDown.this.internalShowMenu();
					
					// set the focus for arrow scrolling
					AbstractBreadcrumbItemDropDown.this.setFocus();
					AbstractBreadcrumbItemDropDown.this.clearObjection();
					
				});

				return Status.OK_STATUS;

			}
		};
		// A system job does not appear in the progress views.
		this.fDropdownJob.setSystem(true);
		this.fDropdownJob.schedule();
	}
	
	/**
	 * Remove the listeners from the opened elements
	 */
	private void removeListeners() {
		
		if (this.fThemeListener != null) {
			
			PlatformUI.getWorkbench().getThemeManager().
				removePropertyChangeListener(this.fThemeListener);
		}
		
		this.fThemeListener = null;
		
		if (this.fShell != null 
				&& !this.fShell.isDisposed()) {
			
			this.fShell.removeControlListener(this.fControlListener);
		}
		
		if (this.fDropDownViewer != null) {
			
			this.fDropDownViewer.removeOpenListener(this.fOpenListener);
		}
		
		if (this.fTextFilter != null && !this.fTextFilter.isDisposed()) {
			this.fTextFilter.removeKeyListener(this.fTextFilterKeyListener);
		}
		
		this.fControlListener = null;
		this.fOpenListener = null;
		this.fTextFilterKeyListener = null;
		
		final Composite dropDownViewerComposite = this.getDropDownViewerComposite();
		
		if (dropDownViewerComposite != null 
				&& !dropDownViewerComposite.isDisposed()) {
			
			// Listeners are removed only while the composite is alive; in both branches the
			// references are dropped.
			dropDownViewerComposite.removeMouseListener(this.fMouseListener);
			dropDownViewerComposite.removeKeyListener(this.fDropdownKeyListener);
			this.fMouseListener = null;
			this.fDropdownKeyListener = null;
		}
		else {
			this.fMouseListener = null;
			this.fDropdownKeyListener = null;
		}
	}
	
	/**
	 * Dispose of the drop down composites
	 */
	public void dispose() {
		
		// stop the job before disposing
		if (this.fDropdownJob != null) {
			// The job is canceled first so a pending show is less likely to run against disposed
			// widgets.
			this.fDropdownJob.cancel();
		}
			
		this.removeListeners();
		
		if (this.fParentComposite != null) {
			// Disposes the parent composite handed to the constructor, together with its children.
			this.fParentComposite.dispose();
		}
		
		if (this.fSearchText != null) {
			this.fSearchText.dispose();
		}
		
		if (this.fTextFilter != null) {
			this.fTextFilter.dispose();
		}
		
		this.fDropdownJob = null;
		this.fParentComposite = null;
		this.fParent = null;
		this.fShell = null;
		this.fSearchText = null;
		this.fDropDownViewer = null;
		this.fTextFilter = null;
	}
	
	/**
	 * <p>
	 * Internally displays the menu and its elements
	 * </p><p>
	 * Should be implemented in subclasses
	 * </p>
	 */
	protected abstract void internalShowMenu();
	
	/**
	 * Updates the menu filtering based on the text filter
	 * 
	 * @param filterText The text to use as filter
	 */
	public abstract void updateDropDownViewer(final String filterText);
	
	/**
	 * @return the Composite that sits inside the drop down
	 */
	public abstract Composite getDropDownViewerComposite();
	
	/**
	 * Sets the bounds on shell
	 */
	public abstract void setShellBounds(final Shell parentShell);
	
	/**
	 * @return the width that this dropdown should have
	 */
	public abstract int getWidth();
	
	/**
	 * Sets up the enable flag and enables/disables the arrow button
	 * 
	 * @param enabled if the dropdown is enabled
	 */
	public abstract void setEnabled(final boolean enabled);
	
	/*
	 * =============================
	 * ONLY FOR TESTING, DO NOT USE
	 * =============================
	 */
	
	/**
	 * <p>
	 * <b>ONLY FOR TESTING</b>
	 * </p>
	 * 
	 * @return the elements that are scanned for the dropdown
	 */
	public List<?> testGetElements() {
		
		// Runs the element computation synchronously on the calling thread, unlike showMenu.
		this.fParent.getViewer().
			computeDropdownElements(this.fParent.getData());
		
		return this.fParent.getDropDownElements();
	}
	
	/**
	 * Clear objection on dropdown menu from a workaround
	 *
	 */
	protected abstract void clearObjection();
	
}
