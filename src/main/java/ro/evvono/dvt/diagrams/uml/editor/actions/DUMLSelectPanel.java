/*
 * Shows a two-list dialog: the left list holds types that can be added to a UML diagram and the
 * right list holds the types it will show. Confirming builds a new diagram from the edited model.
 * Every edit goes to diagramModelCopy, a copy of the current diagram's model taken when the panel
 * is created, and openEditor builds the new diagram from that copy. setInput fills both lists
 * after dropping elements that content filters match, and switches labels to full names when two
 * shown types share a name. Moves update both the list widgets, through addItemsToPanel, and the
 * copy's left and right types; String placeholders fill an empty list and are never moved.
 */
package ro.evvono.dvt.diagrams.uml.editor.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.actions.DSelectPanelAbstract;
import ro.evvono.dvt.diagrams.uml.UMLDiagram;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.editor.DUMLEditorFactory;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.utils.FilteredList;
import ro.evvono.dvt.diagrams.uml.utils.MouseEnhancedFilteredList;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Panel for selecting the types shown in a UML diagram.
 */

public class DUMLSelectPanel extends DSelectPanelAbstract{
	/**
	 * Placeholder shown when content filters emptied the left list; its text must match the string
	 * that PanelProvider checks, or the placeholder would be labelled "No data."
	 */
	private static final Object[] GUI_FILTERED_CONTENT = new Object[] {"All filtered by Content Filters."};
	private UMLDiagram umlDiagram = (UMLDiagram)getDiagramEditor().getInput().getDiagram();
	/**
	 * This is the model's own configuration, not a copy; it only serves to take diagramModelCopy
	 * on the next field.
	 */
	private UMLDiagramConfiguration diagramConfig = ((UMLDiagram)getDiagramEditor().getInput().getDiagram()).getModel().getConfig();
	private Label filtersLabel;
	private UMLModel diagramModelCopy = umlDiagram.getModel().getCopy(diagramConfig);
	protected Text statusBar;
	
	/**
	 * Labels both lists: String placeholders get fixed text and no icon, and model elements get
	 * their short name, or their full name from getFullNodeName once showPackage has been set by
	 * setInput.
	 */
	public final class PanelProvider extends LabelProvider {
		private boolean showPackage;
		
		public void showPackage(boolean showPackage) {
			this.showPackage = showPackage;
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof String) {
				return null;
			}
			return diagramModelCopy.getIcon(element) ;
		}
		@Override
		public String getText(Object element) {
			if (element instanceof String) {
				if (((String)element).equals("All filtered by Content Filters.")) {
					return "All filtered by Content Filters.";
				}
				// Any String other than the filtered placeholder, such as the NO_DATA entry, is
				// labelled "No data."
				return "No data." ;
			}
			return showPackage ? getFullText(element) : diagramModelCopy.getNodeName(element);
		}
		
