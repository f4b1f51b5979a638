/*
 * Builds the styled text and icons for a file search result tree whose entries are workspace
 * resources and matched line elements. update() takes each cell's text from getText, which
 * decorates the plain text from getLabelProviderText. It then layers styles on that text: bold for
 * elements in the matched-bold set, decoration style for a line's trailing extra info, qualifier
 * style for the "N:" line prefix, and a highlight over the searched element. Resource labels are
 * arranged by the order flag and followed by exact and potential match counts read from the page's
 * content provider. The provider listens to the search preference store so that the
 * potential-match foreground color follows preference changes, and dispose must run to unregister
 * that listener.
 */
package ro.evvono.dvt.ui.search;

import java.text.MessageFormat;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelDecorator;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.search.internal.ui.SearchPreferencePage;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.model.WorkbenchLabelProvider;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.ui.search.ui.SearchMessages;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

public abstract class BaseFileLabelProvider extends StyledCellLabelProvider implements ILabelProvider, IPropertyChangeListener {

	/**
	 * Order flags for resource labels. getLabelProviderText treats 1 and 2 as label-first; any
	 * other value takes the path branch, and only 3 appends the label after the path.
	 */
	public static final int SHOW_LABEL = 1;
	public static final int SHOW_LABEL_PATH = 2;
	public static final int SHOW_PATH_LABEL = 3;
	public static final int SHOW_PATH = 4;
	public static final int SHOW_POSSIBLE_MATCHES = 5;
	
	/**
	 * MessageFormat pattern with two arguments, for example "A.java - proj/src".
	 */
	private static final String fgSeparatorFormat= "{0} - {1}"; //$NON-NLS-1$
	public static final String HIGHLIGHT_BG_COLOR_NAME = "org.eclipse.search.ui.match.highlight";
	
	private WorkbenchLabelProvider fLabelProvider;
	private AbstractTextSearchViewPage fPage;
	private BaseFileSearchPage resultPage;

	private int fOrder;
	/**
	 * Reused by every separator format call; both slots are overwritten right before each use.
	 */
	private String[] fArgs= new String[2]; // Argument cache.

	protected Image fLineMatchImage;
	
	protected Image fLineMatchReadImage;
	protected Image fLineMatchWriteImage;
	
	protected Image fLineMatchReadWriteImage;
	
	/**
	 * Elements whose whole label is drawn bold. It can be replaced through setMatchedBold, and
	 * update tolerates a null set.
	 */
	private HashSet<Object> fMatchedBold= new HashSet<Object>();

	private final Styler fBoldStyler;
	private final Styler fSearchedElementStyler;
	private final Styler fPossibleSearchedElementStyler;
	private ILabelDecorator fLabelDecorator;
	/**
	 * Read by the possible-match styler each time it applies, so a new color from a preference
	 * change reaches later repaints.
	 */
	private Color fForegroudPossibleMatchColor;

	
	public BaseFileLabelProvider(AbstractTextSearchViewPage page, int orderFlag, ILabelDecorator decorator) {
		super();
		this.fLabelProvider= new WorkbenchLabelProvider();
		this.fOrder= orderFlag;

		fPage= page;
		
		fLineMatchImage= DVTImages.imageCache.getImage(DVTImages.DESC_SEARCH_LINE);

		fLineMatchReadImage = DVTImages.imageCache.getImage(DVTImages.SEARCH_READ_HIT);
		fLineMatchWriteImage = DVTImages.imageCache.getImage(DVTImages.SEARCH_WRITE_HIT);
		fLineMatchReadWriteImage = DVTImages.imageCache.getImage(DVTImages.SEARCH_READ_WRITE_HIT);

		fLabelDecorator= decorator;
		
		// Registered here and removed only in dispose, so every instance must be disposed.
		SearchPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		updateForegroundPossibleMatchColor();
		
		fBoldStyler = new Styler() {
			FontRegistry fontRegistry = JFaceResources.getFontRegistry();
			
			@Override
			public void applyStyles(TextStyle textStyle) {
				// Display.getCurrent is null off the UI thread; the styler then leaves the text
				// style untouched instead of failing.
				Display current = Display.getCurrent();
				if (current == null) {
					return;
				}
				// Takes the registry's bold variant of the font named by the system font's first
				// FontData entry.
				textStyle.font = fontRegistry.getBold(current.getSystemFont().getFontData()[0].getName());
			}
		};
		fPossibleSearchedElementStyler = new Styler() {
			FontRegistry fontRegistry = JFaceResources.getFontRegistry();
			ColorRegistry colorRegistry= JFaceResources.getColorRegistry();
			
			@Override
			public void applyStyles(TextStyle textStyle) {
				Display current = Display.getCurrent();
				if (current == null) {
					return;
				}
				// The possible-match styler differs from the searched-element styler only by this
				// preference-driven foreground color.
				textStyle.foreground = fForegroudPossibleMatchColor;
				textStyle.background = colorRegistry.get(HIGHLIGHT_BG_COLOR_NAME);
				textStyle.font = fontRegistry.getBold(current.getSystemFont().getFontData()[0].getName());
			}
		};
		fSearchedElementStyler = new Styler() {
			FontRegistry fontRegistry = JFaceResources.getFontRegistry();
			ColorRegistry colorRegistry= JFaceResources.getColorRegistry();
			
			@Override
			public void applyStyles(TextStyle textStyle) {
				Display current = Display.getCurrent();
				if (current == null) {
					return;
				}
				textStyle.background = colorRegistry.get(HIGHLIGHT_BG_COLOR_NAME);
				textStyle.font = fontRegistry.getBold(current.getSystemFont().getFontData()[0].getName());
			}
		};

	}

