package ro.evvono.dvt.ui.views.lazy.views.debug;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.interpreter.DVTRunLaunchCache;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTSelectionChangedEvent;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeRevealInViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeUpdateViewActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

/**
 * The view that shows the debug tree of the run 
 */
public class DVTDebugLazyTreeViewer extends Viewer implements IDVTLazyView {

	/**
	 * Delegate for the {@link LazyTree} that shows the launch information
	 */
	private LazyTree lazyTree;

	/**
	 * Tree Model for the debug tree
	 */
	private DVTDebugLazyTreeModel model;

	/**
	 * Label provider for {@link LazyTree}
	 */
	private DVTDebugLazyTreeLabelProvider labelProvider = new DVTDebugLazyTreeLabelProvider();

	/**
	 * Should group threads by kind or not
	 */
	private boolean isGroupThreadsByKind;

	/**
	 * The {@link TreePath} to reveal in view or an instance of {@link TreePath} that represents the focused element in the tree
	 */
	private TreePath focusedTreePath;

	/**
	 * Control for the viewer
	 */
	private Control viewerControl;

	/**
	 * {@link SelectionListener} for {@link LazyTree#addSelectionListener(SelectionListener)} method
	 */
	private SelectionListener lazyTreeSelectionListener;

	/**
	 * Debug context provider notified when the selection changes
	 */
	private DVTDebugContextProvider contextProvider;

	/**
	 * Event listener for forwarding events
	 */
	private IDebugEventSetListener debugEventListener;

	/**
	 * Launch listener that handles the lifetime of the "DVT Debug" launchers
	 */
	private ILaunchesListener launchListener;

	/**
	 * Job for refreshing the view on debug events: DebugEvent.SUSPEND and DebugEvent.RESUME
	 */
	private Job refreshOnDebugEventJob;

	/**
	 * Help member used to hold the suspended thread while the refreshOnDebugEventJob is scheduled
	 */
	private IntrpDebugThread suspendedThread;

	/**
	 * Help member used to hold the kind of the suspension
	 */
	private int debugEventKind;

