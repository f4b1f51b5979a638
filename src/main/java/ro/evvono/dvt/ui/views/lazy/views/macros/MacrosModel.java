/*
 * Lazy tree model for the macros view, built from the MacrosWrapper that each registered
 * IMacrosViewContributor returns. The first child query on an empty cache runs computeElements,
 * which gathers the wrappers, merges those whose language elements share a runtime class, and sums
 * the macro counts. getChildrenInternal then maps a tree path to a window of child paths: the top
 * path yields language nodes or categories, a language node yields its categories, and a category
 * yields its macros. Categories are hidden by name according to preferences. resetModel and
 * clearElements empty the cache so the next query recomputes, and listeners hear when computing
 * finishes or is canceled.
 */
package ro.evvono.dvt.ui.views.lazy.views.macros;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTLanguageElement;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEvent;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEventType;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModelStateListener;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class MacrosModel implements IModel {

	/**
	 * Orders tree paths in this sequence: a parent before its descendants, then by the first
	 * differing index, then by kind for two language elements, then by name for two named
	 * elements. Two elements with the same name and the same parent fall back to their index in
	 * the parent. For example, indices [1,3] against [1,1] return 3-1=2, so the first path sorts
	 * after the second.
	 */
	public static final Comparator<TreePath> comparator = new Comparator<TreePath>() {

		@Override
		public int compare(TreePath o1, TreePath o2) {
			if (o1 == null || o2 == null || o1.equals(o2)) {
                return 0;
            } 

			// if o1 is parent of o2 o1 goes first in the tree
			if (TreePath.isParent(o1, o2)) {
                return -1;
            }

			// if o2 is parent of o1, o1 goes after
			if (TreePath.isParent(o2, o1)) {
                return 1;
            }

			int[] inds1 = o1.getIndices();
			int[] inds2 = o2.getIndices();

			for (int i = 0; i < Math.min(inds1.length, inds2.length); i++) {
				if (inds1[i] != inds2[i]) {
                    return inds1[i] - inds2[i];
                }
			}

			Object wr1 = o1.getElement();
			Object wr2 = o2.getElement();

			if (wr1 instanceof DVTLanguageElement<?> && wr2 instanceof DVTLanguageElement<?>) {
                return ((DVTLanguageElement<?>) wr1).getKind().compareTo(((DVTLanguageElement<?>) wr2).getKind());
            }

			if (wr1 instanceof IRfNamedElement && wr2 instanceof IRfNamedElement) {
				String name1 = ((IRfNamedElement) wr1).getName();
				String name2 = ((IRfNamedElement) wr2).getName();
				if (o1.getParent().equals(o2.getParent()) && name1.equals(name2)) {
                    return o1.getIndexInParent() - o2.getIndexInParent();
                }

				return name1.compareTo(name2);
			}

			// Any other pair of elements puts o1 first.
			return -1;
		}
	};



	private IProject project;
	private boolean          hasGUIFilteredElements;
	private boolean          hasMacrosFilteredElements;
	private boolean          hasSearchedElementFiltered;
	/**
	 * The contributor list is fetched once, when the model is created, so contributors registered
	 * later are not queried by this model.
	 */
	private List<IMacrosViewContributor> allMacrosContibutors = DVTViewContributors.getInstance()
			.getAllInstanceOf(IMacrosViewContributor.class);
	private IRfFilterableTreeAccessor macrosView;
	private DVTBaseLabelProvider labelProvider;

	/**
	 * Holds one entry for each language element class added through computeElements; an empty list
	 * is what triggers recomputation.
	 */
	List<MacrosWrapper> allMacroWrappers = new ArrayList<>();
	
	private int nofMacroTotal;
	/**
	 * Equals nofMacroTotal minus the sizes of the categories hidden when the elements were
	 * computed.
	 */
	private int nofNotFilteredTotal;
	private int nofReplMacro;
	private int nofConfigUndefMacro;
	private int nofConfigDefinedMacro;
	private int nofIfndefGuard;
	private List<IDVTModelStateListener> fStateListeners;
	
	public MacrosModel(IProject project, DVTBaseLabelProvider labelProvider, IRfFilterableTreeAccessor macrosView) {
		this.project = project;
		this.labelProvider = labelProvider;
		nofMacroTotal = 0;
		nofNotFilteredTotal = 0;
		this.macrosView = macrosView;
		this.fStateListeners = new ArrayList<>();
	}

	/**
	 * Runs only while the cache is empty, and resets the counters and two of the filter flags.
	 * hasMacrosFilteredElements is not reset here, only by clearElements. If every contributor
	 * returns an empty wrapper, the list stays empty and the next child query computes again.
	 */
	private synchronized void computeElements(IProject project, IProgressMonitor monitor) {

		if (!allMacroWrappers.isEmpty()) {
            return;
        }

		nofMacroTotal = 0;
		nofNotFilteredTotal = 0;
		nofReplMacro = 0;
		nofConfigUndefMacro = 0;
		nofConfigDefinedMacro = 0;
		nofIfndefGuard = 0;
		hasGUIFilteredElements = false;
		hasSearchedElementFiltered = false;

		for (IMacrosViewContributor contibutor : this.allMacrosContibutors) {
			
			// A cancel drops the wrappers gathered so far, so the next call recomputes from the
			// start.
			if (monitor.isCanceled()) {
				// A cancel drops the wrappers gathered so far, so the next call recomputes from
				// the start.
				allMacroWrappers.clear();
				notifyStateListeners(new DVTModelEvent(DVTModelEventType.MODEL_COMPUTING_CANCELED));
				return;
			}
			
			MacrosWrapper languageWrapper = contibutor.getLanguageMacrosWrapper(project, macrosView,monitor);

			// Wrappers with no categories or with empty language info are not kept, but their
			// filter flags still feed the model's flags so the view can tell that results were
			// hidden.
			if(languageWrapper.getAllMacrosByCategory().isEmpty() || languageWrapper.getLanguageElement().getInfo().isEmpty()) {
				hasGUIFilteredElements = hasGUIFilteredElements || languageWrapper.hasGUIFilteredElements();
				hasSearchedElementFiltered = hasSearchedElementFiltered || languageWrapper.hasSearchedElementFiltered();
				continue;
			}

			// A wrapper merged into an existing one is not added, yet its counts are still summed
			// below, so the totals cover every contributor.
			boolean duplicateLanguageElement = computeDuplicateLanguageElement(languageWrapper);

			if (!duplicateLanguageElement) {
                allMacroWrappers.add(languageWrapper);
            }

			nofMacroTotal += languageWrapper.getNofMacros();
			nofNotFilteredTotal += languageWrapper.getNofMacros();
			nofReplMacro += languageWrapper.getNofReplMacro();
			nofConfigUndefMacro += languageWrapper.getNofConfigUndefMacro();
			nofConfigDefinedMacro += languageWrapper.getNofConfigDefinedMacro();
			nofIfndefGuard += languageWrapper.getNofIfndefGuard();

			hasGUIFilteredElements = hasGUIFilteredElements || languageWrapper.hasGUIFilteredElements();
			hasSearchedElementFiltered = hasSearchedElementFiltered || languageWrapper.hasSearchedElementFiltered();

			LinkedHashMap<IRfNamedElement, List<Object>> allMacrosByCategory = languageWrapper.getAllMacrosByCategory();

			if(allMacrosByCategory == null) {
                continue;
            }

			List<IRfNamedElement> categoryList = new ArrayList<>(allMacrosByCategory.keySet());

			for (IRfNamedElement key : categoryList) {

				if(!shouldFilter(key)) {
                    continue;
                }

				// For example, with 120 macros and a hidden "Defines" category of 80,
				// nofNotFilteredTotal ends at 40.
				nofNotFilteredTotal -= languageWrapper.getAllMacrosByCategory().get(key).size();
			}

		}
		notifyStateListeners(new DVTModelEvent(DVTModelEventType.MODEL_COMPUTING_DONE));
	}

	/**
	 * Matches by the exact runtime class of the language element. The first match absorbs the new
	 * wrapper's categories through addMacros, and the result is true. A new wrapper is therefore
	 * added only when no existing wrapper has the same class.
	 */
	private boolean computeDuplicateLanguageElement(MacrosWrapper newLanguageWrapper) {
		
		for (MacrosWrapper existentMacroWrapper : this.allMacroWrappers) {

			DVTLanguageElement<?> languageElement = newLanguageWrapper.getLanguageElement();
			DVTLanguageElement<String> wrapperLanguageElement = existentMacroWrapper.getLanguageElement();

			if (wrapperLanguageElement != null && wrapperLanguageElement.getClass().equals(languageElement.getClass())) {
				LinkedHashMap<IRfNamedElement, List<Object>> allMacrosByCategory = newLanguageWrapper.getAllMacrosByCategory();
				existentMacroWrapper.addMacros(allMacrosByCategory);
				return true;
			}
		}

		return false;
	}
	
	@Override
	public List<TreePath> getChildren(TreePath treePath, int childStartIndex, int childEndIndex, IProgressMonitor monitor) {
		return getChildrenInternal(treePath, childStartIndex, childEndIndex, monitor);
	}

	/**
	 * Returns an empty list when the monitor is canceled, when the project or path is null, when
	 * nothing was computed, or when an index is negative. It returns null when the path matches no
	 * category, and callers treat null as no children.
	 */
	private List<TreePath> getChildrenInternal(TreePath treePath, int startChunkIndex, int endChunkIndex, IProgressMonitor monitor) {
		
		if (monitor.isCanceled()) {
            return Collections.<TreePath> emptyList();
        }

		if (this.project == null || treePath == null) {
            return Collections.<TreePath> emptyList();
        }

		// Locks on the model so that concurrent first queries trigger a single computation.
		synchronized (this) {
			if (this.allMacroWrappers == null || this.allMacroWrappers.isEmpty()) {
				computeElements(this.project, monitor);
			}
		}

		if (this.allMacroWrappers != null && !this.allMacroWrappers.isEmpty()) {

			List<TreePath> result = new ArrayList<>();
			List<Object>  macrosList = null;

			if (startChunkIndex < 0 || endChunkIndex < 0) {
				return Collections.<TreePath> emptyList();
			}

			Object element = treePath.getElement();
			List<Object> categoriesList = new ArrayList<>();

			// The top path is recognized by identity, not by equality.
			if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {

				// With more than one DVT nature on the project, the roots are one node per
				// language, not categories.
				if (ViewsUtils.hasMoreThanOneDVTNature(project)) {
                    return computeResultForLanguageElements(treePath);
                }

				// With a single nature, the roots are the visible categories of the first wrapper
				// that has any.
				for (MacrosWrapper macroWrapper : allMacroWrappers) {
					LinkedHashMap<IRfNamedElement, List<Object>> macrosByCategoryMap = macroWrapper.getAllMacrosByCategory();

					if (macrosByCategoryMap != null && !macrosByCategoryMap.isEmpty()) {
						macrosList = addCategoriesToMacrosList(categoriesList, macrosByCategoryMap);
						break;
					}	
				}

			} else if (element instanceof DVTLanguageElement<?>) {

				for (MacrosWrapper macroWrapper : this.allMacroWrappers) {

					// A language node is matched to its wrapper by equal getInfo values.
					if (!macroWrapper.getLanguageElement().getInfo().equals(((DVTLanguageElement<?>) element).getInfo())) {
                        continue;
                    }

					macrosList = addCategoriesToMacrosList(categoriesList, macroWrapper.getAllMacrosByCategory());
					break;
				}
			} else {

				// Any other element is treated as a category. The code looks for a wrapper that
				// has a category with the same name and class, then takes that category's macros.
				// The loop does not stop at a match, so a later matching wrapper replaces an
				// earlier one's macros.
				for (MacrosWrapper macroWrapper : allMacroWrappers) {
					LinkedHashMap<IRfNamedElement, List<Object>> macrosInCurrentLanguage = macroWrapper.getAllMacrosByCategory();

					if (macrosInCurrentLanguage == null || macrosInCurrentLanguage.isEmpty()) {
						continue;
					}

					Set<IRfNamedElement> categoriesByLanguage = macrosInCurrentLanguage.keySet();

					if (categoriesByLanguage == null || categoriesByLanguage.isEmpty() || !isCategory(treePath , categoriesByLanguage)) {
						continue;
					}

					// Every category of the matching wrapper is recorded so that a child which is
					// itself a category gets labelled by name.
					categoriesList.addAll(categoriesByLanguage);
					String treePathName;
					
					if (element instanceof DummyElement) {
						treePathName = ((DummyElement) element).getName();
					} else {
						treePathName = ((IRfNamedElement) element).getName();
					}					
					
					for (IRfNamedElement category : categoriesByLanguage) {
						if (!category.getName().equals(treePathName)) {
                            continue;
                        }

						macrosList = macrosInCurrentLanguage.get(category);
						break;
					}

				}
			}

			if (macrosList == null) {
				return null;
			}

			// The window is [start, min(end, size)). For example, start 0 and end 1 give only the
			// first child, and a cancel partway returns the children built so far.
			for (int i = startChunkIndex; i < Math.min(endChunkIndex, macrosList.size()); i++) {
				if (monitor.isCanceled()) {
                    return result;
                }

					Object dvtElementWrapper = macrosList.get(i);
					final String text = (categoriesList.contains(dvtElementWrapper)) ? ((IRfNamedElement) dvtElementWrapper).getName()
							: labelProvider.getText(dvtElementWrapper);
					// The child's index is its position in macrosList, including the start offset.
					TreePath child = TreePath.child(treePath, text, i, comparator);

					child.setElement(dvtElementWrapper);
					TreePath prevChild = result.isEmpty() ?  null : result.get(result.size() - 1);
					// Only the immediately preceding sibling is compared, so equal labels that are
					// not adjacent stay as they are.
					if (child.equals(prevChild, true)) {// tell equal sibling paths apart by appending the index
						child.append("@(" + i + ")@");

					}
					result.add(child);
			}
			return result;
		}
		return Collections.<TreePath> emptyList();
	}

	/**
	 * A path counts as a category only if a category has both the same name and the same runtime
	 * class as its element.
	 */
	private boolean isCategory(TreePath treePath, Set<IRfNamedElement> categories) {
		String categoryName;
		Object element = treePath.getElement();

		if ((element instanceof IRfNamedElement) || element instanceof DummyElement) {
			if (element instanceof DummyElement) {
				categoryName = ((DummyElement) element).getName();
			} else {
				categoryName = ((IRfNamedElement) element).getName();
			}

			for (IRfNamedElement category : categories) {
				if (category.getName().equals(categoryName) && category.getClass().equals(element.getClass())) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Returns the visible, non-empty categories as the child list and also appends them to
	 * categoriesList. If a DummyElement key is reached, its macros are returned directly instead,
	 * which flattens that level. Categories recorded before the DummyElement stay in
	 * categoriesList.
	 */
	private List<Object> addCategoriesToMacrosList(List<Object> categoriesList, LinkedHashMap<IRfNamedElement, List<Object>> macrosByCategoryMap) {
		List<Object> macrosList = new ArrayList<>();

		if (macrosByCategoryMap != null && !macrosByCategoryMap.isEmpty()) {	
			for (Map.Entry<IRfNamedElement, List<Object>> entrySet : macrosByCategoryMap.entrySet()) {

				IRfNamedElement key = entrySet.getKey();

				if (key instanceof DummyElement) {
					return macrosByCategoryMap.get(key);
				}

				if (!shouldFilter(key) && macrosByCategoryMap.get(key) != null && !macrosByCategoryMap.get(key).isEmpty()) {
					categoriesList.add(key);
					macrosList.add(key);
				}

			}
		}

		return macrosList;
	}

	/**
	 * Builds one node for each wrapper that has macros in at least one visible category. The index
	 * grows only for emitted nodes, so the indices stay contiguous from 0.
	 */
	private List<TreePath> computeResultForLanguageElements(TreePath treePath) {

		List<TreePath> result = new ArrayList<>();
		int index = 0;

		for (MacrosWrapper macroWrapper : allMacroWrappers) {

			if (macroWrapper.isEmpty() || hasAllCategoriesFiltered(macroWrapper)) {
				continue;
			}

			DVTLanguageElement<String> languageElement = macroWrapper.getLanguageElement();
			String text = labelProvider.getText(languageElement); 
			TreePath child = TreePath.child(treePath, text, index, comparator);

			child.setElement(languageElement);
			TreePath prevChild = result.isEmpty() ? null : result.get(result.size() - 1);

			if (child.equals(prevChild, true)) { // tell equal sibling paths apart
				// by appending the index
				child.append("@(" + index + ")@");

			}
			
			index++;  
			
			result.add(child);
		}

		return result;
	}

	/**
	 * Also returns true for a null or empty category map, so such wrappers get no language node.
	 */
	private boolean hasAllCategoriesFiltered(MacrosWrapper macroWrapper) { 

		LinkedHashMap<IRfNamedElement, List<Object>> allMacrosByCategory = macroWrapper.getAllMacrosByCategory();

		if (allMacrosByCategory == null) {
            return true;
        }
		
		for (IRfNamedElement category : allMacrosByCategory.keySet()) {

			if (!shouldFilter(category)) {
                return false;
            }

		}

		return true;
	}


	@Override
	public Boolean hasChildren(TreePath treePath, IProgressMonitor monitor) {
		// A window of [0,1) is enough to learn whether at least one child exists.
		java.util.List<TreePath> children = getChildrenInternal(treePath, 0, 1, monitor);
		if (children != null && !children.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {
		// Integer.MAX_VALUE is bounded by the list size, so this builds the full child list just
		// to read its last entry.
		java.util.List<TreePath> children = getChildrenInternal(path, 0, Integer.MAX_VALUE, monitor);
		return children == null || children.isEmpty() ? null : children.get(children.size() - 1);
	}

	/**
	 * Descends through the last child at every level until it reaches a path with no children, and
	 * returns the path itself when it has none. Each level builds its full child list.
	 */
	@Override
	public TreePath getEndTreePath(TreePath path, IProgressMonitor monitor) {
		TreePath currentPath = path;
		java.util.List<TreePath> children = getChildrenInternal(currentPath, 0, Integer.MAX_VALUE, monitor);
		if (children == null || children.isEmpty()) {
            return currentPath;
        }
		while (children != null && !children.isEmpty()) {
			currentPath = children.get(children.size() - 1);
			children = getChildrenInternal(currentPath, 0, Integer.MAX_VALUE, monitor);
		}
		return currentPath;
	}

	@Override
	public void resetModel(IProgressMonitor monitor) {
		// Only the wrapper list is cleared. The counters and flags keep their values until the
		// next child query recomputes them.
		if (allMacroWrappers != null) {
            allMacroWrappers.clear();
        }
	}

	/**
	 * Hides a category by its exact name when the matching preference is set. As a side effect it
	 * sets hasMacrosFilteredElements to true, and nothing here sets it back to false. The flag
	 * therefore records whether any call, including calls from getChildren or testGetRoots, met a
	 * hidden category.
	 */
	private boolean shouldFilter(IRfNamedElement macrosKey) {
		
		if (macrosKey.getName().equals("Ifndef Guards") && PrefConst.getMacrosViewVlogdtHideIfndefGuardsLazy()) {
			hasMacrosFilteredElements = true;
			return true;
		}

		if (macrosKey.getName().equals("If(n)def Controls") && PrefConst.getMacrosViewVlogdtHideConfigUnDefinedLazy()) {
			hasMacrosFilteredElements = true;
			return true;
		}

		if (macrosKey.getName().equals("Defines") && PrefConst.getMacrosViewVlogdtHideReplacementLazy()) {
			hasMacrosFilteredElements = true;
			return true;
		}
		
		return false;
	}

	public boolean hasGUIFilteredElements() {
		return hasGUIFilteredElements;
	}

	public boolean hasMacrosFilteredElements() {
		return hasMacrosFilteredElements;
	}

	public boolean hasSearchedElementFiltered() {
		return hasSearchedElementFiltered;
	}

	public int getNofMacroTotal() {
		return nofMacroTotal;
	}

	public int getNofNotFilteredTotal() {
		return nofNotFilteredTotal;
	}
	
	public int getNofReplMacro() {
		return nofReplMacro;
	}

	public int getNofConfigUndefMacro() {
		return nofConfigUndefMacro;
	}

	public int getNofConfigDefinedMacro() {
		return nofConfigDefinedMacro;
	}

	public int getNofIfndefGuard() {
		return nofIfndefGuard;
	}

	/**
	 * Empties each wrapper's macros before dropping the wrappers, and resets the filter flag that
	 * computeElements leaves alone.
	 */
	public void clearElements() {
		
		for (MacrosWrapper macroWrapper : allMacroWrappers) {
			macroWrapper.clearMacros();
		}
		
		hasMacrosFilteredElements = false;
		
		allMacroWrappers.clear();
		
	}
	
	@Override
	public void clearModelCaches() {
		clearElements();
	}
	
	
	/**
	 * Hidden method for testing. DO NOT USE FOR OTHER PURPOSES!
	 */
	public List<Object> testGetRoots() {

		List<Object> result = new ArrayList<>();

		for (MacrosWrapper macroWrapper : this.allMacroWrappers) {
			boolean hasMacros = false;
			IDVTElementWrapper wrapper = null;
			// With more than one DVT nature, categories are nested under a per-language wrapper,
			// and that wrapper is added only if at least one category was visible and non-empty.
			if(ViewsUtils.hasMoreThanOneDVTNature(this.project)) {
				DVTLanguageElement<String> languageElement = macroWrapper.getLanguageElement();
				wrapper = new DVTTreeElementWrapper(languageElement);	
			}
			
			LinkedHashMap<IRfNamedElement, List<Object>> allMacrosByCategory = macroWrapper.getAllMacrosByCategory();
			
			if(allMacrosByCategory == null) {
                continue;
            }
			
			Set<IRfNamedElement> keySet = allMacrosByCategory.keySet();
			
			if(keySet == null) {
                continue;
            }
			
			for (IRfNamedElement category :  keySet) {
				
				if(shouldFilter(category)) {
                    continue;
                }
				
				List<Object> macrosList = allMacrosByCategory.get(category);
				
				if(macrosList.isEmpty()) {
                    continue;
                }
				
				hasMacros = true;
				
				DVTTreeElementWrapper categoryWrapper = new DVTTreeElementWrapper(category);
				
				categoryWrapper.addChildren(macrosList.stream().map(macro -> new DVTTreeElementWrapper(macro))
						.collect(Collectors.toList()));
							
				if(wrapper == null) {
					result.add(categoryWrapper);
				} else {
					wrapper.addChild(categoryWrapper);
				}
				
			}
			
			if(wrapper != null && hasMacros) {
                result.add(wrapper);
            }	
			
		}

		return result;
	}

	public void addStateListener(IDVTModelStateListener listener) {
		fStateListeners.add(listener);
	}

	@Override
	public void notifyStateListeners(DVTModelEvent event) {
		
		if(fStateListeners == null) {
            return;
        }
		
		for(IDVTModelStateListener listener : fStateListeners) {
            listener.stateChanged(event);
        }
	}

	public void clearStateListeners() {
		if(fStateListeners == null) {
            return;
        }
		
		fStateListeners.clear();
	}
}