	/**
	 * Does nothing when the preference has no color, or when the current color is not disposed and
	 * already has the same RGB. Otherwise it replaces the field with the color DVTColorUtil
	 * returns for the new RGB.
	 */
	private void updateForegroundPossibleMatchColor() {
		RGB newRGB= SearchPreferencePage.getPotentialMatchForegroundColor();
		if (newRGB == null) {
			return;
		}
		if (fForegroudPossibleMatchColor != null) {
			if (!fForegroudPossibleMatchColor.isDisposed() && newRGB.equals(fForegroudPossibleMatchColor.getRGB())) {
				return;
			}
		}
		fForegroudPossibleMatchColor= DVTColorUtil.INSTANCE.getColor(newRGB);
	}

	@Override
	public void update(ViewerCell cell) {
		try {
			HashSet<Object> matchedElements = getMatchedBold();
			Object cellElement = cell.getElement();
			boolean isBold= matchedElements != null && matchedElements.contains(cellElement);
			String cellText= getText(cellElement);
			
			Region extraInfoRegion = getExtraInfoRegion(cellElement, cellText);
			Region lineNumberRegion= null;
			boolean isPossibleMatch = false;
			if (cellElement instanceof LineElement) {
				isPossibleMatch = ((LineElement) cellElement).isPossibleMatch();
				// index of first ":" - lineNumber separator
				int indexOfColon = cellText.indexOf(":");
				if (indexOfColon != -1) {
					lineNumberRegion = new Region(0, cellText.indexOf(":") + 1);
				}
			}
			
			Region searchedElementRegion = getSearchedElementRegion(cellElement, cellText);
			
			StyledString styledString= new StyledString(cellText);
			if (isBold)
				styledString.setStyle(0, cellText.length(), getBoldStyler());
				
			// setStyle requires a subrange of the string, so each region is bounds-checked before
			// use and skipped if it falls outside.
			if (extraInfoRegion != null) {
				boolean extraInfoRegionInsideCellText = extraInfoRegion.getOffset() >= 0
						&& extraInfoRegion.getOffset()
								+ extraInfoRegion.getLength() <= styledString
								.getString().length();
				
				if (extraInfoRegionInsideCellText) {
					styledString.setStyle(extraInfoRegion.getOffset(),
							extraInfoRegion.getLength(),
							StyledString.DECORATIONS_STYLER);
				}
			}
			
			if (lineNumberRegion != null) {
				boolean lineNumberRegionInsideCellText = lineNumberRegion.getOffset() >= 0 && lineNumberRegion.getOffset() + lineNumberRegion.getLength() <= styledString.getString().length();
				if (lineNumberRegionInsideCellText) {
					styledString.setStyle(lineNumberRegion.getOffset(), lineNumberRegion.getLength(), StyledString.QUALIFIER_STYLER);
				}
				
			}
			
			if (searchedElementRegion != null) {
				boolean searchedElementRegionInsideCellText = searchedElementRegion.getOffset() >= 0
						&& (searchedElementRegion.getOffset()
								+ searchedElementRegion.getLength()) <= styledString
								.getString().length();
				if (searchedElementRegionInsideCellText) {
					styledString.setStyle(searchedElementRegion.getOffset(),
							searchedElementRegion.getLength(),
							getSearchedElementStyler(isPossibleMatch));
				}
			}
			// The cell gets the plain text together with the computed ranges; super.update then
			// applies them to the cell.
			cell.setText(cellText);
			cell.setStyleRanges(styledString.getStyleRanges());
			cell.setImage(getImage(cellElement));
			super.update(cell);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}		
	}

	
	/**
	 * Assumes the extra info is the last thing in the text, as getLineElementText appends it last.
	 * For "7: x = 1 int" with extra info "int", offset = 12 - 3 = 9.
	 */
	protected Region getExtraInfoRegion(Object cellElement, String cellText) {
		if (!(cellElement instanceof LineElement)) {
			return null;
		}
		
		String extraInfo = ((LineElement) cellElement).getExtraInfo();
		if (extraInfo == null) {
			return null;
		}
		
		int grayLength = extraInfo.length();
		int extraInfoOffset = cellText.length() - grayLength;
		return new Region(extraInfoOffset, grayLength);
	}
	
