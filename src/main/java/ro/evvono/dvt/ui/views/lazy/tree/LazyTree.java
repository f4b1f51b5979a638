/*
 * Builds the lazy tree widget and turns user input into ordered command queues for a
 * LazyTreeProvider. install creates the nested composites (slider and horizontally scrolled area
 * in a two-column grid, a stack holding an optional top table and the SWT tree), registers mouse,
 * key, expand, collapse and resize listeners, creates the tree iterator and provider, and fills
 * the first window with a direct resetHard. Each listener calls doAction, which maps a
 * LazyTreeAction to a FIFO queue of reset, size, recompute, selection and redraw commands and
 * passes it to the provider. The iterator holds the shared state (window, selection, expand
 * state); whenever it is recreated, addAllListeners must run again and a provider bound to the new
 * iterator must be built. ScrollSpeed maps a slider thumb offset to a scroll delay and step.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeDecorateCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeDecorateCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeExpandCollapseActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeGoToStartEndOfTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeOperation;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeQuickSearchGoToElementActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRecomputeCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRedrawCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRedrawCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeResetForTopActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeResetHardCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeResetModelCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeResetSoftCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRevealInViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSearchActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetCustomExpandStateCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetMultipleSelectionActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetMultipleSelectionCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetSelectionActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetSelectionCmd;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetSelectionCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSetStateCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSlideActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSlideCmdArgs;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderModel;

/**
 * This is the actual widget that contains the lazy tree. It also contains the
 * slider that is used to slide the window that is displayed in the lazy tree.
 *
 * A lazy tree is a compilation of a SWT tree containing just a window of nodes
 * from the whole tree, and the functionality to compute which are the nodes to
 * display in this window each time a certain action is performed.
 *
 */
public class LazyTree {

	/**
	 * Top control of the stack layout; holds the optional top table above treeComposite, with no
	 * vertical spacing between them.
	 */
	private Composite tableAndTreeComposite;
	/**
	 * Receives every command queue built by doAction; a new one is built in install, in the lazy
	 * creation at the start of doAction and in UPDATE_VIEW when selection or top is reset.
	 */
	private LazyTreeProvider treeProvider;

	/**
	 * Holds the displayed window of paths, the selection and the expand state; null before install
	 * and after CLEAN, CLEAN_SOFT or CLEAR_CACHE until the next doAction recreates it.
	 */
	private AbstractTreeIterator treeIterator;

	/**
	 * Shows only the current window of nodes; the listeners below cast each item's data to
	 * TreePath, so items are expected to carry TreePath data.
	 */
	private Tree tree;

	/**
	 * Supplies the iterator type, the optional table and multi-selection behaviour, view-specific
	 * iterator listeners, the toolbar and the cancel action.
	 */
	private IDVTLazyView lazyView;
	/**
	 * Handed to each LazyTreeProvider when it is constructed and to the decorate and redraw
	 * commands run directly from listeners.
	 */
	private ILabelProvider labelProvider;

	/**
	 * Indication of expanding depth
	 */
	public int fExpandLevel;

	/**
	 * Text field to filter input by
	 */
	private TextFilterObject searchText;

	/**
	 * Created in install on the side chosen by sliderPosition; iterator START_OF_TREE, END_OF_TREE
	 * and ENABLE_SLIDER_ARROWS events toggle its arrow buttons.
	 */
	private VerticalLazyViewSlider verticalSlider;

	/**
	 * Only scrolls horizontally; vertical movement is done by sliding the iterator window instead
	 * of scrolling the widget.
	 */
	private ScrolledComposite scrolledComposite;

	/**
	 * Inside tableAndTreeComposite.
	 */
	private Composite treeComposite;

	/**
	 * Inside scrolledComposite.
	 */
	private Composite stackComposite;

	/**
	 * Two-column grid holding the slider and the scrolled composite; the column order follows the
	 * order in which install creates them.
	 */
	private Composite controlParent;

	/**
	 * Optional table shown above the tree, created by {@link IDVTLazyTable}
	 * views.
	 */
	private Table topTable;

	/**
	 * LEFT makes install create the slider before the scrolled composite, RIGHT after it, which
	 * decides the slider's grid column.
	 */
	private LazyViewSliderPosition sliderPosition;
	/**
	 * Kept in a field so getSetSelectionUsingKeysListener can hand the same listener out.
	 */
	private KeyListener setSelectionUsingKeysListener;

	/**
	 * Constructor.
	 *
	 * @param lazyView
	 *            The lazy view that owns this tree.
	 * @param sliderPosition
	 *            The side on which the vertical slider is placed.
	 */
	public LazyTree(IDVTLazyView lazyView, LazyViewSliderPosition sliderPosition) {
		super();
		// Only stores the arguments; no widget, iterator or provider exists until install runs.
		this.lazyView = lazyView;
		this.sliderPosition = sliderPosition;
	}

	/**
	 * Same as the two-argument constructor with the slider placed on the right.
	 */
	public LazyTree(IDVTLazyView lazyView) {
		super();
		this.lazyView = lazyView;
		this.sliderPosition = LazyViewSliderPosition.RIGHT;
	}

	/**
	 * Set the label provider that will be used to obtain the label of the tree
	 * items.
	 *
	 * @param labelProvider
	 *            The label provider to be set.
	 */
	public void setLabelProvider(ILabelProvider labelProvider, boolean hasDecorators) {
		// Only the field is replaced; a provider created earlier was given the value held at its
		// construction.
		this.labelProvider = labelProvider;

		// The decoration listener is added only when decorators are requested and a provider is
		// given; every such call adds one more listener and none is removed here.
		if (hasDecorators && this.labelProvider != null) {
			ILabelProviderListener listener = new ILabelProviderListener() {

				@Override
				public void labelProviderChanged(LabelProviderChangedEvent event) {
					// An event that carries no elements is ignored, so nothing is refreshed here
					// for it.
					Object[] elements = event.getElements();
					if (elements == null || elements.length == 0) {
						return;
					}

					// If the elements are present then just redraw the items
					// without asking for a
					// complete reset of the tree provider
					LazyTreeDecorateCmd decorate = (LazyTreeDecorateCmd) LazyTreeOperation.DECORATE.makeCommand(new LazyTreeDecorateCmdArgs(null));
					// The decorate command is run at once instead of being queued through the
					// provider, using the current iterator and tree; the NullProgressMonitor means
					// no progress reporting or cancellation.
					decorate.decorate(elements, treeIterator, tree, labelProvider, new NullProgressMonitor(), null);
				}
			};
			labelProvider.addListener(listener);
		}
	}

	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	/**
	 * Returns null before install and after the iterator was dropped by a clean action.
	 */
	public TreePath getSelection() {
		if (treeIterator == null) {
			return null;
		}

		return treeIterator.getSelection();
	}