		public String getFullText(Object element) {
			if (element instanceof String) {
				if (((String)element).equals("All filtered by Content Filters.")) {
					return "All filtered by Content Filters.";
				}
				return "No data." ;
			}
			return diagramModelCopy.getFullNodeName(element);
		}
		
		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			// Returning true makes viewers refresh the label on any property change.
			return true; // always update the label
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}
	}


	public DUMLSelectPanel(DDiagramEditor diagramEditor, Point location) {
		super(diagramEditor, location, false);
	}
	
	@Override
	public void createFiltersLabel(Composite buttonContainer) {
		filtersLabel = new Label(buttonContainer, SWT.CENTER);		
	}

	

	@Override
	public MouseEnhancedFilteredList createSpecificPanelProviders(Composite container, boolean isLeftPanel) {
		MouseEnhancedFilteredList panel = null;
		// Each side gets its own provider, so setInput has to switch showPackage on both.
		PanelProvider panelProvider = new PanelProvider();
		if (isLeftPanel) {
			// The provider is stored before the list is built because the constructor receives it
			// through the getter.
			setLeftPanelProvider(panelProvider);
			panel = new MouseEnhancedFilteredList(container, SWT.MULTI | SWT.BORDER, 
					getLeftPanelProvider(), true, true, true, true);
			panel.setLabelProvider(getLeftPanelProvider());
		} else {
			setRightPanelProvider(panelProvider);
			panel = new MouseEnhancedFilteredList(container, SWT.MULTI | SWT.BORDER, 
					getRightPanelProvider(), true, true, true, true);
			panel.setLabelProvider(getRightPanelProvider());

		}
		return panel;
	}


	@Override
	public void addStatusBar() {
		statusBar = new Text(fPanelContainer, SWT.READ_ONLY | SWT.BORDER);
		DVTColorUtil.INSTANCE.setBackground(statusBar, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor"));
		DVTColorUtil.INSTANCE.setForeground(statusBar, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.foregroundColor"));
		// Spans the three columns of the panel container and does not grow vertically.
		statusBar.setLayoutData(
				new GridData(SWT.FILL, SWT.BOTTOM, true, false, 3, 0));
	}

	@Override
	public void addButtons(Composite parent) {

	}


	@Override
	public MouseListener getMouseListener(final FilteredList panel) {
		return new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click on the left list adds its selection to the diagram, and one on
				// the right list removes its selection; the same listener serves both lists.
				if (panel == leftPanel) {
					addItems(leftPanel.getSelection());
				} else if (panel == rightPanel) {
					removeItems(rightPanel.getSelection());
				}
			}

			public void mouseDown(MouseEvent e) {
				Object[] elements = leftPanel.getSelection();
				if(elements != null && elements.length != 0) {
					Object o = elements[0];
					if (o instanceof String) {
						return;
					}
					if (o != null) {
						String details = diagramModelCopy.getDetails(o);
						if (details != null) {
							statusBar.setText(details);
						}
					}
				}

			}

			public void mouseUp(MouseEvent e) {
			}
		};
	}


	@Override
	public SelectionListener getSelectionListener(final FilteredList panel) {
		return new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection, such as pressing Enter, is handled like a normal selection,
				// so the status bar shows the details of the first selected element.
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				Object[] elements = panel.getSelection();
				if(elements != null && elements.length != 0  && !(elements[0] instanceof String)) {
					Object o = elements[0];
					if (o != null) {
						String details = diagramModelCopy.getDetails(o);
						if (details != null) {
							statusBar.setText(details);
						}
					}

				}
			}
		};
	}


	@Override
	public void setInput() {
		boolean isFiltered = false;
		boolean showPackage = false;
		// Identity-based sets keep elements that are equal but distinct objects as separate
		// entries.
		Set<Object> lefTypesCopy = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		lefTypesCopy.addAll(diagramModelCopy.getLeftTypes());
		Set<Object> rightTypesCopy = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		rightTypesCopy.addAll(diagramModelCopy.getRightTypes().values());
		Set<String> names = new HashSet<String>() ;

		// filter left types
		for (final Iterator<Object> iterator = lefTypesCopy.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			// Definitions are filtered and named through their named element, but iterator.remove
			// drops the original entry from the set.
			if(element instanceof IRfDefElement){
				element = ((IRfDefElement) element).getNamedElement();
			}
			IRfNamedElement namedElement = (IRfNamedElement) element;
			DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.DIAGRAM, 
					(IRfNamedElement) element, () -> namedElement.getNameForDiagram());
			if(filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED){
				isFiltered = true;
				iterator.remove();
			}
			else {
				// Labels are collected across both lists, and one repeat is enough; for example
				// two classes named Node in different packages make the second add return false,
				// so showPackage becomes true and later checks short-circuit.
				if (!showPackage && !names.add(leftPanel.getLabelProvider().getText(namedElement))) {
					showPackage = true ;
				}
			}
			
		}

		// filter right types
		for (final Iterator<Object> iterator = rightTypesCopy.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			if(element instanceof IRfDefElement){
				element = ((IRfDefElement) element).getNamedElement();
			}
			IRfNamedElement namedElement = (IRfNamedElement) element;
			DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.DIAGRAM, 
					(IRfNamedElement) element, () -> namedElement.getNameForDiagram());
			if(filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED){
				isFiltered = true;
				iterator.remove();
			}
			else {
				if (!showPackage && !names.add(leftPanel.getLabelProvider().getText(namedElement))) {
					showPackage = true ;
				}
			}
		}

		if(isFiltered){
			filtersLabel.setImage(DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON));
			filtersLabel.setToolTipText("Content Filters matched!");
		} else filtersLabel.setImage(null);

		((PanelProvider)getLeftPanelProvider()).showPackage(showPackage);
		((PanelProvider)getRightPanelProvider()).showPackage(showPackage);

		// With full names turned on, the lists no longer require each label to be unique.
		leftPanel.setTextUnique(!showPackage);
		rightPanel.setTextUnique(!showPackage);
		// An empty left list gets a placeholder: GUI_FILTERED_CONTENT if any element was filtered
		// out, otherwise NO_DATA. The right list is set even when it is empty.
		if (lefTypesCopy.isEmpty()) {
			if(isFiltered){
				leftPanel.setElements(GUI_FILTERED_CONTENT);
			} else {
				leftPanel.setElements(NO_DATA);
			}
		} else {
			leftPanel.setElements(lefTypesCopy.toArray());
		}
		rightPanel.setElements(rightTypesCopy.toArray());
	}

	
	
	@Override
	public void addItems(Object[] items) {
		addItemsToPanel(items, leftPanel, rightPanel);
		// The widgets move first, then the selected items go to the copy's right types and its
		// left types are recomputed from their current value.
		diagramModelCopy.setRightTypes(new ArrayList<>(Arrays.asList(items)));
		diagramModelCopy.updateLeftTypes(diagramModelCopy.getLeftTypes());
		
	}

	@Override
	public void removeItems(Object[] items) {
		addItemsToPanel(items, rightPanel, leftPanel);
		diagramModelCopy.removeRightTypes(Arrays.asList(items));
	}

	@Override
	public void addAll() {
		addItemsToPanel(leftPanel.getElements(), leftPanel, rightPanel);
		// The copy moves every left type it holds, keyed by generateID, and then clears the left
		// set; the widget move above only covers elements shown in the left list.
		for (Object element : diagramModelCopy.getLeftTypes()) {
			diagramModelCopy.getRightTypes().put(diagramModelCopy.generateID(element), element);
		}
		diagramModelCopy.setLeftTypes(new LinkedHashSet<>());
	}

	@Override
	public void removeAll() {
		addItemsToPanel(rightPanel.getElements(), rightPanel, leftPanel);
		// Takes a snapshot of the values so that removeRightTypes receives a list rather than a
		// live view of the map.
		List<Object> rightTypes = new ArrayList<>(diagramModelCopy.getRightTypes().values());
		diagramModelCopy.removeRightTypes(rightTypes);
	}
	
	
	private void addItemsToPanel(Object[] items, MouseEnhancedFilteredList source, MouseEnhancedFilteredList destination) {
		// Does nothing when the selection is empty or includes a placeholder, so placeholders
		// never move between lists.
		if(items == null || items.length < 1) {
			return;
		}
		List<Object> itemsList = Arrays.asList(items);

		if(itemsList.contains(GUI_FILTERED_CONTENT[0]) || itemsList.contains(NO_DATA[0])){
			return;
		}
		// Items are keyed by their left-panel label, so selected items with the same label
		// collapse to the last one.
		Map<String,Object> sourceMap = new HashMap<>();
		
		for (Object item : items) {
				sourceMap.put(leftPanel.getLabelProvider().getText(item), item);
		}
		// For example, moving A and B out of [A, B, C] leaves [C] in the source; if nothing is
		// left, the placeholder depends on whether the filter icon is showing.
		final List<Object> temp = removeAll(new ArrayList<Object>(Arrays.asList(source.getElements())), sourceMap);
		if(temp.isEmpty()){
			if(filtersLabel.getImage() != null){
				source.setElements(GUI_FILTERED_CONTENT);
			} else source.setElements(NO_DATA);
		}
		else{
			source.setElements(temp.toArray());
		}
		List<Object> destinationList = new ArrayList<>(Arrays.asList(destination.getElements()));
		// Placeholders are removed from the destination before the moved items are appended at its
		// end.
		if(destinationList.contains(NO_DATA[0]) || destinationList.contains(GUI_FILTERED_CONTENT[0])){
			destinationList.remove(NO_DATA[0]);
			destinationList.remove(GUI_FILTERED_CONTENT[0]);
		}
		destinationList.addAll(sourceMap.values());
		destination.setElements(destinationList.toArray());
		// new int[1] is {0}, so both lists end with their first row selected.
		source.setSelection(new int[1]);
		destination.setSelection(new int[1]);
	}
	
	/**
	 * Keeps the order of source and drops elements whose label is a key of toRemove, stopping
	 * after toRemove.size() removals; for example [A, B, C] with keys {A, C} gives [B]. An empty
	 * map returns source itself.
	 */
	public <T> List<T> removeAll(List<T> source, Map<String, ? extends T> toRemove) {
	    if (toRemove.isEmpty())
	        return source; 
	    List<T> result = new ArrayList<T>(source.size());
	    int removeCount = toRemove.size();
	    for (T element : source) {
	      if (removeCount != 0 && toRemove.containsKey(leftPanel.getLabelProvider().getText(element)))
	        removeCount--;
	      else
	        result.add(element);
	    }
	    return result;
	  }

	@Override
	public void openEditor(boolean newEditor) {
		if (umlDiagram == null)
			return;		
		// The copy is marked with kind NA before the new diagram is built from it.
		diagramModelCopy.setDiagramKind(UMLModel.DiagramKind.NA);
		DUMLEditorFactory editorFactory = DUMLEditorFactory.getInstance().newUMLDiagram(diagramModelCopy);
		// The dialog closes before the editor opens; a null factory means that nothing opens.
		close();
		if (editorFactory != null) {
			// the editor will open in a new instance of DVT
			if (newEditor) {
				editorFactory.openNewEditor();
			}  else {
				editorFactory.openReuseEditor(getDiagramEditor());
			} 
		}
	}

	
	
}