	/**
	 * The element's own offset is counted from the start of the text after the line prefix, so it
	 * is shifted past the first colon and the following space. For "12: foo bar" with offset 4,
	 * colon index 2 gives 4 + 2 + 2 = 8, the "b" of "bar". Returns null for non-line elements, a
	 * missing searched element, or offset -1.
	 */
	protected Region getSearchedElementRegion(Object cellElement, String cellText) {
		if (!(cellElement instanceof LineElement)) {
			return null;
		}
		
		String searchedElement = ((LineElement) cellElement).getSearchedElement();
		if (searchedElement == null) {
			return null;
		}
		
		int searchedElementOffset = ((LineElement)cellElement).getSearchedElementOffset();
		if (searchedElementOffset == -1) {
			return null;
		}
		
		//add 2 for ': ' added between line number and actual suggestion text
		int indexOfColon = cellText.indexOf(":");
		if (indexOfColon != -1) {
			searchedElementOffset += cellText.indexOf(":") + 2;
		}
			
		int grayLength = searchedElement.length();
		return new Region(searchedElementOffset, grayLength);
	}
	
	
	protected void measure(Event event, Object element) {
		super.measure(event, element);
	}

	public void setOrder(int orderFlag) {
		this.fOrder= orderFlag;
	}
	
	public int getOrder() {
		return fOrder;
	}
	
	public HashSet<Object> getMatchedBold() {
		return fMatchedBold;
	}
	
	/**
	 * Replaces the set by reference; update treats null as "nothing bold".
	 */
	public void setMatchedBold(HashSet<Object> matchedBold) {
		fMatchedBold= matchedBold;
	}

