package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTSyntheticEvent;
import ro.evvono.dvt.ui.decorators.util.ILazyOverlayElement;
import ro.evvono.dvt.ui.views.designhierarchy.IDHLabelProvider;

public class TreeViewContentProvider implements ILazyTreeContentProvider<IDVTElementWrapper> {

	public static final String DVT_DISABLE_LAZY_UPDATE_VIEWS = "DVT_DISABLE_LAZY_UPDATE_VIEWS";

	public static enum LabelUpdateKind {
		TEXT, IMAGE
	};

	private static int	MAX_NUMBER_OF_ELEMENTS	= 30;

	private static int	NUMBER_OF_ITEMS_ON_UPDATE	= 70;

	private static final boolean	IS_MACOSX	= "macosx".equals(Platform.getOS());

	protected boolean	fLazyUpdateDisabled	= false;
	protected Tree fTree;
	private ILabelProvider	fLabelProvider;
	protected int	fExpandLevel;
	protected UpdateItemCountJob	fUpdateItemCountJob; // the job that is updating the tree
	private ILabelDecorator	fDecorator;
	protected boolean	fDisableUpdateTree;
	private int	fYieldCounter;
	private Listener	fExpandListener;

	class UpdateItemCountJob extends UIJob {
		private int	fCurrentItemCount;
		private int	fTotalItemCount;
		private TreeItem fTreeItem;
		private int fIndex;

		public UpdateItemCountJob() {
			super(Display.getCurrent(), "Update Item Count");
			setSystem(true);
			setPriority(Job.SHORT);
		}

		public void setItemCount(TreeItem treeItem, int totalItemCount, int currentItemCount, int index) {
			fTreeItem = treeItem;
			fTotalItemCount = totalItemCount;
			fCurrentItemCount = currentItemCount;
			fIndex = index;
		}

		public void setItemCount(TreeItem treeItem, int totalItemCount, int currentItemCount) {
			setItemCount(treeItem, totalItemCount, currentItemCount, 0);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			if (fDisableUpdateTree) {
				return Status.OK_STATUS;
			}
			if (fTree.isDisposed()) {
				return Status.OK_STATUS;
			}
			// avoid triggering the expand listener
			fTree.removeListener(SWT.PaintItem, fExpandListener);
			if (fCurrentItemCount < fTotalItemCount) {
				int oldItemCount = fCurrentItemCount;
				// set the new item count value
				fCurrentItemCount = Math.min(fCurrentItemCount + NUMBER_OF_ITEMS_ON_UPDATE, fTotalItemCount);
				// try to update the tree
				if (!TreeViewContentProvider.this.setItemCount(fTreeItem, fCurrentItemCount, oldItemCount)) {
					handleExpandEvents();
					return Status.OK_STATUS;
				}
				// The job stops once it has created about 50 items past the last index SWT asked
				// for. Scrolling further triggers updateItemWrapperData again, so the tree never
				// holds far more items than have been viewed. Each pass adds
				// NUMBER_OF_ITEMS_ON_UPDATE (70) and waits 150 ms between passes so the UI stays
				// responsive.
				if (fCurrentItemCount < fIndex + 50) { //fIndex is the index of the last updated item
					// update again in 150 milliseconds
					schedule(150);
				} else {
					// stop and restore the expand events
					handleExpandEvents();
				}
			} else {
				// stop and restore the expand events
				handleExpandEvents();
			}
			return Status.OK_STATUS;
		}

		private void handleExpandEvents() {
			// restore the expand listener
			fTree.addListener(SWT.PaintItem, fExpandListener);
			// update the expanded elements
			Event event = new Event();
			// Only the top visible item is replayed through the listener. That is enough to apply
			// fExpandLevel to the items just created near the viewport.
			event.item = fTree.getTopItem();
			fExpandListener.handleEvent(event);
		}
	}

	/** Class used to redecorate the items that have non-overlay icons yet */
	class LazyOverlayRefreshListener implements Listener {
		/** Class used to refresh a certain item when requested */
		private class RefreshJob extends UIJob {