	/**
	 * Returns null both when there is no iterator and when the iterator does not support multiple
	 * selection.
	 */
	public List<TreePath> getSelections() {
		if ((treeIterator == null) || !(treeIterator instanceof MultipleSelectionTreeIterator)) {
			return null;
		}

		return ((MultipleSelectionTreeIterator) treeIterator).getSelections();
	}

	/**
	 * Returns SWT items from the visible window only, not tree paths; tree is null before install.
	 */
	public TreeItem[] getTreeItemSelection() {
		return tree.getSelection();
	}

	/**
	 * Creates the controls of the lazy tree and initializes the tree provider.
	 *
	 * @param parent
	 *            - the parent composite.
	 */
	public void install(Composite parent) {

		// setup main contant control
		Composite controlParent = new Composite(parent, SWT.NO_SCROLL);
		// The field is set first so getControlParent works; the local variable shadows the field
		// for the rest of install.
		setControlParent(controlParent);
		GridLayout parentLayout = new GridLayout();
		// Zero margins and spacing keep the slider flush against the tree; the two columns hold
		// slider and scrolled composite.
		parentLayout.marginHeight = 0;
		parentLayout.marginWidth = 0;
		parentLayout.marginBottom = 0;
		parentLayout.marginLeft = 0;
		parentLayout.marginRight = 0;
		parentLayout.marginTop = 0;
		parentLayout.horizontalSpacing = 0;
		parentLayout.numColumns = 2;
		controlParent.setLayout(parentLayout);
		GridData parentGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		controlParent.setLayoutData(parentGridData);

		if (sliderPosition == LazyViewSliderPosition.LEFT) {
			// Created before the scrolled composite so it takes the first grid column; its
			// separator faces the tree on its right.
			verticalSlider = new VerticalLazyViewSlider(controlParent, this, LazyTreeSliderSeparatorSide.RIGHT);

			// The slider does not grab extra space, leaving the remaining width to the scrolled
			// composite.
			GridData gridLayoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
			verticalSlider.getSliderComposite().setLayoutData(gridLayoutData);
		}

		// set up scrolled composite to hold the tree
		scrolledComposite = new ScrolledComposite(controlParent, SWT.H_SCROLL | SWT.NO_SCROLL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		scrolledComposite.setLayout(layout);
		GridData gdScrolledData = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrolledComposite.setLayoutData(gdScrolledData);

		// The StackLayout shows one child at a time; topControl is set further down once the child
		// exists.
		stackComposite = new Composite(scrolledComposite, SWT.NO_SCROLL);
		StackLayout stackCompositeLayout = new StackLayout();
		stackCompositeLayout.marginHeight = 0;
		stackCompositeLayout.marginWidth = 0;
		stackCompositeLayout.marginHeight = 0;
		stackCompositeLayout.marginWidth = 0;
		stackComposite.setLayout(stackCompositeLayout);

		// create the composite holding the optional top table and the tree
		tableAndTreeComposite = new Composite(stackComposite, SWT.NO_SCROLL);
		GridLayout tblLayout = new GridLayout();
		tblLayout.marginHeight = 0;
		tblLayout.marginWidth = 0;
		tblLayout.marginBottom = 0;
		tblLayout.marginLeft = 0;
		tblLayout.marginRight = 0;
		tblLayout.marginTop = 0;
		// No vertical spacing so the optional table sits directly on top of the tree.
		tblLayout.verticalSpacing = 0;
		tableAndTreeComposite.setLayout(tblLayout);

		// Reset so views that do not create a table get null from getTopTable; the table is
		// created before treeComposite so the grid places it above.
		topTable = null;
		if (lazyView instanceof IDVTLazyTable) {
			topTable = ((IDVTLazyTable) lazyView).createTable(tableAndTreeComposite);
		}

		treeComposite = new Composite(tableAndTreeComposite, SWT.NO_SCROLL);
		GridLayout tcLayout = new GridLayout();
		tcLayout.marginHeight = 0;
		tcLayout.marginWidth = 0;
		tcLayout.marginBottom = 0;
		tcLayout.marginLeft = 0;
		tcLayout.marginRight = 0;
		tcLayout.marginTop = 0;
		treeComposite.setLayout(tcLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeComposite.setLayoutData(gridData);

		// Without a topControl the StackLayout would show none of its children.
		stackCompositeLayout.topControl = tableAndTreeComposite;

		// set up the tree
		if (lazyView instanceof IDVTMultipleSelectionLazyView) {
			// MULTI only for views declared as multiple-selection views; others get SWT's default
			// single selection.
			tree = new Tree(treeComposite, SWT.NO_SCROLL | SWT.MULTI);
		} else {
			tree = new Tree(treeComposite, SWT.NO_SCROLL);
		}
		GridLayout tLayout = new GridLayout();
		tLayout.marginHeight = 0;
		tLayout.marginWidth = 0;
		tLayout.marginBottom = 0;
		tLayout.marginLeft = 0;
		tLayout.marginRight = 0;
		tLayout.marginTop = 0;
		tree.setLayout(tLayout);
		GridData treeGrd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tree.setLayoutData(treeGrd);

		// Runs after both the table and the tree exist, since columns are created and synchronized
		// for both.
		if (lazyView instanceof IDVTLazyTable) {
			((IDVTLazyTable) lazyView).createAndSyncTreeColumns(topTable, tree, scrolledComposite);
		}

		// Both expand flags make the stack composite fill the scrolled viewport.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setFont(parent.getFont());

		scrolledComposite.setContent(stackComposite);

		if (sliderPosition == LazyViewSliderPosition.RIGHT) {
			// Created after the scrolled composite so it lands in the second grid column; its
			// separator faces the tree on its left.
			verticalSlider = new VerticalLazyViewSlider(controlParent, this, LazyTreeSliderSeparatorSide.LEFT);

			GridData gridLayoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
			verticalSlider.getSliderComposite().setLayoutData(gridLayoutData);
		}

		// Wheel events are consumed here instead of scrolling the widget.
		tree.addListener(SWT.MouseWheel, new Listener() {

			@Override
			public void handleEvent(Event mouseEvent) {
				// Setting doit to false stops the native scroll; SWT reports a positive count for
				// upward movement, so a count of 3 becomes a slide of -3, toward the start as with
				// ARROW_UP.
				mouseEvent.doit = false;
				doAction(LazyTreeAction.MOUSE_WHEEL, new LazyTreeSlideActionArguments(-mouseEvent.count, null));
			}
		});

		// add listeners to arrow up/down to handle the selection movement
		setSelectionUsingKeysListener = new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Only the first selected item is considered, even in a multi-selection tree.
				TreePath selectionFromTree = getSelectionFromTree();

				switch (e.keyCode) {
					case SWT.ARROW_UP:
						// When nothing is selected, nothing is visible or the selection is the
						// first visible row, the native move is cancelled and the window slides up
						// by one; otherwise the selection moves to the previous row through
						// doAction so the iterator records it.
						TreePath firstVisible = getFirstVisibleElementInTree(tree);
						if ((firstVisible == null) || (selectionFromTree == null) || selectionFromTree.equals(firstVisible)) {
							e.doit = false;
							doAction(LazyTreeAction.ARROW_UP, new LazyTreeActionArguments(Objection.LAZY_TREE_SLIDER_DRAG));
						} else {
							if (treeIterator instanceof MultipleSelectionTreeIterator) {
								// A multi-selection iterator gets a one-element list, so the arrow
								// key replaces any wider selection.
								List<TreePath> selections = new ArrayList<TreePath>();
								selections.add(DVTLazyViewUtils.getPrevSelectionFromTree(getTree()));
								doAction(LazyTreeAction.SET_MULTIPLE_SELECTION, new LazyTreeSetMultipleSelectionActionArguments(selections, null));
							} else {
								doAction(LazyTreeAction.SET_SELECTION, new LazyTreeSetSelectionActionArguments((DVTLazyViewUtils.getPrevSelectionFromTree(getTree())), null));
							}
						}
						break;
					case SWT.ARROW_DOWN:
						// The bottom edge is checked against the iterator's last window path, not
						// a scan of visible rows; a missing iterator counts as being at the edge.
						TreePath lastTreeItem = treeIterator != null ? treeIterator.getLast() : null;
						if ((lastTreeItem == null) || (selectionFromTree == null) || selectionFromTree.equals(lastTreeItem)) {
							e.doit = false;
							doAction(LazyTreeAction.ARROW_DOWN, new LazyTreeActionArguments(Objection.LAZY_TREE_SLIDER_DRAG));
						} else {
							if (treeIterator instanceof MultipleSelectionTreeIterator) {
								List<TreePath> selections = new ArrayList<TreePath>();
								selections.add(DVTLazyViewUtils.getNextSelectionFromTree(getTree()));
								doAction(LazyTreeAction.SET_MULTIPLE_SELECTION, new LazyTreeSetMultipleSelectionActionArguments(selections, null));
							} else {
								doAction(LazyTreeAction.SET_SELECTION, new LazyTreeSetSelectionActionArguments((DVTLazyViewUtils.getNextSelectionFromTree(getTree())), null));
							}
						}
						break;
					// Page keys always cancel the native action; the window moves by its size
					// minus one.
					case SWT.PAGE_UP:
						e.doit = false;
						doAction(LazyTreeAction.PAGE_UP, new LazyTreeActionArguments(Objection.LAZY_TREE_SLIDER_DRAG));
						break;
					case SWT.PAGE_DOWN:
						e.doit = false;
						doAction(LazyTreeAction.PAGE_DOWN, new LazyTreeActionArguments(Objection.LAZY_TREE_SLIDER_DRAG));
						break;
					case SWT.HOME:
						// Plain Home also selects the first item; only an exact Ctrl modifier (no
						// Shift or Alt) moves without selecting. doit stays true for Home and End.
						boolean setSelectionForFirstItem = true;
						if ((e.stateMask & SWT.MODIFIER_MASK) == SWT.CTRL) {
							setSelectionForFirstItem = false;
						}
						doAction(LazyTreeAction.GO_TO_START_OF_TREE, new LazyTreeGoToStartEndOfTreeActionArguments(setSelectionForFirstItem, Objection.LAZY_TREE_SLIDER_DRAG));
						break;
					case SWT.END:
						boolean setSelectionForLastItem = true;
						if ((e.stateMask & SWT.MODIFIER_MASK) == SWT.CTRL) {
							setSelectionForLastItem = false;
						}
						doAction(LazyTreeAction.GO_TO_END_OF_TREE, new LazyTreeGoToStartEndOfTreeActionArguments(setSelectionForLastItem, Objection.LAZY_TREE_SLIDER_DRAG));
						break;
				}
			}

			// Depth-first scan for the first top-level row that is not an invisible parent; for
			// invisible parents their children are searched instead.
			private TreePath getFirstVisibleElementInTree(Tree tree) {
				if ((tree == null) || tree.isDisposed()) {
					return null;
				}

				TreeItem[] items = tree.getItems();
				if (items == null) {
					return null;
				}

				for (TreeItem item : items) {
					// Rows without TreePath data are skipped and, unlike invisible parents, not
					// searched into.
					if ((item == null) || item.isDisposed() || !(item.getData() instanceof TreePath)) {
						continue;
					}

					if (!isInvisibleParent(item)) {
						return (TreePath) item.getData();
					} else {
						TreePath element = getFirstVisibleTreePathInTreeInternal(item);
						if (element != null) {
							return element;
						}
					}
				}

				return null;
			}

			// Same rule as the top-level scan, applied below one item; returns null when no
			// descendant qualifies.
			private TreePath getFirstVisibleTreePathInTreeInternal(TreeItem rootItem) {
				if ((rootItem == null) || rootItem.isDisposed()) {
					return null;
				}

				TreeItem[] items = rootItem.getItems();
				if (items == null) {
					return null;
				}

				for (TreeItem item : items) {
					if ((item == null) || item.isDisposed() || !(item.getData() instanceof TreePath)) {
						continue;
					}

					if (!isInvisibleParent(item)) {
						return (TreePath) item.getData();
					} else {
						TreePath visibleTreePathCandidate = getFirstVisibleTreePathInTreeInternal(item);
						if (visibleTreePathCandidate != null) {
							return visibleTreePathCandidate;
						}
					}
				}

				return null;
			}

			// A row counts as invisible when disposed, lacking TreePath data, with empty text, or
			// with text starting with "--- ".
			private boolean isInvisibleParent(TreeItem item) {
				if ((item == null) || item.isDisposed() || !(item.getData() instanceof TreePath)) {
					return true;
				}

				String itemText = item.getText();
				if ((itemText == null) || itemText.isEmpty()) {
					return true;
				} else {
					return itemText.startsWith("--- ");
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		};
		// Attached to the tree only; the listener is also exposed through its getter.
		tree.addKeyListener(setSelectionUsingKeysListener);

		tree.addListener(SWT.Collapse, new Listener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void handleEvent(Event event) {
				// The item's data is cast without a check; collapsing becomes a soft reset, a
				// state change for that path and a redraw.
				TreePath treePath = (TreePath) ((TreeItem) (event.item)).getData();
				doAction(LazyTreeAction.COLLAPSE, new LazyTreeExpandCollapseActionArguments(treePath, Objection.LAZY_TREE_COLLAPSE));
			}
		});

		tree.addListener(SWT.Expand, new Listener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void handleEvent(Event event) {
				// Expanding follows the same sequence as collapsing with the EXPANDED state.
				TreePath treePath = (TreePath) ((TreeItem) (event.item)).getData();
				doAction(LazyTreeAction.EXPAND, new LazyTreeExpandCollapseActionArguments(treePath, Objection.LAZY_TREE_EXPAND));
			}
		});

		treeComposite.addControlListener(new ControlListener() {

			@Override
			public void controlResized(ControlEvent e) {
				// A size change alters how many rows fit, so the window size is recomputed and
				// redrawn.
				doAction(LazyTreeAction.RESIZE, null);
			}

			@Override
			public void controlMoved(ControlEvent e) {
			}
		});

		// update the iterator selection when clicking in a single selection tree
		tree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				super.mouseDown(e);
				// Multi-selection iterators are left untouched here; only single-selection
				// iterators are synced from the click.
				if (treeIterator instanceof MultipleSelectionTreeIterator) {
					return;
				}

				// Copies the SWT selection into the iterator right away, outside the provider
				// queue, so later commands see the clicked path; the false flag is passed as the
				// fire argument.
				LazyTreeCmd setSelectionCommand = LazyTreeOperation.SET_SELECTION.makeCommand(new LazyTreeSetSelectionCmdArgs(getSelectionFromTree(), false));

				( (LazyTreeSetSelectionCmd) setSelectionCommand ).setSelection(treeIterator);
			}
		});

		// The iterator must exist before addAllListeners and before the provider, which both take
		// the current iterator.
		treeIterator = LazyTreeIteratorFactory.INSTANCE.getIterator(lazyView.getIteratorType(), lazyView);
		addAllListeners();

		treeProvider = new LazyTreeProvider(treeComposite, tree, treeIterator, scrolledComposite, labelProvider, LazyTree.this);

		// The first fill is a direct synchronous resetHard, fully expanded, with no start path or
		// filter, rather than a queued command.
		treeIterator.resetHard(lazyView, ExpandCollapseState.EXPANDED, null, null, true, true, false, false, true, new NullProgressMonitor());

		// The toolbar is created last, after the tree and iterator exist.
		lazyView.createToolBar();
	}

	public KeyListener getSetSelectionUsingKeysListener() {
		return setSelectionUsingKeysListener;
	}

	private TreePath getSelectionFromTree() {
		TreeItem[] treeSelection = tree.getSelection();
		if (treeSelection.length == 0) {
			return null;
		}
		// Null when nothing is selected; only the first selected item's data is returned.
		return ((TreePath) treeSelection[0].getData());
	}

	/**
	 * Builds the command queue for the given user action and hands it to the
	 * tree provider.
	 */
	public void doAction(LazyTreeAction actionType, LazyTreeActionArguments actionArg) {

		// Rebuilds the iterator, its listeners and the provider after a clean action dropped them;
		// needs the widgets created by install.
		if (treeIterator == null) {
			treeIterator = LazyTreeIteratorFactory.INSTANCE.getIterator(lazyView.getIteratorType(), lazyView);
			addAllListeners();

			treeProvider = new LazyTreeProvider(treeComposite, tree, treeIterator, scrolledComposite, labelProvider, LazyTree.this);
		}

		// get the first node to add some flags to the command queue
		TreePath first = treeIterator.getFirst();
		// firstNode is null when the window is empty or its first path has no element; several
		// actions pass it to RESET_HARD to keep the current top row.
		TreePath firstNode = first == null || first.getElement() == null ? null : first;

		// FIFO queue: commands reach the provider in the order they are added below.
		Queue<LazyTreeCmd> actionListCommands = new LinkedBlockingQueue<LazyTreeCmd>();
		// The objection is only passed on to REDRAW commands; null when no arguments are given.
		Objection objection = actionArg != null ? actionArg.getObjection() : null;

		switch (actionType) {
			case UPDATE_LABELS: {
				// A soft reset keeps the current window; only labels are redrawn.
				actionListCommands.add(LazyTreeOperation.RESET_SOFT.makeCommand(new LazyTreeResetSoftCmdArgs(searchText, false)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case UPDATE_VIEW: {

				// Actions needing a specific argument type return silently on a mismatch, and
				// nothing reaches the provider.
				if (!(actionArg instanceof LazyTreeUpdateViewActionArguments)) {
					return;
				}

				ExpandCollapseState collapesedState = ( (LazyTreeUpdateViewActionArguments) actionArg ).getCollapesedState();
				CustomExpandStateInfo customExpandCollapsedState = ( (LazyTreeUpdateViewActionArguments) actionArg ).getCustomExpandStateInfo();
				boolean resetSelection = ( (LazyTreeUpdateViewActionArguments) actionArg ).isResetSelection();
				boolean resetTop = ( (LazyTreeUpdateViewActionArguments) actionArg ).isResetTop();
				// Resetting selection or top recreates the iterator; the old provider is cancelled
				// before being replaced so it stops working on the old iterator.
				if (resetSelection || resetTop) {
					// recreate the iterator
					treeIterator = LazyTreeIteratorFactory.INSTANCE.getIterator(lazyView.getIteratorType(), lazyView);
					addAllListeners();

					// also update the provider to prevent other iterators to
					// have pending manipulations
					treeProvider.cancelOperation();
					treeProvider = new LazyTreeProvider(treeComposite, tree, treeIterator, scrolledComposite, labelProvider, LazyTree.this);
				}

				boolean isResetModelUpdate = ( (LazyTreeUpdateViewActionArguments) actionArg ).isResetModel();
				IDVTModel modelUpdate = ( (LazyTreeUpdateViewActionArguments) actionArg ).getModel();
				// The model reset is queued first so the hard reset sees the new model.
				if (isResetModelUpdate) {
					actionListCommands.add(LazyTreeOperation.RESET_MODEL.makeCommand(new LazyTreeResetModelCmdArgs(modelUpdate, isResetModelUpdate)));
				}

				// firstNode was read from the iterator that was current on entry; resetTop passes
				// null so the window restarts at the beginning, and resetSelection is passed
				// inverted.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, collapesedState, resetTop ? null : firstNode, searchText,
																										false, false, !resetSelection, true, true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));

				// Either the custom expand state or a plain recompute is queued, never both.
				if (customExpandCollapsedState != null) {
					actionListCommands.add(LazyTreeOperation.SET_CUSTOM_EXPAND.makeCommand(new LazyTreeSetCustomExpandStateCmdArgs(customExpandCollapsedState)));
				} else {
					actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.UPDATE, new LazyTreeRecomputeCmdArgs(false, true)));
				}

				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));

				// Update listeners are notified last, after the redraw command.
				List<IDVTLazyViewListener> updateListeners = ( (LazyTreeUpdateViewActionArguments) actionArg ).getUpdateListeners();
				if ((updateListeners != null) && !updateListeners.isEmpty()) {
					actionListCommands.add(LazyTreeOperation.NOTIFY_LISTENERS.makeCommand(new LazyTreeNotifyListenersCmdArgs(updateListeners)));
				}

				break;
			}
			case CLEAN: {
				// The iterator's listeners are cleared and the reference dropped; this queue still
				// goes to the current provider, and the next doAction creates a new iterator and
				// provider.
				if (treeIterator != null) {
					treeIterator.clearStateListeners();
					treeIterator = null;
				}

				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, null, null, null, true, true, false, false, true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommand(new LazyTreeRecomputeCmdArgs(false, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case CLEAN_SOFT: {
				if (treeIterator != null) {
					treeIterator.clearStateListeners();
					treeIterator = null;
				}

				// Same sequence as CLEAN with different reset flags.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, null, null, null, false, false, true, true, true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommand(new LazyTreeRecomputeCmdArgs(false, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case CLEAR_CACHE: {
				if (treeIterator != null) {
					treeIterator.clearStateListeners();
					treeIterator = null;
				}

				// Only a hard reset is queued; no size computation, recompute or redraw follows.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, null, null, null, true, true, false, false, true)));
				break;
			}
			case COLLAPSE_ALL: {
				// The window is anchored at the top-level ancestor of the current first row, or at
				// the dummy top path when the window is empty, so the view stays on the same
				// top-level entry after collapsing.
				TreePath firstTop = firstNode != null ? firstNode.getTopParent() : null;
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, ExpandCollapseState.COLLAPSED, firstTop == null ? TreePath.TOP_DUMMY_TREE_PATH
																																							: firstTop, searchText, true, false, true, false, true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.COLLAPSE_ALL, new LazyTreeRecomputeCmdArgs(false, false)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case COLLAPSE: {

				if (!(actionArg instanceof LazyTreeExpandCollapseActionArguments)) {
					return;
				}

				// The path comes from the collapsed item's data; collapsing adds no size
				// computation or full recompute.
				TreePath collapsedTreePath = ( (LazyTreeExpandCollapseActionArguments) actionArg ).getExpandedCollapsedTreePath();

				actionListCommands.add(LazyTreeOperation.RESET_SOFT.makeCommand(new LazyTreeResetSoftCmdArgs(searchText, false)));
				actionListCommands.add(LazyTreeOperation.SET_STATE.makeCommandWithLabel(LazyTreeStateLabel.COLLAPSE, new LazyTreeSetStateCmdArgs(collapsedTreePath, ExpandCollapseState.COLLAPSED)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case EXPAND_ALL: {
				// Anchored on the current selection; with no selection the anchor is null.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, ExpandCollapseState.EXPANDED, getSelection(), searchText, true, false,
																											true, false, true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.EXPAND_ALL, new LazyTreeRecomputeCmdArgs(false, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case EXPAND: {

				if (!(actionArg instanceof LazyTreeExpandCollapseActionArguments)) {
					return;
				}

				// The path comes from the expanded item's data.
				TreePath expandedTreePath = ( (LazyTreeExpandCollapseActionArguments) actionArg ).getExpandedCollapsedTreePath();

				actionListCommands.add(LazyTreeOperation.RESET_SOFT.makeCommand(new LazyTreeResetSoftCmdArgs(searchText, false)));
				actionListCommands.add(LazyTreeOperation.SET_STATE.makeCommandWithLabel(LazyTreeStateLabel.EXPAND, new LazyTreeSetStateCmdArgs(expandedTreePath, ExpandCollapseState.EXPANDED)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));

				break;
			}
			case SEARCH: {

				if (!(actionArg instanceof LazyTreeSearchActionArguments)) {
					return;
				}

				boolean isRestoreTreePaths = ( (LazyTreeSearchActionArguments) actionArg ).isRestoreTreePaths();
				boolean isResetModel = ( (LazyTreeSearchActionArguments) actionArg ).isResetModel();
				IDVTModel model = ( (LazyTreeSearchActionArguments) actionArg ).getModel();

				if (isResetModel) {
					actionListCommands.add(LazyTreeOperation.RESET_MODEL.makeCommand(new LazyTreeResetModelCmdArgs(model, isResetModel)));
				}

				// The selection is read before the hard reset changes the iterator state.
				TreePath selection = treeIterator != null ? treeIterator.getSelection() : null;
				// The old selection anchors the window only when no filter is active; with a
				// filter the anchor is null.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, null, (searchText == null || !searchText.isFiltered()) ? selection : null,
																											searchText, true, true, true, isRestoreTreePaths, true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.SEARCH, new LazyTreeRecomputeCmdArgs(true, true)));
				// Reselects the old path only when a filter object exists and is not filtering;
				// with no filter object the path still anchors the window but is not reselected.
				if ((searchText != null) && !searchText.isFiltered() && (selection != null)) {
					actionListCommands.add(LazyTreeOperation.SET_SELECTION.makeCommand(new LazyTreeSetSelectionCmdArgs(selection, false)));
				}
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case RESIZE: {
				// Recomputes for the new viewport without resetting iterator state.
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.RESIZE, new LazyTreeRecomputeCmdArgs(false, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}

			case MOUSE_WHEEL:
			case SLIDER_DRAG: {

				if (!(actionArg instanceof LazyTreeSlideActionArguments)) {
					return;
				}

				// Wheel and slider share this path; negative counts move toward the start,
				// positive toward the end.
				int count = ( (LazyTreeSlideActionArguments) actionArg ).getCount();
				actionListCommands.add(LazyTreeOperation.SLIDE.makeCommandWithLabel(LazyTreeStateLabel.SLIDE, new LazyTreeSlideCmdArgs(count)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case ARROW_UP: {
				// After sliding up one row, the first row of the new window is selected with the
				// fire flag set.
				actionListCommands.add(LazyTreeOperation.SLIDE.makeCommandWithLabel(LazyTreeStateLabel.SLIDE, new LazyTreeSlideCmdArgs(-1)));
				actionListCommands.add(LazyTreeOperation.SET_SELECTION.makeCommand(new LazyTreeSetSelectionCmdArgs(TreeSelectionMode.FIRST, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case ARROW_DOWN: {
				// After sliding down one row, the last row of the new window is selected.
				actionListCommands.add(LazyTreeOperation.SLIDE.makeCommandWithLabel(LazyTreeStateLabel.SLIDE, new LazyTreeSlideCmdArgs(1)));
				actionListCommands.add(LazyTreeOperation.SET_SELECTION.makeCommand(new LazyTreeSetSelectionCmdArgs(TreeSelectionMode.LAST, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case PAGE_UP: {
				// Slides by the window size minus one so one row stays in view: a target window of
				// 20 slides by -19; a window of 1 does not move.
				actionListCommands.add(LazyTreeOperation.SLIDE.makeCommandWithLabel(LazyTreeStateLabel.SLIDE, new LazyTreeSlideCmdArgs(-(treeIterator.getTargetWindowSize() - 1))));
				actionListCommands.add(LazyTreeOperation.SET_SELECTION.makeCommand(new LazyTreeSetSelectionCmdArgs(TreeSelectionMode.FIRST, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case PAGE_DOWN: {
				// Mirror of PAGE_UP: a target window of 20 slides by 19 and then selects the last
				// row.
				actionListCommands.add(LazyTreeOperation.SLIDE.makeCommandWithLabel(LazyTreeStateLabel.SLIDE, new LazyTreeSlideCmdArgs(treeIterator.getTargetWindowSize() - 1)));
				actionListCommands.add(LazyTreeOperation.SET_SELECTION.makeCommand(new LazyTreeSetSelectionCmdArgs(TreeSelectionMode.LAST, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}
			case SET_SELECTION: {

				if (!(actionArg instanceof LazyTreeSetSelectionActionArguments)) {
					return;
				}

				TreePath selectedPath = ( (LazyTreeSetSelectionActionArguments) actionArg ).getSelectedTreePath();
				// Only the selection is changed; no redraw is queued.
				actionListCommands.add(LazyTreeOperation.SET_SELECTION.makeCommand(new LazyTreeSetSelectionCmdArgs(selectedPath, false)));
				break;
			}

			case SET_MULTIPLE_SELECTION: {

				if (!(actionArg instanceof LazyTreeSetMultipleSelectionActionArguments)) {
					return;
				}

				List<TreePath> selectedPaths = ( (LazyTreeSetMultipleSelectionActionArguments) actionArg ).getSelectedTreePaths();
				// Unlike single selection, a redraw follows the multiple selection update.
				actionListCommands.add(LazyTreeOperation.SET_MULTIPLE_SELECTION.makeCommand(new LazyTreeSetMultipleSelectionCmdArgs(selectedPaths)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));

				break;
			}
			case GO_TO_START_OF_TREE:
			case GO_TO_END_OF_TREE: {

				if (!(actionArg instanceof LazyTreeGoToStartEndOfTreeActionArguments)) {
					return;
				}

				// Start anchors at the dummy top path; end asks the iterator synchronously for the
				// end path before any command is queued.
				TreePath top = actionType == LazyTreeAction.GO_TO_START_OF_TREE ? TreePath.TOP_DUMMY_TREE_PATH
																				: treeIterator.getEndTreePath(TreePath.TOP_DUMMY_TREE_PATH, new NullProgressMonitor());
				TreeSelectionMode selectionMode = actionType == LazyTreeAction.GO_TO_START_OF_TREE ? TreeSelectionMode.FIRST
																								   : TreeSelectionMode.LAST;
				// When false, the window moves but no selection command is queued.
				boolean setSelection = ( (LazyTreeGoToStartEndOfTreeActionArguments) actionArg ).isSetSelection();

				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, ExpandCollapseState.EXPANDED, top, searchText, true, true, true, false,
																											true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommand(new LazyTreeRecomputeCmdArgs(false, true)));

				if (setSelection) {
					actionListCommands.add(LazyTreeOperation.SET_SELECTION.makeCommand(new LazyTreeSetSelectionCmdArgs(selectionMode, false)));
				}

				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));

				break;
			}

			case REVEAL_IN_VIEW: {
				if (!(actionArg instanceof LazyTreeRevealInViewActionArguments)) {
					return;
				}

				TreePath selectedTreePath = ( (LazyTreeRevealInViewActionArguments) actionArg ).getSelectedTreePath();
				TreePath firstTreePath = ( (LazyTreeRevealInViewActionArguments) actionArg ).getFirstTreePath();
				boolean resetExpandState = ( (LazyTreeRevealInViewActionArguments) actionArg ).isResetExpandState();
				boolean fireSelection = ( (LazyTreeRevealInViewActionArguments) actionArg ).isFireSelection();

				// firstTreePath anchors the window; the selected path is set after the recompute
				// so it lies inside the new window.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, null, firstTreePath, searchText, resetExpandState, true, false, false, true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.SEARCH, new LazyTreeRecomputeCmdArgs(false, true)));
				// Whether a selection event is fired is left to the caller's flag.
				actionListCommands.add(LazyTreeOperation.SET_SELECTION.makeCommand(new LazyTreeSetSelectionCmdArgs(selectedTreePath, fireSelection)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));

				break;
			}
			case PREPEND_LIBRARY: {
				// Soft reset keeps the window while labels and sizes are recomputed under the
				// PREPEND_LIBRARY label.
				actionListCommands.add(LazyTreeOperation.RESET_SOFT.makeCommand(new LazyTreeResetSoftCmdArgs(searchText, false)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.PREPEND_LIBRARY, new LazyTreeRecomputeCmdArgs(false, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}

			case PREPEND_PACKAGE: {
				// Same sequence as PREPEND_LIBRARY, with its own recompute label.
				actionListCommands.add(LazyTreeOperation.RESET_SOFT.makeCommand(new LazyTreeResetSoftCmdArgs(searchText, false)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.PREPEND_PACKAGE, new LazyTreeRecomputeCmdArgs(false, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}

			case HIDE_GENERATES: {
				// Keeps the iterator's current expand state and first row while the hard reset
				// applies the change.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, treeIterator.getState(), firstNode, searchText, false, false, true, true,
																											true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.HIDE_GENERATES, new LazyTreeRecomputeCmdArgs(false, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}

			case SHOW_ONLY_FILES_WITH_ERRORS: {
				// Filter toggles restart fully expanded with no anchor, so the window begins at
				// the start of the tree.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, ExpandCollapseState.EXPANDED, null, searchText, true, true, false, false,
																											true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.SHOW_ONLY_FILES_WITH_ERRORS, new LazyTreeRecomputeCmdArgs(false, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}

			case SHOW_BUILD_CONFIG_ARG_FILES: {
				// Same reset as SHOW_ONLY_FILES_WITH_ERRORS, with its own recompute label.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, ExpandCollapseState.EXPANDED, null, searchText, true, true, false, false,
																											true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.SHOW_BUILD_CONFIG_ARG_FILES, new LazyTreeRecomputeCmdArgs(false, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}

			case SHOW_ALL_TOPS: {
				// Same reset as the filter toggles, followed by an unlabelled recompute.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, ExpandCollapseState.EXPANDED, null, searchText, true, true, false, false,
																											true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommand(new LazyTreeRecomputeCmdArgs(false, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}

			case RESET_FOR_TOP: {
				if (!(actionArg instanceof LazyTreeResetForTopActionArguments)) {
					return;
				}

				TreePath topPath = ( (LazyTreeResetForTopActionArguments) actionArg ).getTopPath();

				// The window is anchored at the given top path, fully expanded.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, ExpandCollapseState.EXPANDED, topPath, searchText, true, true, false,
																											false, true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommand(new LazyTreeRecomputeCmdArgs(false, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));
				break;
			}

			case QUICK_SEARCH_GO_TO_ELEMENT: {
				if (!(actionArg instanceof LazyTreeQuickSearchGoToElementActionArguments)) {
					return;
				}

				// No anchor is passed; the three-argument recompute form is used.
				actionListCommands.add(LazyTreeOperation.RESET_HARD.makeCommand(new LazyTreeResetHardCmdArgs(lazyView, null, null, searchText, true, true, false, false, true)));
				actionListCommands.add(LazyTreeOperation.COMPUTE_TREE_SIZE.makeCommand(new LazyTreeCmdArgs()));
				actionListCommands.add(LazyTreeOperation.RECOMPUTE.makeCommandWithLabel(LazyTreeStateLabel.SEARCH, new LazyTreeRecomputeCmdArgs(true, true, true)));
				actionListCommands.add(LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(objection)));

				break;
			}
		}

		// Actions without a case reach here with an empty queue; the whole queue is handed over in
		// one call.
		treeProvider.doLazyTreeAction(actionType, actionListCommands);
	}

	private void addAllListeners() {
		// Registered on the current iterator only; the function runs again each time the iterator
		// is recreated.
		treeIterator.addStateListener(new ITreeIteratorStateListener() {

			@Override
			public void stateChanged(TreeIteratorEvent event) {
				TreeIteratorEventType eventType = event.getEventType();
				if ((eventType == TreeIteratorEventType.WINDOW_ADD_LAST) || (eventType == TreeIteratorEventType.WINDOW_ADD_FIRST)
						|| (eventType == TreeIteratorEventType.WINDOW_REMOVE_STATE_NODE)) {
					// Window changes trigger an immediate redraw outside the provider queue.
					LazyTreeRedrawCmd redraw = (LazyTreeRedrawCmd) LazyTreeOperation.REDRAW.makeCommand(new LazyTreeRedrawCmdArgs(null));
					redraw.redraw(treeIterator, tree, treeComposite, scrolledComposite, labelProvider, new NullProgressMonitor(), null);
				} else if (eventType == TreeIteratorEventType.END_OF_TREE) {
					// Slider updates are posted with asyncExec so they run on the display's UI
					// thread.
					Display.getDefault().asyncExec(() -> verticalSlider.setEnableArrowButtons(true, false));
				} else if (eventType == TreeIteratorEventType.START_OF_TREE) {
					Display.getDefault().asyncExec(() -> verticalSlider.setEnableArrowButtons(false, false));
				} else if (eventType == TreeIteratorEventType.ENABLE_SLIDER_ARROWS) {
					// Both calls pass true as second argument, one with each first-argument value.
					Display.getDefault().asyncExec(() -> {
						verticalSlider.setEnableArrowButtons(true, true);
						verticalSlider.setEnableArrowButtons(false, true);
					});
				}
			}
		});

		// View-specific listeners are attached after the tree's own listener.
		lazyView.addViewSpecificListeners(treeIterator);
	}

	public void setSearchBar(TextFilterObject filterText) {
		// Read each time doAction builds commands, so a new filter affects the next action.
		searchText = filterText;
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified
	 * when the user changes the receiver's selection, by sending it one of the
	 * messages defined in the <code>SelectionListener</code> interface.
	 * <p>
	 * When <code>widgetSelected</code> is called, the item field of the event
	 * object is valid. If the receiver has <code>SWT.CHECK</code> style set and
	 * the check selection changes, the event object detail field contains the
	 * value <code>SWT.CHECK</code>. When <code>widgetDefaultSelected</code> is
	 * called, the item field of the event object may be <code>null</code>.
	 * </p>
	 *
	 * @param listener
	 *            the listener which should be notified
	 *
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
	 *                </ul>
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 *
	 */
	public void addSelectionListener(SelectionListener listener) {
		// Delegates to the SWT tree, so it needs install to have run.
		tree.addSelectionListener(listener);
	}

	public Tree getTree() {
		return tree;
	}

	public Table getTopTable() {
		return topTable;
	}

	public ScrolledComposite getScrolledComposite() {
		return scrolledComposite;
	}

	public TreePath getFirstVisibleElement() {
		if (treeIterator == null) {
			return null;
		}
		// Asks the iterator for its first path with the flag set to true; null without an
		// iterator.
		return treeIterator.getFirst(true);
	}

	public TreePath getRoot() {
		if (treeIterator == null) {
			return null;
		}
		TreePath first = treeIterator.getFirst(true);
		if (first == null) {
			return null;
		}

		// Returns the last entry of the parent list of the first visible path, or that path itself
		// when it has no parents.
		List<TreePath> parents = TreePath.parentsList(first, false);
		if ((parents == null) || parents.isEmpty()) {
			return first;
		} else {
			return parents.get(parents.size() - 1);
		}
	}

	public List<TreePath> getViewContent() {
		// The result is a new list, so callers can modify it without altering the iterator's
		// window; null rather than empty when there is no iterator or window.
		List<TreePath> viewContent = new ArrayList<TreePath>();
		if (treeIterator == null || treeIterator.getWindow() == null) {
			return null;
		}

		viewContent.addAll(treeIterator.getWindow());
		return viewContent;
	}

	// tests specific
	public int testGetElementCount() {
		// Only a CompileOrderModel reports a count; any other model gives 0.
		IDVTModel model = treeIterator.getModel(IModel.class);
		if (model instanceof CompileOrderModel) {
			return ((CompileOrderModel) model).getElementCount();
		}

		return 0;
	}

	// tests specific
	public void testSetSelection(TreePath selection) {
		// Sets the iterator selection directly, without queuing commands or redrawing.
		treeIterator.setSelection(selection);
	}

	public void cancelOperations() {
		// Cancels the current provider's work.
		treeProvider.cancelOperation();
	}

	public void setCancelActionEnabled(boolean isEnabled) {
		lazyView.setCancelActionEnabled(isEnabled);
	}

	public int getMatchCacheSize() {
		// Only the TreeIterator implementation exposes cache sizes; others report 0, as does a
		// null iterator.
		if (treeIterator instanceof TreeIterator) {
			return ( (TreeIterator) treeIterator ).getMatchCacheSize();
		}

		return 0;
	}

	public int getLazyTreeCacheSize() {
		if (treeIterator instanceof TreeIterator) {
			return ( (TreeIterator) treeIterator ).getLazyTreeCacheSize();
		}

		return 0;
	}

	public Composite getStackComposite() {
		return stackComposite;
	}

	public Composite getTableAndTreeComposite() {
		return tableAndTreeComposite;
	}

	public TextFilterObject testGetTextFilter() {
		return searchText;
	}

	public Composite getControlParent() {
		return controlParent;
	}

	public void setControlParent(Composite controlParent) {
		this.controlParent = controlParent;
	}

	public void addStateListener(ITreeIteratorStateListener listener) {
		// The listener goes only on the current iterator; a recreated iterator gets only this
		// class's and the view's listeners again.
		treeIterator.addStateListener(listener);
	}

	public boolean isMatched(TreePath treePath) {
		// Delegates to the iterator's cache check for the given path.
		return treeIterator.isCachedTreePath(treePath);
	}

	/**
	 * Do not call this if you don't know what you want to do
	 */
	public AbstractTreeIterator getTreeIterator() {
		// Returns the live iterator, which doAction may replace or drop at any time.
		return treeIterator;
	}

	public static enum ScrollSpeed {
		/**
		 * Each constant pairs a delay with a slide step; positive steps move toward the end,
		 * negative toward the start, and NOP does not move.
		 */
		NOP(0, 0), SLOW_POSITIVE(100, 1), MED_POSTIVE(50, 1), FAST_POSITIVE(20, 2), SLOW_NEGATIVE(100, -1), MED_NEGATIVE(50, -1), FAST_NEGATIVE(50, -2);

		/**
		 * Defaults that every constant overwrites through the constructor.
		 */
		int delay = 50;
		int count = 0;

		ScrollSpeed(int delay, int count) {
			this.delay = delay;
			this.count = count;
		}

		/**
		 * Divides the thumb's offset from the middle into thirds of the half range and picks a
		 * speed per third.
		 */
		public static ScrollSpeed compute(int sliderThumb, int sliderMiddleValue) {
			if (sliderMiddleValue == sliderThumb) {
				return NOP;
			}

			// With middle 50: thumb 60 gives (10/50)*3 = 0.6, thumb 80 gives 1.8, thumb 100 gives
			// 3.0, thumb 40 gives -0.6.
			float thumbRatio = ( (float) ( sliderThumb - sliderMiddleValue ) / (float) sliderMiddleValue ) * 3;
			// Non-exact ratios round outward: 0.6 becomes 1 (slow), 1.8 becomes 2 (medium), -0.6
			// becomes -1. An exact 3.0 stays 3, which would otherwise become 4.
			int ratio = Math.abs(thumbRatio) == 3 ? (int) thumbRatio : thumbRatio > 0 ? 1 + (int) thumbRatio : -1 + (int) thumbRatio;
			switch (ratio) {
				case 0:
					break;
				case 1:
					return SLOW_POSITIVE;
				case 2:
					return MED_POSTIVE;
				case 3:
					return FAST_POSITIVE;
				case -1:
					return SLOW_NEGATIVE;
				case -2:
					return MED_NEGATIVE;
				case -3:
					return FAST_NEGATIVE;
			}

			// Ratios beyond 3 in size, such as thumb 110 with middle 50 (3.6, giving 4), fall
			// through to NOP.
			return NOP;
		}
	}
}