	/*
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		// A LabelDecorator is given the default decoration context; in both branches a null
		// decoration falls back to the undecorated text.
		String text= getLabelProviderText(element);
		if (fLabelDecorator != null) {
			if (fLabelDecorator instanceof LabelDecorator) {
				LabelDecorator labelDecorator= (LabelDecorator)fLabelDecorator;
				String decorated= labelDecorator.decorateText(text, element, DecorationContext.DEFAULT_CONTEXT);
				if (decorated != null)
					return decorated;
			} else {
				String decorated= fLabelDecorator.decorateText(text, element);
				if (decorated != null)
					return decorated;
			}
		}
		return text;
	}


	/**
	 * Line elements get their line text and non-resource elements get null. A resource that no
	 * longer exists gets the removed-resource message. Otherwise the parent path is used, made
	 * relative when it has no device. For /proj/src/A.java with SHOW_LABEL_PATH this gives "A.java
	 * - proj/src", with separators in the operating system's form.
	 */
	public String getLabelProviderText(Object element) {
		if (element instanceof LineElement)
			return getLineElementText((LineElement) element);
		
		if (!(element instanceof IResource))
			return null;
		
		IResource resource= (IResource)element;
		String text= null;
		
		if (!resource.exists())
			text= SearchMessages.FileLabelProvider_removed_resource_label;
		else {
			IPath path= resource.getFullPath().removeLastSegments(1);
			if (path.getDevice() == null)
				path= path.makeRelative();
			
			if (fOrder == SHOW_LABEL || fOrder == SHOW_LABEL_PATH) {
				text= fLabelProvider.getText(resource);
				if (path != null && fOrder == SHOW_LABEL_PATH) {
					fArgs[0]= text;
					fArgs[1]= path.toOSString();
					text= MessageFormat.format(fgSeparatorFormat, fArgs); 
				}
			} else {
	
				if (path != null)
					text= path.toOSString();
				else
					text= ""; //$NON-NLS-1$
					
				if (fOrder == SHOW_PATH_LABEL) {
					fArgs[0]= text;
					fArgs[1]= fLabelProvider.getText(resource);
					text= MessageFormat.format(fgSeparatorFormat, fArgs); 
				}
			}
		}
		
		// Both counts stay zero for folders, projects and missing input, so those resources show
		// only the text built above.
		int exactMatchCount = 0;
		int possibleMatchCount = 0;
		
		AbstractTextSearchResult result= fPage.getInput();
		// Requires the page to be a BaseFileSearchPage, since the content provider is taken from
		// it.
		resultPage = (BaseFileSearchPage) fPage;
		if (result != null) {
			IFileSearchContentProvider resultContentProvider= resultPage.getContentProvider();
			
			if (resource instanceof IFile) {
				// Counts are those the content provider reports as displayed for this file.
				ExactAndPotentialMatchesPerResourcePair matchCountPair = resultContentProvider.getDisplayedPerResource(resource);
				exactMatchCount = matchCountPair.getExactMatches();
				possibleMatchCount = matchCountPair.getPotentialMatches();
			}
		}
		if (exactMatchCount < 1 && possibleMatchCount < 1) {
			return text;
		}

		String format_possible_match = SearchMessages.FileLabelProvider_count_format_possible_match;
		String format_only_possible_match = SearchMessages.FileLabelProvider_count_format_only_possible_match;
		
		//literally the possible matches count, if > 0
		if (possibleMatchCount != 0) {
			if (exactMatchCount != 0) {
				if (possibleMatchCount == 1 && exactMatchCount == 1) {
					return MessageFormat.format(SearchMessages.FileLabelProvider_count_format_one_exact_one_possible_match, text, exactMatchCount, possibleMatchCount);
				}
				if (possibleMatchCount == 1) {
					return MessageFormat.format(SearchMessages.FileLabelProvider_count_format_one_possible_match, text, exactMatchCount, possibleMatchCount);
				}
				if (exactMatchCount == 1) {
					return MessageFormat.format(SearchMessages.FileLabelProvider_count_format_one_exact_possible_match, text, exactMatchCount, possibleMatchCount);
				}
				return MessageFormat.format(format_possible_match, text, exactMatchCount, possibleMatchCount);
			} else {
				if (possibleMatchCount == 1) {
						return MessageFormat.format(SearchMessages.FileLabelProvider_count_format_only_one_possible_match, text, possibleMatchCount);
				}
				return MessageFormat.format(format_only_possible_match, text, possibleMatchCount);
			}
		} else {
			// No potential matches: singular or plural exact-match format with (text, count).
			if (exactMatchCount == 1) {
				String format= SearchMessages.FileLabelProvider_single_match_format;
				return MessageFormat.format(format, text, exactMatchCount);
			}
			String format= SearchMessages.FileLabelProvider_count_format; 
			return MessageFormat.format(format, text, exactMatchCount);
		}
	}