			public RefreshJob() {
				super("LazyTypesOverlayUpdater");
				setSystem(true);
				setPriority(Job.DECORATE);
			}

			@Override
			public boolean shouldSchedule() {
				if (super.shouldSchedule() && fTree != null && !fTree.isDisposed()) {
					return true;
				}
				return false;
			}

			@Override
			public boolean shouldRun() {
				if (super.shouldRun() && fTree != null && !fTree.isDisposed()) {
					return true;
				}
				return false;
			}

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (fTree != null && !fTree.isDisposed()) {
					fTree.setRedraw(false);
					for (int i = 0; i < MAX_NUMBER_OF_ELEMENTS; i++) {
						TreeItem item = fRefreshList[i];
						if (item != null && !item.isDisposed()) {
							ILazyOverlayElement element = (ILazyOverlayElement) item.getData();
							if (element != null && !element.getOverlayStatus()) {
								element.setOverlayStatus(true);
								fDecorator.decorateImage(item.getImage(), element);
								// A slot is cleared only once its item has been decorated.
								// Disposed items and items whose elements are already decorated
								// stay in the buffer until they are overwritten.
								fRefreshList[i] = null;
							}
						}
					}
					fTree.setRedraw(true);
				} else {
					// nothing to do
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}

		}

		private TreeItem[]	fRefreshList	= new TreeItem[MAX_NUMBER_OF_ELEMENTS];
		private int	fRefreshPointer	= 0;

		private UIJob	fRefreshJob	= null;

		public LazyOverlayRefreshListener() {
			fRefreshJob = new RefreshJob();
		}

