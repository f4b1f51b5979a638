/*
 * Singleton factory that maps a LazyTreeIteratorType to the tree iterator for a lazy view, mostly
 * by choosing the TreePath comparator handed to TreeIterator. Design hierarchy uses
 * ELTreeIterator, the two wave view signal panels use MultipleSelectionTreeIterator, and unlisted
 * types get a TreeIterator built without a comparator.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.Comparator;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.config.db.ConfigDBViewModel;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.BCCompileOrderModelCommon;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderModel;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.ui.views.lazy.views.quickquery.QuickQueryComparator;

public enum LazyTreeIteratorFactory {
	INSTANCE;

	@SuppressWarnings("unchecked")
	public AbstractTreeIterator getIterator(LazyTreeIteratorType iteratorType, IDVTLazyView lazyView) {
		switch (iteratorType) {
		case LAZY_DESIGN_HIERARCHY:
			// Only this branch returns null for a missing view; the other branches pass the view
			// straight to their constructors.
			if (lazyView == null) {
				return null;
			}
			return new ELTreeIterator(lazyView);
		case LAZY_COMPILE_ORDER:
		case QUICK_COMPILE_ORDER:
			return new TreeIterator(lazyView, (t1,t2) -> {
				// The mode is read on each comparison rather than once, so toggling build-config
				// arg files on a CompileOrderView changes the ordering of an existing iterator.
				boolean isBuildConfigMode = lazyView instanceof CompileOrderView && ((CompileOrderView)lazyView).getShowBuildConfigArgFiles();
				return isBuildConfigMode ? BCCompileOrderModelCommon.TreePathComparator.compare(t1,t2) :
					CompileOrderModel.TreePathComparator.compare(t1, t2);
			});
		case LAZY_TYPES:
			
			return new TreeIterator(lazyView, new Comparator<TreePath>() {
				@Override
				public int compare(TreePath o1, TreePath o2) {
					// A null on either side compares as equal.
					if (o1 == null || o2 == null) {
						return 0;
					}

					// An ancestor sorts before its descendants, so a parent precedes its whole
					// subtree.
					if (TreePath.isParent(o1, o2)) {
						return -1;
					} else if (TreePath.isParent(o2, o1)) {
						return 1;
					}

					Object wr1 = o1.getElement();
					Object wr2 = o2.getElement();

					if (wr1 instanceof IDVTElementWrapper && wr2 instanceof IDVTElementWrapper) {
						Object index1 = ((IDVTElementWrapper) wr1).getAdditionalInfo(IDVTElementWrapper.Attribute.TYPES_INDEX);
						Object index2 = ((IDVTElementWrapper) wr2).getAdditionalInfo(IDVTElementWrapper.Attribute.TYPES_INDEX);
						// Two wrappers whose TYPES_INDEX is an Integer are ordered by index
						// difference, e.g. 3 and 7 give -4; every other pair returns -1.
						if (index1 instanceof Integer && index2 instanceof Integer) {
							return (int) index1 - (int) index2;
						} else {
							return -1;
						}
					} else {
						return -1;
					}
				}
			});
		case LAZY_OUTLINE:
            // The view must be a DVTLazyOutlinePage here, or the cast throws ClassCastException;
            // the outline page supplies its own comparator.
            return new TreeIterator(lazyView, ((DVTLazyOutlinePage)lazyView).getComparator());
        case QUICK_LAZY_OUTLINE:
            return new TreeIterator(lazyView, ((QuickLazyOutlineView)lazyView).getComparator());
		case LAZY_MACROS:
			return new TreeIterator(lazyView, new Comparator<TreePath>() {
				@Override
				public int compare(TreePath o1, TreePath o2) {
					// Equal or null paths compare as 0 before any ancestry check.
					if (o1 == null || o2 == null || o1.equals(o2)) {
						return 0;
					}

					if (TreePath.isParent(o1, o2)) {
						return -1;
					} else if (TreePath.isParent(o2, o1)) {
						return 1;
					}

					int[] inds1 = o1.getIndices();
					int[] inds2 = o2.getIndices();

					// Compares the index arrays position by position over the shorter length, e.g.
					// [0,2,5] against [0,3] returns 2-3 = -1 at the second position.
					for (int i = 0; i < Math.min(inds1.length, inds2.length); i++) {
						if (inds1[i] != inds2[i]) {
							return inds1[i] - inds2[i];
						}
					}

					Object wr1 = o1.getElement();
					Object wr2 = o2.getElement();

					// When the indices agree over the shorter length, language elements are
					// ordered by kind and named elements by name.
					if (wr1 instanceof DVTLanguageElement && wr2 instanceof DVTLanguageElement) {
						return ((DVTLanguageElement) wr1).getKind()
								.compareTo(((DVTLanguageElement) wr2).getKind());
					} else if (wr1 instanceof IRfNamedElement && wr2 instanceof IRfNamedElement) {
						String name1 = ((IRfNamedElement) wr1).getName();
						String name2 = ((IRfNamedElement) wr2).getName();
						// Same-named siblings under one parent keep their position order through
						// getIndexInParent.
						if (o1.getParent().equals(o2.getParent()) && name1.equals(name2)) {
							return o1.getIndexInParent() - o2.getIndexInParent();
						}
						return name1.compareTo(name2);
					} else {
						return -1;
					}
				}
			});
		case LAZY_CONFIG_DB:
			return new TreeIterator(lazyView, ConfigDBViewModel.treePathComparator);
		case LAZY_WAVE_VIEW_SIGNAL_TABLE:
		case LAZY_WAVE_VIEW_SELECTED_SIGNALS_PANEL:
			// The wave view panels use a dedicated iterator that is given no comparator.
			return new MultipleSelectionTreeIterator(lazyView);
		case QUICK_QUERY_VIEW:
			return new TreeIterator(lazyView, QuickQueryComparator.INSTANCE);
		default:
			return new TreeIterator(lazyView);
		}
	}
}