	/*
	 * Creates text for a line entry in the tree.
	 * 
	 * @param element
	 *            The element for which to create the label.
	 * @return The line element text.
	 */
	private String getLineElementText(LineElement element) {
		// Builds "line: trimmed contents", then the potential-match note, then the extra info. The
		// extra info must stay last because getExtraInfoRegion measures it from the end.
		StringBuilder result= new StringBuilder();
		result.append(element.getLine()); 
		result.append(": "); //$NON-NLS-1$
		result.append(element.getContents().trim()); 
		
		// Any count above zero from the element for the current input adds the potential-match
		// note.
		int numberOfMatches = element.getNumberOfMatches(fPage.getInput(), true);
		if (numberOfMatches > 0) {
			result.append(" (potential match)");
		}
		if (element.getExtraInfo() != null) {
			result.append(" " + element.getExtraInfo());
		}

		return result.toString();
	}

	/*
	 * @see ILabelProvider#getImage(Object)
	 */
	public Image getImage(Object element) {
		// Same decorator rule as getText: a null decorated image falls back to the base image.
		Image image= getLabelProviderImage(element);

		if (fLabelDecorator != null) {
			if (fLabelDecorator instanceof LabelDecorator) {
				LabelDecorator labelDecorator= (LabelDecorator)fLabelDecorator;
				Image decorated= labelDecorator.decorateImage(image, element, DecorationContext.DEFAULT_CONTEXT);
				if (decorated != null) {
					return decorated;
				}
			} else {
				Image decorated= fLabelDecorator.decorateImage(image, element);
				if (decorated != null) {
					return decorated;
				}
			}
		}
		return image;
	}
	
	protected Image getLabelProviderImage(Object element) {
		if (element instanceof LineElement) {
			// The checks run in order, so an element flagged both as a read or getter and as a
			// write or setter shows the read image. The plain line image is used only when no
			// access flag is set.
			if (((LineElement)element).isReadAccess() || ((LineElement)element).isGetterAccess()) {
				return fLineMatchReadImage;
			} else if (((LineElement)element).isWriteAccess() || ((LineElement)element).isSetterAccess()) {
				return fLineMatchWriteImage;
			} else if (((LineElement)element).isReadWriteAccess()) {
				return fLineMatchReadWriteImage;
			} else {
				return fLineMatchImage;
			}
		} else if (!(element instanceof IResource))
			return null;
		
		// Resources take the workbench icon; other non-line elements get no image.
		Image image= fLabelProvider.getImage(element);
		return image;
	}

	/*
	 * @see ILabelProvider#dispose()
	 */
	public void dispose() {
		// Also disposes the decorator passed to the constructor, so this provider owns it.
		super.dispose();
		SearchPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		fLabelProvider.dispose();
		if (fLabelDecorator != null)
			fLabelDecorator.dispose();
	}

	/*
	 * @see ILabelProvider#isLabelProperty(Object, String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Only the workbench label provider decides which properties affect labels.
		return fLabelProvider.isLabelProperty(element, property);
	}

	/*
	 * @see ILabelProvider#removeListener(ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
		// Listeners are removed from all three providers, matching addListener.
		super.removeListener(listener);
		fLabelProvider.removeListener(listener);
		if (fLabelDecorator != null)
			fLabelDecorator.removeListener(listener);
	}

	/*
	 * @see BaseLabelProvider#addListener(ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
		// Registered on the workbench provider and the decorator too, so label changes from any of
		// them reach the viewer.
		super.addListener(listener);
		fLabelProvider.addListener(listener);
		if (fLabelDecorator != null)
			fLabelDecorator.addListener(listener);
	}
	
	public Styler getBoldStyler() {
		return fBoldStyler;
	}

	public Styler getSearchedElementStyler(boolean isPossibleMatch) {
		// The preference is read on every call, so toggling emphasis takes effect on the next
		// repaint.
		boolean searchViewPotentialMatchEmphasizeColorPreferenceValue = SearchPreferencePage.arePotentialMatchesEmphasized();
		
		return (isPossibleMatch && searchViewPotentialMatchEmphasizeColorPreferenceValue) ? fPossibleSearchedElementStyler : fSearchedElementStyler;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only the potential-match foreground color key triggers a color refresh; other preference
		// changes are ignored.
		if ("org.eclipse.search.potentialMatch.fgColor".equals(event.getProperty())) {
			updateForegroundPossibleMatchColor();
		}		
	}
	
}