	/**
	 * Constructor
	 *  
	 * @param parent the parent of the viewer control
	 */
	public DVTDebugLazyTreeViewer(Composite parent) {
		//Control that contains the LazyTree or a message
		viewerControl = new Composite(parent, SWT.NONE);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#getControl()
	 */
	@Override
	public Control getControl() {
		// The tree is built only on the first call, which returns viewerControl. Later calls
		// return the tree widget itself, so callers get different controls.
		if (lazyTree != null) {
			return lazyTree.getTree();
		}
		
		// The cast holds because the constructor always creates viewerControl as a Composite.
		GridLayoutFactory.fillDefaults().applyTo((Composite) viewerControl);
		
		Composite lazyTreeComposite = new Composite((Composite) viewerControl, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(lazyTreeComposite);
		lazyTreeComposite.setLayout(DVTLazyViewUtils.LAYOUT);
		
		// lazyTree must exist before addListeners, which registers the selection listener on it.
		lazyTree               = new LazyTree(this);

		lazyTree.setLabelProvider(labelProvider, false);
		lazyTree.install(lazyTreeComposite);

		// Listeners are registered here, on the first getControl call only, and removed in
		// dispose.
		addListeners();

		//Check to see if a DVT Run is in progress and must restore the state of DVTDebugView with the previous state of suspension/resume of threads 
		if (DVTRunLaunchCache.getInstance().isDVTRunInProgress()) {
			restoreContext();
		}
		
		return viewerControl;
	}

	/**
	 * Sets the debug context provider
	 *
	 * @param contextProvider {@link DVTDebugContextProvider} to use
	 */
	public void setContextProvider(DVTDebugContextProvider contextProvider) {
		this.contextProvider = contextProvider;
	}

	/**
	 * Add the required listeners
	 */
	private void addListeners() {
		lazyTreeSelectionListener = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// e.item is read inside the deferred runnable. Items that are not a TreeItem, have
				// no TreePath data or have a null element are dropped.
				Display.getDefault().asyncExec(() -> {
					Object item = e.item;
					if (!(item instanceof TreeItem)) {
						return;
					}

					Object treeItemData = ((TreeItem) item).getData();
					if (!(treeItemData instanceof TreePath)) {
						return;
					}

					Object element = ((TreePath) treeItemData).getElement();
					if (element == null) {
						return;
					}

					setSelection(new StructuredSelection(element));
				});
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//Nothing to do here
			}
		};

		// One job serves both event kinds. It reads debugEventKind and suspendedThread when it
		// runs, so the most recent event wins.
		refreshOnDebugEventJob = new Job("Refresh DVTDebugView Job") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// A kind of 0, as set by clean, matches neither branch, and the job does nothing.
				if (DebugEvent.SUSPEND == debugEventKind) {
					refreshOnSuspend(suspendedThread);
				} else 
				if (DebugEvent.RESUME == debugEventKind) {
					refreshOnResume();
				}

				return Status.OK_STATUS;
			}
		};

		debugEventListener = events -> {
			for (DebugEvent event: events) {
				Object source = event.getSource();
				if (source instanceof IntrpDebugThread) {
					// Any pending refresh is cancelled before the new one is scheduled. Without
					// it, an older event could refresh the view after a newer one.
					refreshOnDebugEventJob.cancel();

					switch (event.getKind()) {
					case DebugEvent.RESUME:
						suspendedThread = null;
						debugEventKind = DebugEvent.RESUME;
						// The 100 ms delay lets a SUSPEND that follows quickly, as in a step,
						// cancel this refresh. The view then goes straight to the new frame
						// instead of clearing first.
						refreshOnDebugEventJob.schedule(100);
						break;

					case DebugEvent.SUSPEND:
						suspendedThread = (IntrpDebugThread) source;
						debugEventKind = DebugEvent.SUSPEND;
						refreshOnDebugEventJob.schedule();
						break;
					}
				}
			}
		};

		launchListener = new ILaunchesListener() {

			@Override
			public void launchesRemoved(ILaunch[] launches) {
				// Removing the shown launch clears the debug context with an empty selection and
				// empties the view.
				Object input = getInput();
				if (input == null || !Arrays.asList(launches).contains(input)) {
					return;
				}

				if (contextProvider != null) {
					contextProvider.fireContextChanged(new StructuredSelection());
				}

				clean();
			}

			@Override
			public void launchesChanged(ILaunch[] launches) {
				// The interpreter debug target may be attached after the launch is added.
				for (ILaunch launch : launches) {
					if (launch != getInput() && launch.getDebugTarget() instanceof IntrpDebugTarget) {
						setInput(launch);
						return;
					}
				}
			}

			@Override
			public void launchesAdded(ILaunch[] launches) {
				// Only the first launch of the batch with an interpreter debug target becomes the
				// input, and setInput ignores anything that is not a Launch.
				for (ILaunch launch : launches) {
					if (launch != getInput() && launch.getDebugTarget() instanceof IntrpDebugTarget) {
						setInput(launch);
						return;
					}
				}
			}
		};

		lazyTree.addSelectionListener(lazyTreeSelectionListener);
		DebugPlugin.getDefault().addDebugEventListener(debugEventListener);
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(launchListener);
	}

	/**
	 * Restores the state of DVTDebugView with the previous state of suspension/resume of threads
	 */
	private void restoreContext() {
		ILaunch launch = DVTRunLaunchCache.getInstance().getLaunch();
		// Only a Launch with an IntrpDebugTarget is restored; otherwise the view stays empty.
		if (!(launch instanceof Launch)) {
			return;
		}
		
		IDebugTarget debugTarget = launch.getDebugTarget();
		if (!(debugTarget instanceof IntrpDebugTarget)) {
			return;
		}
		
		model = new DVTDebugLazyTreeModel((Launch) launch);
		// The model is replaced, but the current grouping choice carries over.
		model.setGroupThreadsByKind(isGroupThreadsByKind);
		IntrpDebugThread firstSuspendedThread = null;
		
		IThread[] threads = ((IntrpDebugTarget) debugTarget).getThreads();
		// Only the first suspended, non-terminated interpreter thread is revealed.
		for (int i = 0; i < threads.length; i++) {
			IThread thread = threads[i];
			if (thread instanceof IntrpDebugThread && thread.isSuspended() && !thread.isTerminated()) {
				firstSuspendedThread = (IntrpDebugThread) thread;
				break;
			}
		}
		
		if (firstSuspendedThread != null) {
			refreshOnSuspend(firstSuspendedThread);
		} else {
			// no suspended thread to reveal
			refresh();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#getInput()
	 */
	@Override
	public Object getInput() {
		// This is null before any launch is loaded and after clean.
		if (model == null) {
			return null;
		}
		return model.getLaunch();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#getSelection()
	 */
	@Override
	public ISelection getSelection() {
		// When nothing is selected, this returns null rather than an empty selection.
		TreePath selection = lazyTree.getSelection();
		if (selection == null) {
			return null;
		}

		Object selectionElement = selection.getElement();
		if (selectionElement == null) {
			return null;
		}

		return new StructuredSelection(selectionElement);
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView#refresh()
	 */
	@Override
	public void refresh() {
		lazyTree.doAction(
				LazyTreeAction.UPDATE_VIEW,
				new LazyTreeUpdateViewActionArguments(
						this,
						model,
						false,
						false,
						false,
						getObjection()
				)
		);
	}

	/**
	 * Refresh on resume
	 */
	private void refreshOnResume() {
		// The empty selection is forwarded to the context provider before the tree is refreshed.
		setSelection(new StructuredSelection());
		refresh();
	}

	/**
	 * Refresh on suspend
	 *
	 * @param suspendedThread the suspended thread
	 */
	private void refreshOnSuspend(IntrpDebugThread suspendedThread) {
		if (model == null) {
			return;
		}

		// focusedTreePath is overwritten even with null. A later grouping toggle then falls back
		// to a plain refresh.
		focusedTreePath = model.getSuspendTreePath(suspendedThread);
		if (focusedTreePath == null) {
			return;
		}

		lazyTree.doAction(
				LazyTreeAction.REVEAL_IN_VIEW,
				new LazyTreeRevealInViewActionArguments(
						focusedTreePath,
						focusedTreePath.getParent(), 
						false, 
						true, 
						getObjection()
				)
		);
	}

	/**
	 * Toggle group the threads by kind or not
	 *
	 * @param isGroupThreadsByKind should group the threads by kind or not
	 */
	public void refreshOnToggleGroupThreadsByKind(boolean isGroupThreadsByKind) {
		// The flag is kept even without a model, so the next model created picks it up.
		this.isGroupThreadsByKind = isGroupThreadsByKind;
		if (model == null) {
			return;
		}
		model.setGroupThreadsByKind(isGroupThreadsByKind);
		// nothing focused yet, so there is no path to reveal
		if (focusedTreePath == null) {
			refresh();
			return;
		}
		// The remembered focus is revealed again after the grouping changes.
		lazyTree.doAction(
				LazyTreeAction.REVEAL_IN_VIEW,
				new LazyTreeRevealInViewActionArguments(
						focusedTreePath,
						focusedTreePath.getParent(), 
						false, 
						true, 
						getObjection()
				)
		);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#setInput(java.lang.Object)
	 */
	@Override
	public void setInput(Object input) {
		if (!(input instanceof Launch)) {
			return;
		}

		model = new DVTDebugLazyTreeModel((Launch) input);
		model.setGroupThreadsByKind(isGroupThreadsByKind);
		refresh();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#setSelection(org.eclipse.jface.viewers.ISelection, boolean)
	 */
	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		// Without a context provider, a selection is neither forwarded nor remembered as focus.
		if (contextProvider == null) {
			return;
		}
		// Every selection, including an empty one, is forwarded before the type checks below.
		contextProvider.fireContextChanged(selection);

		if (!(selection instanceof StructuredSelection)) {
			return;
		}

		Object element = ((StructuredSelection) selection).getFirstElement();
		if (!(element instanceof IntrpStackFrame)) {
			return;
		}

		TreePath treePath = ((IntrpStackFrame) element).getTreePath();
		if (treePath == null) {
			return;
		}

		// Only a stack frame with a tree path moves the focus; other selections keep the previous
		// one.
		focusedTreePath = treePath;
	}

	/**
	 * Resets the viewer state and clears the tree
	 */
	public void clean() {
		// Zeroing debugEventKind makes an already scheduled refresh job do nothing.
		model            = null;
		focusedTreePath  = null;
		suspendedThread  = null;
		debugEventKind   = 0;

		lazyTree.doAction(
				LazyTreeAction.CLEAN, 
				new LazyTreeActionArguments(getObjection())
		);
	}

	/**
	 * Removes the listeners and releases the held references
	 */
	public void dispose() {
		// The listeners are removed before the fields are nulled. After this, the viewer must not
		// be used, since lazyTree is null.
		DebugPlugin.getDefault().removeDebugEventListener(debugEventListener);
		DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(launchListener);

		lazyTreeSelectionListener = null;
		debugEventListener        = null;
		launchListener            = null;
		lazyTree                  = null;
		model                     = null;
		labelProvider             = null;
		focusedTreePath           = null;
		viewerControl             = null;
		contextProvider           = null;
		refreshOnDebugEventJob    = null;
		suspendedThread           = null;
		debugEventKind            = 0;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#fireSelectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void fireSelectionChanged(SelectionChangedEvent event) {
		// Only a DVTSelectionChangedEvent carrying a DVTTreeElementWrapper with a non-null element
		// is handled; everything else is ignored.
		if (!(event instanceof DVTSelectionChangedEvent)) {
			return;
		}

		ISelection selection = event.getSelection();
		if (!(selection instanceof StructuredSelection)) {
			return;
		}

		Object selectionFirstElement = ((StructuredSelection) selection).getFirstElement();
		if (!(selectionFirstElement instanceof DVTTreeElementWrapper)) {
			return;
		}

		Object element = ((DVTTreeElementWrapper) selectionFirstElement).getRfElement();
		if (element == null) {
			return;
		}

		setSelection(new StructuredSelection(element));
	}

	@Override
	public boolean supportsDecorations() {
		return false;
	}

	@Override
	public LazyTree getLazyTree() {
		return lazyTree;
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
		// The requested model class is ignored; this view has a single model.
		return model;
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.LAZY_DVT_DEBUG_VIEW;
	}

	@Override
	public Objection getObjection() {
		return Objection.DVT_DEBUG_VIEW;
	}

	@Override
	public void swapToMessageComposite() {
		//Nothing to do here
	}

	@Override
	public void swapToTreeComposite() {
		//Nothing to do here
	}

	@Override
	public void createToolBar() {
		//Nothing to do here
	}

	@Override
	public IProject getProject() {
		return null;
	}

	@Override
	public String getMessageText() {
		return DVTDebugViewUtils.DVT_DEBUG_LAZY_TREE_VIEWER_MESSAGE;
	}

	@Override
	public void selectionChanged() {
		//Nothing to do here
	}

	@Override
	public ILazyTreeTestUtils getLazyTreeTestUtils() {
		return null;
	}

	@Override
	public void addViewSpecificListeners(AbstractTreeIterator treeIterator) {
		//Nothing to do here
	}

	@Override
	public void setCancelActionEnabled(boolean enabled) {
		//Nothing to do here
	}
}
