/*
 * Shows the wrappers of one hyperlink type in a single-column table and filters them by label as
 * text is typed. initializeHyperlinkActionsList takes the type's list from the map the dialog
 * built and makes it the current list. filterActions, reached through prepareText, sets either a
 * filtered copy or the whole current list as input. Each time the input changes, the first row is
 * selected so that OK has a target.
 */
package ro.evvono.dvt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IFilterableView;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Viewer for the case of multiple hyperlinks
 * 
 *
 */
public class MultipleHyperlinksTableViewer  extends TableViewer implements IFilterableView{

	/**
	 * The same map object the dialog built; only initializeHyperlinkActionsList reads it.
	 */
	private HashMap<String, List<HyperlinkWrapper>> hyperlinkMap; // all the hyperlink actions
	/**
	 * The unfiltered list of the shown type; filtering builds new lists and never changes this
	 * one.
	 */
	private List<HyperlinkWrapper> currentActionList; // current hyperlink actions
	

	public MultipleHyperlinksTableViewer(HashMap<String, List<HyperlinkWrapper>> hyperlinkMap, 
			Composite parent, int style) {
		super(parent, style);
		
		super.setLabelProvider(new ElemLabelProvider());
		super.setContentProvider(new ElemContentProvider());
		this.hyperlinkMap = hyperlinkMap;
	}
	
	private static class ElemLabelProvider extends LabelProvider{
		
		@Override
		public String getText(Object linkWrapper) {
			
			if ( !(linkWrapper instanceof HyperlinkWrapper) ){
				return "";
			}
						
			IRfNamedElement element = ((HyperlinkWrapper) linkWrapper).getHyperlinkAction().getRfNamedElement();
			String label = ((HyperlinkWrapper) linkWrapper).getElementLabel();
			
			// only block elements can be architectures
			if (!(element instanceof IRfBlockElement)){
				return label;
			}
			
			// Only block elements of kind VHDL_ARCHITECTURE get the rewritten label; every other
			// element shows the stored label.
			if (((IRfBlockElement) element).getKind() != IRfNamedElement.ElementKind.VHDL_ARCHITECTURE){
				return label;
			}
			
			// correct display form of the element is used for architectures
			return getArchLabel(label);
		}
		
		/**
		 * Swaps the last two dot-separated segments around " of " and keeps the rest as a prefix:
		 * lib.ent.arch becomes lib.arch of ent, and ent.arch becomes arch of ent. A label with
		 * fewer than two segments gives an empty string.
		 */
		private String getArchLabel(String label) {
			try {
				String[] splitText = label.split("\\.");

				if(splitText.length < 2){
					return "";
				}
				
				StringBuilder archLabel = new StringBuilder();
				for(int i = 0; i < splitText.length - 2 ; i ++){
					archLabel.append(splitText[i]).append(".");
				}
				archLabel.append(splitText[splitText.length - 1]).append(" of ").append(splitText[splitText.length - 2]);

				return archLabel.toString();
				
			} catch (PatternSyntaxException e) {
				DVTLogger.INSTANCE.logError(e);
			}

			return "";
		}
		
		@Override
		public Image getImage(Object linkWrapper) {
			if ( !(linkWrapper instanceof HyperlinkWrapper) ){
				return null;
			}
			
			return ((HyperlinkWrapper) linkWrapper).getElementImage();
		}
	}

	/**
	 * Serves the table although it is a tree provider: the input list becomes the rows, and no
	 * element has children.
	 */
	private static class ElemContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
		
			// Any input that is not a List, including null, yields null instead of rows.
			if ( !(inputElement instanceof List) ){
				return null;
			}
			
			return ((List<?>) inputElement).toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return null;
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return false;
		}
	}
	
	/**
	 * These IFilterableView callbacks for navigation, focus and matcher updates do nothing here.
	 */
	@Override
	public void gotoSelectedElement(String treeId) {
	}

	@Override
	public void setFocusOnTree(String treeId) {
	}

	@Override
	public String prepareText(String textFilterId, String text) {

		// Filtering happens here as a side effect, and null is returned instead of prepared text.
		filterActions(text);
		return null;
	}

	@Override
	public void stringMatcherUpdated(String uIJobTextFilterId) {
	}
	
	private void filterActions(String text) {

		// Before a type has been chosen there is no list to filter.
		if(currentActionList == null){
			return;
		}
		
		if ((text != null) && !text.isEmpty()) {
			StringMatcher localMatcher = ViewsUtils.createCamelCaseOrRegexMatcher(text, true, false);
			List<HyperlinkWrapper> hyperlinkActionsList = new ArrayList<>();

			for (HyperlinkWrapper pVlogLink : currentActionList) {
				
				String elementLabel = pVlogLink.getElementLabel();
				// The match is made against the stored element label, not the "x of y" form shown
				// for architectures.
				if (ViewsUtils.matchCamelCaseOrRegex(localMatcher, elementLabel)) {
					hyperlinkActionsList.add(pVlogLink);
				}
			}

			super.setInput(hyperlinkActionsList);
			
			// SWT ignores select(0) on an empty table, so a filter that matches nothing leaves no
			// selection.
			this.getTable().select(0);
			return;
		}
		
		// Empty or null text restores the full list of the current type.
		super.setInput(currentActionList);
		this.getTable().select(0);
	}
	
	public void initializeHyperlinkActionsList(String defaultSelectedHyperlinkLabel) {
		
		// Switching type shows that type's whole list, because this method applies no filter text.
		// A key that is not in the map gives null input, and getElements then returns null.
		currentActionList = hyperlinkMap.get(defaultSelectedHyperlinkLabel);
		super.setInput(currentActionList);
		this.getTable().select(0);
	}
}