		@Override
		public void handleEvent(Event event) {
			try {
				if (event.item == null || event.item.isDisposed()) {
					return;
				}
				ILazyOverlayElement element = (ILazyOverlayElement) ((TreeItem) event.item).getData();
				if (element == null) {
					return;
				}
				if (!element.getOverlayStatus()) {
					fRefreshList[fRefreshPointer] = (TreeItem) event.item;
					// if all elements changed in the view, this will redraw at most the last MAX_NUMBER_OF_ELEMENTS items of the view.
					fRefreshPointer = ++fRefreshPointer % MAX_NUMBER_OF_ELEMENTS;
					fRefreshJob.cancel();
					fRefreshJob.schedule(150); // 0.150 sec
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

	};

	public TreeViewContentProvider(Tree tree, final DVTBaseLabelProvider labelProvider) {
		fTree = tree;
		fLabelProvider = labelProvider;
		fDecorator = labelProvider.getDecorator();

		// check if testing the designviews mode
		if (System.getenv(DVT_DISABLE_LAZY_UPDATE_VIEWS) != null) {
			// The lazy update is switched off only when the variable parses as "true" while
			// ignoring case. Any other value keeps lazy mode on.
			fLazyUpdateDisabled = new Boolean(System.getenv(DVT_DISABLE_LAZY_UPDATE_VIEWS));
		}

		if (!fLazyUpdateDisabled) {
			// initialize the update job
			fUpdateItemCountJob = new UpdateItemCountJob();
		}

		// add the lazy update listener
		fTree.addListener(SWT.SetData, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (!fLazyUpdateDisabled) {
					updateItemWrapperData((TreeItem) event.item, event.index);
				}
			}
		});

		/*
		 * Add a listener to the labelProvider to get change events from it and update the corresponding items
		 */
		final ILabelProviderListener listener = new ILabelProviderListener() {
			@Override
			public void labelProviderChanged(LabelProviderChangedEvent event) {
				Object[] elements = event.getElements();
				if (elements == null || elements.length == 0) {
					return;
				}
				for (Object element : elements) {
					if (element instanceof IDVTElementWrapper) {
						updateLabel((IDVTElementWrapper) element, EnumSet.allOf(LabelUpdateKind.class));
					}
				}
			};
		};

		labelProvider.addListener(listener);

		// remove the label provider listener on dispose
		fTree.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				fLabelProvider.removeListener(listener);
			}
		});

		final LazyOverlayRefreshListener overlayRefreshlistener = new LazyOverlayRefreshListener();

		if (!fTree.isDisposed()) {
			fTree.addListener(SWT.PaintItem, overlayRefreshlistener);
		}

		// remove the overlay refresh listener on dispose
		fTree.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				fTree.removeListener(SWT.PaintItem, overlayRefreshlistener);
			}
		});

		// add the expand listener
		fTree.addListener(SWT.Expand, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				IDVTElementWrapper element = (IDVTElementWrapper) item.getData();
				// The user's expand and collapse choices are recorded on the wrapper. The
				// automatic expand listener only touches items still marked IDVTElementWrapper.IRRELEVANT, so these
				// choices are not overridden.
				element.setExpanded(IDVTElementWrapper.EXPANDED);
			}
		});

		// add the collapse listener
		fTree.addListener(SWT.Collapse, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				IDVTElementWrapper element = (IDVTElementWrapper) item.getData();
				// COLLAPSED marks the item as collapsed by the user. It differs from IDVTElementWrapper.IRRELEVANT, so the
				// automatic expansion will not reopen the item.
				element.setExpanded(IDVTElementWrapper.COLLAPSED);
			}
		});

		// add the expand listener
		fExpandListener = new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// On macOS the work is run later with asyncExec, outside the event that triggered
				// it.
				if (IS_MACOSX) {
					// On MACOS X, expand the items asynchronously.
					Display.getDefault().asyncExec(() -> {
						internalHandleEvent(event);
					});
				} else {
					// Just run the expand normally on the other OS-es.
					internalHandleEvent(event);
				}
			}

			public void internalHandleEvent(Event event) {
				try {
					TreeItem item = (TreeItem) event.item;
					if (item == null || item.isDisposed()) {
						return;
					}
					IDVTElementWrapper element = (IDVTElementWrapper) item.getData();
					if (element == null) {
						return;
					}
					// fExpandLevel -1 means expand everything, and 0 or 1 means keep the level
					// collapsed. A value N greater than 1 expands items whose depth, counted from
					// 0 at the root, is below N-1. Items the user has toggled no longer report
					// IDVTElementWrapper.IRRELEVANT and are left as they are.
					if (fExpandLevel == -1) {
						if (element.getExpanded() == IDVTElementWrapper.IRRELEVANT) {
							item.setExpanded(true);
						}
					} else if (fExpandLevel == 1 || fExpandLevel == 0) {
						if (element.getExpanded() == IDVTElementWrapper.IRRELEVANT) {
							item.setExpanded(false);
						}
					} else if (fExpandLevel > 1) {
						int itemDepth = getItemDepth(item);
						if (fExpandLevel - 1 > itemDepth) {
							if (element.getExpanded() == IDVTElementWrapper.IRRELEVANT) {
								item.setExpanded(true);
							}
						} else {
							if (element.getExpanded() == IDVTElementWrapper.IRRELEVANT) {
								item.setExpanded(false);
							}
						}
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}

			/**
			 * @param item
			 * @return -1 if item is disposed
			 */
			private int getItemDepth(TreeItem item) {
				TreeItem parent = item;
				if (item == null || item.isDisposed()) {
					return -1;
				}
				int depth = 0;
				// Depth is the number of ancestors that are not disposed, so a root item has depth
				// 0.
				while ((parent = parent.getParentItem()) != null && !parent.isDisposed()) {
					depth++;
				}
				return depth;
			}
		};

	}

	/**
	 * Updates the icon and/or the text from the given element.
	 * 
	 * @param element
	 *          the element
	 * @param labelUpdateKind
	 *          choose whether the text, image or both should be updated. Empty set means nothing to be updated
	 */
	protected void updateLabel(IDVTElementWrapper element, EnumSet<LabelUpdateKind> labelUpdateKind) {
		if (labelUpdateKind.isEmpty()) {
			return;
		}
		Object itemCandidate = element.getItem();
		if (!(itemCandidate instanceof TreeItem)) {
			return;
		}
		TreeItem item = (TreeItem) itemCandidate;
		// The wrapper may still point to an item from an earlier input or from another tree. Only
		// items that belong to this tree and are not disposed get relabelled.
		if (item.isDisposed() || item.getParent() != fTree) {
			return;
		}

		int numberOfColumns = fTree.getColumnCount();
		// Per-column labels are used only when there is more than one column and the provider
		// supports them. Otherwise the single-column text, image and, for IDHLabelProvider,
		// colours are used.
		if (numberOfColumns > 1 && (fLabelProvider instanceof ITableLabelProvider)) {
			// use provided column providers
			ITableLabelProvider tmpLabelProvider = (ITableLabelProvider) fLabelProvider;
			if (labelUpdateKind.contains(LabelUpdateKind.IMAGE)) {
				Image[] images = new Image[numberOfColumns];
				for (int i = 0; i < numberOfColumns; i++) {
					images[i] = tmpLabelProvider.getColumnImage(element, i);
				}
				item.setImage(images);
			}
			if (labelUpdateKind.contains(LabelUpdateKind.TEXT)) {
				String[] texts = new String[numberOfColumns];
				for (int i = 0; i < numberOfColumns; i++) {
					texts[i] = tmpLabelProvider.getColumnText(element, i);
				}
				item.setText(texts);
			}
		} else {
			// default behaviour
			item.setImage(fLabelProvider.getImage(element));
			item.setText(fLabelProvider.getText(element));
			// also update the color, if IDHLabelProvider
			if (fLabelProvider instanceof IDHLabelProvider) {
				item.setBackground(((IDHLabelProvider) fLabelProvider).getWrapperBackground(element));
				item.setForeground(((IDHLabelProvider) fLabelProvider).getWrapperForeground(element));
			}
		}
	}

	/**
	 * Updates the labels for all the currently shown elements in the view.
	 * 
	 * <p>
	 * Use this method whenever an external change might affect the labels of the elements (for example for 2-states switches).
	 * </p>
	 * 
	 * @param labelUpdateKind
	 *          choose whether the text, image or both should be updated. Empty set means nothing to be updated
	 */
	public void updateAllLabels(EnumSet<LabelUpdateKind> labelUpdateKind) {
		if (labelUpdateKind.isEmpty()) {
			return;
		}
		Object data = fTree.getData();
		if (!(data instanceof List<?>)) {
			return;
		}
		updateAllLabelsRecursive(labelUpdateKind, (List<?>) data);
	}

	private void updateAllLabelsRecursive(EnumSet<LabelUpdateKind> labelUpdateKind, List wrappersList) {
		if (wrappersList == null || wrappersList.isEmpty()) {
			return;
		}
		for (Object wrapper : wrappersList) {
			if (!(wrapper instanceof IDVTElementWrapper)) {
				continue;
			}
			// call updateLabel for each element
			Object itemCandidate = ((IDVTElementWrapper) wrapper).getItem();
			// A wrapper that is not bound to a live item of this tree is skipped, together with its
			// subtree. Its later siblings are still visited.
			if (!(itemCandidate instanceof TreeItem)) {
				continue;
			}
			TreeItem item = (TreeItem) itemCandidate;
			if (item.isDisposed() || item.getParent() != fTree) {
				// this wrapper is either not visible in the tree, or not visible anymore (a wrapper could have been replaced)
				// but the children won't be visible as well since one of the parents is not; no need to recurse
				continue;
			}
			updateLabel((IDVTElementWrapper) wrapper, labelUpdateKind);
			// update the children list of this wrapper
			updateAllLabelsRecursive(labelUpdateKind, ((IDVTElementWrapper) wrapper).getChildren());
		}
	}

	@Override
	public void setInput(List<IDVTElementWrapper> input, int expandLevel) {
		// disable the current update thread tree items adding
		fDisableUpdateTree = true;
		fYieldCounter = 0;
		if (fLazyUpdateDisabled) {
			testSetItemCount(null, 0, 0);
		} else {
			// cancel the update job
			fUpdateItemCountJob.cancel();
			fUpdateItemCountJob.setItemCount(null, 0, 0, 0);
		}

		fExpandLevel = expandLevel;
		fTree.setRedraw(false);
		fTree.removeAll(); // remove old items and dispose them
		// The old list is cleared after removeAll so the tree no longer has items bound to its
		// wrappers. Because it is cleared in place, a caller must not pass the current input list
		// back in as the new input, or it would be emptied.
		List<IDVTElementWrapper> oldData = getInput();
		if (oldData != null) {
			oldData.clear();
		}
		fTree.setData(input);
		fTree.setRedraw(true);
		// enable the update tree items adding
		fDisableUpdateTree = false;
		fYieldCounter = 0;
		if (input == null) {
			return;
		}
		if (fLazyUpdateDisabled) {
			testSetItemCount(null, input.size(), 0);
		} else {
			// change the item count
			fUpdateItemCountJob.setItemCount(null, input.size(), 0, 0);
			// schedule the job to update the tree
			fUpdateItemCountJob.schedule();
		}
	}

	/**
	 * Checks whether two lists of wrappers are equal. Only the element, the filtered state and the children are checked
	 * 
	 * @param wrapperList1
	 * @param wrapperList2
	 * @return true if the two lists of wrappers are equal.
	 */
	private boolean checkEquals(List<IDVTElementWrapper> wrapperList1, List<IDVTElementWrapper> wrapperList2) {
		// check if both lists are null
		if (wrapperList1 == null && wrapperList2 == null) {
			return true;
		}
		// check if only one of them is null
		if (wrapperList1 == null || wrapperList2 == null) {
			return false;
		}
		// checkfor size equality
		if (wrapperList1.size() != wrapperList2.size()) {
			return false;
		}
		// check each element individual
		for (int i = 0; i < wrapperList1.size(); i++) {
			if (!checkEquals(wrapperList1.get(i), wrapperList2.get(i))) {
				return false;
			}
		}
		return true;
	}

	private boolean checkEquals(IDVTElementWrapper wrapper1, IDVTElementWrapper wrapper2) {
		if (wrapper1 == null && wrapper2 == null) {
			return true;
		}
		if (wrapper1 == null || wrapper2 == null) {
			return false;
		}
		// When both wrappers have no element they count as equal, and their filtered state and
		// children are not compared.
		if (wrapper1.getRfElement() == null && wrapper2.getRfElement() == null) {
			return true;
		}
		if (wrapper1.getRfElement() == null || wrapper2.getRfElement() == null) {
			return false;
		}
		// check for 'equals'
		if (wrapper1.getAdditionalInfo(IDVTElementWrapper.Attribute.IS_FILTERED) != wrapper2
				.getAdditionalInfo(IDVTElementWrapper.Attribute.IS_FILTERED)) {
			return false;
		}
		if (!wrapper1.getRfElement().equals(wrapper2.getRfElement())) {
			return false;
		}

		// recursive here
		if (!checkEquals(wrapper1.getAllChildren(), wrapper2.getAllChildren())) {
			return false;
		}

		return true;
	}

	public List<IDVTElementWrapper> getInput() {
		return ((List<IDVTElementWrapper>) fTree.getData());
	}

	@Override
	public void updateItemWrapperData(TreeItem item, int index) {
		try {

			TreeItem parentItem = item.getParentItem();
			List<IDVTElementWrapper> elements;
			int oldItemCount;
			if (parentItem == null) {
				elements = (List<IDVTElementWrapper>) fTree.getData();
				oldItemCount = fTree.getItemCount();
			} else {
				elements = ((IDVTElementWrapper) parentItem.getData()).getChildren();
				oldItemCount = parentItem.getItemCount();
			}
			int totalItemCount = elements.size();
			// Root and child lists grow in chunks rather than all at once. When SWT asks for an
			// index within 20 of the current end, 50 more items are created at once, and the job
			// is rescheduled to keep filling. Example: with 100 items shown out of 1000 and a
			// request for index 85, the count grows to 150. The job then carries on from 150
			// toward 1000.
			if (oldItemCount < totalItemCount && oldItemCount - 20 < index) {
				// update the item count
				int newItemCount = Math.min(oldItemCount + 50, totalItemCount);
				setItemCount(parentItem, newItemCount, oldItemCount);
				// update the job data
				fUpdateItemCountJob.cancel();
				fUpdateItemCountJob.setItemCount(parentItem, totalItemCount, newItemCount, index);
				// schedule the job again
				fUpdateItemCountJob.schedule();
			}

			if (index >= elements.size()) {
				return;
			}
			IDVTElementWrapper element = elements.get(index);
			if (element == null) {
				return;
			}
			// do not display the filtered elements
			Object isFiltered = element.getAdditionalInfo(IDVTElementWrapper.Attribute.IS_FILTERED);
			// SWT.SetData fires for every virtual item, including filtered ones; those items stay
			// bare, with no data, text or image. Later casts of item.getData() to
			// IDVTElementWrapper must allow for a null result.
			if (isFiltered != null && (Boolean) isFiltered) {
				return;
			}

			// bind the element to the item
			item.setData(element);

			element.setItem(item);
			int numberOfColumns = fTree.getColumnCount();
			if (numberOfColumns > 1 && (fLabelProvider instanceof ITableLabelProvider)) {
				// use provided column providers
				ITableLabelProvider tmpLabelProvider = (ITableLabelProvider) fLabelProvider;
				ArrayList<String> strings = new ArrayList<String>();
				ArrayList<Image> images = new ArrayList<Image>();
				for (int i = 0; i < numberOfColumns; i++) {
					strings.add(tmpLabelProvider.getColumnText(element, i));
					images.add(tmpLabelProvider.getColumnImage(element, i));
				}
				item.setText(strings.toArray(new String[strings.size()]));
				item.setImage(images.toArray(new Image[images.size()]));
				if (EclipseUtils.isAtLeastEclipse411()) {
					item.setImage(images.toArray(new Image[images.size()]));
				}
			} else {
				// default behaviour
				item.setText(fLabelProvider.getText(element));
				item.setImage(fLabelProvider.getImage(element));
				// also update the color, if IDHLabelProvider
				if (fLabelProvider instanceof IDHLabelProvider) {
					item.setBackground(((IDHLabelProvider) fLabelProvider).getWrapperBackground(element));
					item.setForeground(((IDHLabelProvider) fLabelProvider).getWrapperForeground(element));
				}
			}
			// update the selected element state and notify the listeners
			if (element.getSelectedElement() != null) {
				element.setSelectedElement(null);
				fTree.setSelection(item);
				fTree.update();
				if (!TestHelper.isFilteringSyntheticEvents()) {
					fTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent()); // call the listener that is registered
				}
			}
			boolean hasChildren = hasLazyChildren(element);
			// A placeholder count of 1 is set only so that SWT draws an expand arrow. The real
			// child items are created on demand when the SetData events for the children arrive.
			item.setItemCount(hasChildren ? 1 : 0);

			// add the lazy children
			List<IDVTElementWrapper> lazyChildren = getLazyChildren();
			if (lazyChildren != null) {
				element.addChildren(lazyChildren);
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Set the number of subItems for a TreeItem.
	 * 
	 * @param item
	 *          the parent item. null if root items
	 * @param newItemCount
	 *          the total number of subItems that the item should have.
	 * @param oldItemCount
	 *          the old total number of item children
	 * @return true if all items were added, false otherwise
	 */
	private boolean setItemCount(TreeItem item, int newItemCount, int oldItemCount) {
		// check if the thread was stopped
		if (fDisableUpdateTree) {
			return false;
		}
		if (item != null && !item.isDisposed()) {
			for (int i = oldItemCount; i < newItemCount; i++) {
				if (fDisableUpdateTree) {
					return false;
				}
				// !!!! create treeItems without any child item
				fYieldCounter++;
				// Every 1000 created items the creating thread yields to other threads.
				if (fYieldCounter % 1000 == 0) {
					Thread.yield();
				}
				new TreeItem(item, SWT.NONE);
			}
			return true;
		} else if (item == null) {
			if (fTree == null || fTree.isDisposed()) {
				return false;
			}
			for (int i = oldItemCount; i < newItemCount; i++) {
				if (fDisableUpdateTree) {
					return false;
				}
				// !!!! create treeItems without any child item
				fYieldCounter++;
				if (fYieldCounter % 1000 == 0) {
					Thread.yield();
				}
				new TreeItem(fTree, SWT.NONE);
			}
			return true;
		}
		return false;
	}

	/**
	 * ONLY to be used to test each input of any designview.
	 * 
	 * @param item
	 * @param newItemCount
	 * @param oldItemCount
	 * @return true if all items were added, false otherwise
	 */
	protected boolean testSetItemCount(TreeItem item, int newItemCount, int oldItemCount) {
		// check if the thread was stopped
		if (fDisableUpdateTree) {
			return false;
		}
		if (item != null && !item.isDisposed()) {
			for (int i = oldItemCount; i < newItemCount; i++) {
				if (fDisableUpdateTree) {
					return false;
				}
				TreeItem result = new TreeItem(item, SWT.NONE);
				testUpdateItemWrapperData(result, i);
			}
			return true;
		} else if (item == null) {
			if (fTree == null || fTree.isDisposed()) {
				return false;
			}
			for (int i = oldItemCount; i < newItemCount; i++) {
				if (fDisableUpdateTree) {
					return false;
				}

				TreeItem result = new TreeItem(fTree, SWT.NONE);
				testUpdateItemWrapperData(result, i);
			}
			return true;
		}
		return false;
	}

	private void testUpdateItemWrapperData(TreeItem item, int index) {
		try {
			TreeItem parentItem = item.getParentItem();
			List<IDVTElementWrapper> elements;
			if (parentItem == null) {
				elements = (List<IDVTElementWrapper>) fTree.getData();
			} else {
				elements = ((IDVTElementWrapper) parentItem.getData()).getChildren();
			}
			if (index >= elements.size()) {
				return;
			}
			IDVTElementWrapper element = elements.get(index);
			if (element == null) {
				return;
			}
			// bind the element to the item
			item.setData(element);
			element.setItem(item);
			int numberOfColumns = fTree.getColumnCount();
			if (numberOfColumns > 1 && (fLabelProvider instanceof ITableLabelProvider)) {
				// use provided column providers
				ITableLabelProvider tmpLabelProvider = (ITableLabelProvider) fLabelProvider;
				ArrayList<String> strings = new ArrayList<String>();
				ArrayList<Image> images = new ArrayList<Image>();
				for (int i = 0; i < numberOfColumns; i++) {
					strings.add(tmpLabelProvider.getColumnText(element, i));
					images.add(tmpLabelProvider.getColumnImage(element, i));
				}
				item.setText(strings.toArray(new String[strings.size()]));
				item.setImage(images.toArray(new Image[images.size()]));
			} else {
				// default behaviour
				item.setText(fLabelProvider.getText(element));
				item.setImage(fLabelProvider.getImage(element));
				// also update the color, if IDHLabelProvider
				if (fLabelProvider instanceof IDHLabelProvider) {
					item.setBackground(((IDHLabelProvider) fLabelProvider).getWrapperBackground(element));
					item.setForeground(((IDHLabelProvider) fLabelProvider).getWrapperForeground(element));
				}
			}
			// update the selected element state and notify the listeners
			if (element.getSelectedElement() != null) {
				element.setSelectedElement(null);
				fTree.setSelection(item);
				if (!TestHelper.isFilteringSyntheticEvents()) {
					fTree.notifyListeners(SWT.Selection, new DVTSyntheticEvent()); // call the listener that is registered
				}
			}

			boolean hasChildren = hasLazyChildren(element);
			if (hasChildren) {
				// In test mode the whole subtree is built eagerly and recursively, so every
				// element gets an item without waiting for SetData.
				testSetItemCount(item, element.getChildren().size(), 0);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * This returns null here, so no children are added in updateItemWrapperData. Subclasses can
	 * override it to add children.
	 */
	public List<IDVTElementWrapper> getLazyChildren() {
		return null;
	}

	public boolean hasLazyChildren(IDVTElementWrapper element) {
		// the element has children if its children list is not empty
		List<IDVTElementWrapper> children = element.getChildren();
		if (children != null && !children.isEmpty()) {
			return true;
		}
		return false;
	}

}
