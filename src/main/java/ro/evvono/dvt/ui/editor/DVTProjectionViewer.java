package ro.evvono.dvt.ui.editor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BlockTextSelection;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.PaintManager;
import org.eclipse.jface.text.TabsToSpacesConverter;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTDocumentCommon;

/**
 * Custom implementation of ProjectionViewer. Needed for ContentAssistant
 * behavior (ctrl + space invokes ContentAssistantAction).
 */

public class DVTProjectionViewer extends ProjectionViewer {


  /**
   * Auto-edit strategy applied after the partition strategies; set by setTabsToSpacesConverter and
   * cleared by unconfigure. The detect-indentation path casts it to TabsToSpacesConverter, so it
   * must be one of those.
   */
  private IAutoEditStrategy fTabsToSpacesConverter;
  /**
   * Selection cache read by getSelection; it is rebuilt when it is null, when fSelectionChanged is
   * set, or when the block-selection mode no longer matches.
   */
  private volatile ISelection fCachedSelection;
  /**
   * Starts true so the first getSelection call computes a selection. Every widget listener below
   * sets it again, and getSelection clears it after rebuilding the cache.
   */
  private volatile boolean fSelectionChanged = true;

  private DVTEditor fEditor;

  private TabsToSpacesConverter fDetectIndentationTabsToSpacesConverter;

  public DVTProjectionViewer(Composite parent, IVerticalRuler ruler,
                             IOverviewRuler overviewRuler, boolean showsAnnotationOverview,
                             int styles, DVTEditor editor) {
    // The super constructor creates the text widget, so getTextWidget() below can install
    // listeners on it.
    super(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
    this.fEditor = editor;

    StyledText textWidget = this.getTextWidget();
    // Selection, caret, key and verify-key events all mark the cached selection as stale. Any way
    // the user moves the caret or the selection must reach one of these listeners, or getSelection
    // returns an out-of-date value.
    textWidget.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        fSelectionChanged = true;
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        fSelectionChanged = true;
      }
    });
    textWidget.addCaretListener(new CaretListener() {
      @Override
      public void caretMoved(CaretEvent event) {
        fSelectionChanged = true;

      }
    });
    textWidget.addKeyListener(new KeyListener() {
      @Override
      public void keyReleased(KeyEvent e) {
        fSelectionChanged = true;

      }

      @Override
      public void keyPressed(KeyEvent e) {
        fSelectionChanged = true;

      }
    });
    textWidget.addVerifyKeyListener(new VerifyKeyListener() {
      @Override
      public void verifyKey(VerifyEvent event) {
        fSelectionChanged = true;
      }
    });


  }

  @Override
  public void doOperation(int operation) {
    // if we press ctrl + space => content assist will trigger and it will raise a
    // context information popup
    if (operation == CONTENTASSIST_PROPOSALS ||
      operation == CONTENTASSIST_CONTEXT_INFORMATION) {
      // Any open context information popup is closed first, so a proposals request starts without
      // a leftover popup.
      hideContextInfo();

      if (operation == CONTENTASSIST_PROPOSALS) {
        // A proposals request also shows context information, so ctrl + space raises both popups.
        fContentAssistant.showContextInformation();
      }
    }

    // Flags the formatter that this format request came from the editor, before super runs the
    // format.
    if (operation == FORMAT && fContentFormatter instanceof DVTContentFormatter) {
      ((DVTContentFormatter) fContentFormatter).setFormatFromEditor();
    }

    // The clipboard is rewritten before super performs the paste, so the paste inserts the
    // formatted text.
    if (operation == PASTE) {
      String autoformatOnPastePref = getAutoformatOnPastePref();
      // A null, empty or "Disabled" preference leaves the clipboard untouched.
      if (autoformatOnPastePref != null && !autoformatOnPastePref.isEmpty()
        && !"Disabled".equals(autoformatOnPastePref)) {
        formatClipboardContents(autoformatOnPastePref);
      }
    }

    super.doOperation(operation);
  }

  /**
   * Return the autoformat option on paste from the preferences.
   *
   * @return the autoformat option, or null if there is no preference store
   */
  private String getAutoformatOnPastePref() {
    IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
    if (store == null) {
      return null;
    }
    return store
      .getString("format.format_on_paste");
  }

  /**
   * Format the clipboard contents before a paste performed through
   * {@link #doOperation(int) doOperation(PASTE)}.
   * With "Full formatting" the contents is fully formatted, otherwise it is
   * only indented. The clipboard is then replaced with the formatted contents
   * before the normal paste is performed.
   *
   * @param autoindentOnPastePref the autoformat on paste preference value
   */
  private void formatClipboardContents(String autoindentOnPastePref) {
    try {
      if (fEditor == null) {
        return;
      }

      if (autoindentOnPastePref == null) {
        return;
      }
      String codePartition = fEditor.getCodePartition();
      // Pastes into a verilog partition keep the clipboard text exactly as copied.
      if ("__vlog_partitioning".equals(codePartition)) {
        // don't format clipboard content on paste in a verilog partition 
        return;
      }

      IDocument document = fEditor.getDocument();
      if (document == null) {
        return;
      }

      // trying to find the indentation level at the line where the current
      // caret position is located
      int currLine = document.getLineOfOffset(fEditor.getCursor());
      // The indentation of the caret line is the base indent given to the formatter, so pasted
      // code lines up with that line.
      String currLineIndent = DVTDocumentCommon.getIndentOfLine(document, currLine, -1);
      if (currLineIndent == null) {
        return;
      }

      String clipboardContents = Utils.pasteFromClipboard();
      if (clipboardContents == null) {
        return;
      }

      String EOpenDelimiter = "<'";
      String ECloseDelimiter = "'>";

      // Wrapping the text in "<'" ... "'>" lets the formatter parse it as e code. The same two
      // delimiters are stripped once formatting is done.
      if ("__e_partitioning".equals(codePartition)) {
        // add delimiter when format a clipboard content in an e partition. 
        // The delimiter will be removed when the formatted text will put in clipboard.
        clipboardContents = EOpenDelimiter + clipboardContents + ECloseDelimiter;
      }

      String formattedClipboardContents;
      if ("Full formatting".equals(autoindentOnPastePref)) {
        formattedClipboardContents = Utils
          .formatString(() -> fEditor.makeSourceViewerConfiguration(), clipboardContents,
            fEditor.getDocument(),
            currLineIndent, false);
      } else {
        formattedClipboardContents = Utils
          .indentString(() -> fEditor.makeSourceViewerConfiguration(), clipboardContents,
            fEditor.getDocument(),
            currLineIndent, false);
      }
      // If formatting or indenting gives no result, the original text is used. In an e partition
      // that text is still wrapped, and the substring below removes the wrapper.
      if (formattedClipboardContents == null) {
        formattedClipboardContents = clipboardContents;
      }

      // The substring assumes the formatter kept the delimiters at the very start and end. For
      // example, "<'x'>" becomes "x".
      if ("__e_partitioning".equals(codePartition)) {
        //removes delimiter 
        formattedClipboardContents = formattedClipboardContents
          .substring(EOpenDelimiter.length(), formattedClipboardContents.length() - ECloseDelimiter.length());
      }

      // Leading blanks are dropped because the paste lands at the caret, which already sits after
      // the line's indentation. The result is written to both the clipboard and the selection
      // clipboard.
      ro.evvono.dvt.utils.Utils.copyToClipboard(removeLeadingWS(formattedClipboardContents),
        DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);
    } catch (BadLocationException e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Remove all the leading white characters from the string parameter.
   *
   * @param content the string from which the white characters will be removed
   * @return returns the string parameter without white characters at the beginning
   */
  private String removeLeadingWS(String content) {
    // Only spaces and tabs are stripped. A string made only of blanks is returned unchanged.
    for (int i = 0; i < content.length(); i++) {
      char c = content.charAt(i);
      if (c != ' ' && c != '\t') {
        return content.substring(i);
      }
    }
    return content;
  }

  /*
   * Closes the context information popup of the content assistant. It uses
   * reflection because the popup is not accessible otherwise.
   */
  private void hideContextInfo() {
    try {
      // Reads the private field and private hide() method through reflection, so a change to those
      // names in ContentAssistant makes this a logged no-op.
      Field proposalPopupField = ContentAssistant.class.getDeclaredField("fContextInfoPopup");
      proposalPopupField.setAccessible(true);
      Object proposalPopup;
      proposalPopup = proposalPopupField.get(fContentAssistant);
      if (proposalPopup == null) {
        return;
      }
      Method m = proposalPopup.getClass().getDeclaredMethod("hide");
      m.setAccessible(true);
      m.invoke(proposalPopup);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public void setTabsToSpacesConverter(IAutoEditStrategy converter) {
    this.fTabsToSpacesConverter = converter;
  }

  @Override
  protected void customizeDocumentCommand(DocumentCommand command) {
    if (isIgnoringAutoEditStrategies()) {
      return;
    }
    // A command whose text is longer than one character is treated as a paste.
    boolean pasteCommand = command.text != null && command.text.length() > 1;

    IDocument document = getDocument();
    // Selects the strategy list for the partition at the command offset. With no list, no
    // conversion runs at all.
    List strategies = (List) selectContentTypePlugin(command.offset, fAutoIndentStrategies);

    if (strategies == null) {
      return;
    }

    switch (strategies.size()) {

      case 0:
        // no customization if there are not strategies defined.
        break;

      case 1:

        // in block selection mode (rectangular selection) the strategy
        // is not applied
        if (getTextWidget().getBlockSelection()) {
          // nothing
        } else {
          IAutoEditStrategy autoEditStrategy = (IAutoEditStrategy) strategies.iterator().next();
          if (autoEditStrategy != null) {
            autoEditStrategy.customizeDocumentCommand(document, command);
          }
        }
        break;

      default:
        // apply each strategy on a copy of the strategies list
        strategies = new ArrayList(strategies);
        Iterator iterator = strategies.iterator();
        IAutoEditStrategy autoEditStrategy;

        while (iterator.hasNext()) {
          autoEditStrategy = (IAutoEditStrategy) iterator.next();
          if (autoEditStrategy != null) {
            autoEditStrategy.customizeDocumentCommand(document, command);
          }
        }
        break;
    }

    // If autoindentOnPastePref is set to "Full formatting" or "Indent only"
    // the formatter already converted the tab characters to spaces.
    if (fEditor.shouldUseDefaultTabsToSpacesConversion()) {
      // Text that autoformat-on-paste already formatted skips conversion, because the formatter
      // has already converted its tabs.
      if (pasteCommand && PrefConst.isDetectIndentationEnabled()) {
        String autoformatOnPastePref = getAutoformatOnPastePref();
        if (autoformatOnPastePref != null && !autoformatOnPastePref.isEmpty()
          && !"Disabled".equals(autoformatOnPastePref)) {
          return;
        }
      }
      if (fTabsToSpacesConverter != null) {
        fTabsToSpacesConverter.customizeDocumentCommand(document, command);
      }
    } else {
      // Converts only when the detected indentation uses spaces, and uses the editor's own tab
      // width.
      useDetectIndentationTabsToSpacesConversion(document, command);
    }
  }

  private void useDetectIndentationTabsToSpacesConversion(IDocument document, DocumentCommand command) {
    if (command.text == null) {
      return;
    }
    // Only empty text, which is a deletion, or text containing a tab continues past this point.
    if (command.text.isEmpty() || command.text.indexOf('\t') != -1) {
      // only continue if we have a change of tabs
    } else {
      return;
    }
    boolean detectedInsertSpaces = fEditor.isInsertSpaces(DVTPlugin.getDefault().getPreferenceStore());
    if (!detectedInsertSpaces) {
      // we have done all we wanted
      return;
    }

    if (fTabsToSpacesConverter != null) {
      ((TabsToSpacesConverter) fTabsToSpacesConverter).setNumberOfSpacesPerTab(fEditor.getTabWidth());
      fTabsToSpacesConverter.customizeDocumentCommand(document, command);
      ((TabsToSpacesConverter) fTabsToSpacesConverter).setNumberOfSpacesPerTab(fEditor
        .getSourceViewerConfigurationForEditor().getTabWidth(this));
    } else {
      // A fallback converter is created lazily and reused. It gets a new line tracker on each
      // call.
      if (fDetectIndentationTabsToSpacesConverter == null) {
        fDetectIndentationTabsToSpacesConverter = new TabsToSpacesConverter();
      }
      fDetectIndentationTabsToSpacesConverter.setLineTracker(new DefaultLineTracker());
      fDetectIndentationTabsToSpacesConverter.setNumberOfSpacesPerTab(fEditor.getTabWidth());
      fDetectIndentationTabsToSpacesConverter.customizeDocumentCommand(document, command);
    }
  }

  /**
   * Optimized routine for getting selection
   */
  @Override
  public ISelection getSelection() {
    StyledText textWidget = getTextWidget();

    if (textWidget == null) {
      return super.getSelection();
    }

    // A non-short-circuit OR; both operands are plain reads.
    boolean isSelectionChanged = fSelectionChanged | fCachedSelection == null;

    if (isSelectionChanged) {
      boolean isBlockSelection = textWidget.getBlockSelection();
      fCachedSelection = internalGetSelection(textWidget, isBlockSelection);
      fSelectionChanged = false;
    } else {
      boolean isCachedBlockSelection = fCachedSelection instanceof BlockTextSelection;
      boolean isBlockSelection = textWidget.getBlockSelection();

      // The widget can switch between block and normal mode without firing the tracked events. A
      // mismatch with the cached selection's type forces a rebuild.
      if (isCachedBlockSelection ^ isBlockSelection) {
        fCachedSelection = internalGetSelection(textWidget, isBlockSelection);
        fSelectionChanged = false;
      }
    }

    return fCachedSelection;
  }

  @Override
  public Point getSelectedRange() {
    IDocument document = getDocument();
    if (document == null) {
      // With no document, the selection is reported as an empty range at offset 0.
      return new Point(0, 0);
    }
    return super.getSelectedRange();
  }


  /**
   * Builds a BlockTextSelection from widget pixels for rectangular selections, and a TextSelection
   * otherwise. An offset or line that cannot be resolved yields an empty selection.
   */
  public ISelection internalGetSelection(StyledText textWidget, boolean isBlockSelection) {
    if (textWidget != null && isBlockSelection) {
      Point sel = textWidget.getSelection();
      int startOffset = sel.x;
      int endOffset = sel.y;
      IDocument document = getDocument();
      int documentLength = document.getLength();

      // A widget offset beyond the document gives an empty selection. An end beyond it is clamped
      // to the document length.
      if (startOffset > documentLength) {
        return TextSelection.emptySelection();
      }

      if (endOffset > documentLength) {
        endOffset = documentLength;
      }

      Rectangle bounds = textWidget.getBlockSelectionBounds();
      int clientAreaX = textWidget.getHorizontalPixel();
      // Bounds are converted to client coordinates by removing the horizontal scroll, so they
      // match getLocationAtOffset.
      int startX = bounds.x - clientAreaX;
      int endX = bounds.x + bounds.width - clientAreaX;

      int avgCharWidth = getAverageCharWidth();
      // Virtual characters count the columns past the end of a line that the rectangle covers.
      // They are added to the real columns below.
      int startVirtuals = computeVirtualChars(startOffset, startX, avgCharWidth);
      int endVirtuals = computeVirtualChars(endOffset, endX, avgCharWidth);
      // Maps widget offsets to document offsets, which differ when folded regions hide text.
      Point modelSelection = widgetSelection2ModelSelection(new Point(startOffset, endOffset - startOffset));

      if (modelSelection == null) {
        return TextSelection.emptySelection();
      }

      startOffset = modelSelection.x;
      endOffset = modelSelection.x + modelSelection.y;

      try {
        int startLine = document.getLineOfOffset(startOffset);
        int endLine = document.getLineOfOffset(endOffset);
        int startColumn = startOffset - document.getLineOffset(startLine) + startVirtuals;
        int endColumn = endOffset - document.getLineOffset(endLine) + endVirtuals;

        // A negative start column is moved to 0, and the end column shifts by the same amount. For
        // example, start -2 and end 5 become 0 and 3.
        if (startColumn < 0) {
          endColumn += startColumn;
          startColumn = 0;
        }

        if (startLine == -1 || endLine == -1) {
          return TextSelection.emptySelection();
        } else {
          return new BlockTextSelection(document, startLine, startColumn, endLine, endColumn, textWidget.getTabs());
        }
      } catch (Exception e) {
        return TextSelection.emptySelection();
      }
    }

    Point p = getSelectedRange();
    if (p.x == -1 || p.y == -1) {
      return TextSelection.emptySelection();
    }

    // A missing document yields null here, while an invalid range yields an empty selection.
    if (getDocument() == null) {
      return null;
    }

    return new TextSelection(getDocument(), p.x, p.y);
  }

  /**
   * Compute the number of virtual characters needed to fill the gap between end of line and x.
   *
   * @return the number of virtual characters to fill the gap
   */
  private int computeVirtualChars(int offset, int x, int avgCharWidth) {
    // Integer division rounds toward zero. For example, a 25-pixel gap with 8-pixel characters
    // gives 3 virtual characters.
    int diff = x - getTextWidget().getLocationAtOffset(offset).x;

    return diff / avgCharWidth;
  }

  public DVTEditor getEditor() {
    return fEditor;
  }

  @Override
  protected ITextHover getTextHover(int offset, int stateMask) {
    if (fEditor == null) {
      return null;
    }
    boolean hoverDisabled = fEditor.isHoverDisabled();
    // When hovers are disabled, one is still shown only while alt is pressed.
    if (hoverDisabled && !fEditor.isAltPressed()) {
      // hover is disabled and it is not an alt + right hover
      return null;
    }
    // hover is enabled or it is an alt + right hover
    return super.getTextHover(offset, stateMask);
  }

  @Override
  public void configure(SourceViewerConfiguration configuration) {
    // Takes the editor from the configuration when none was passed to the constructor, and
    // reinstalls the tab converter if none is set yet.
    if (fEditor == null && configuration instanceof DVTSourceViewerConfiguration) {
      fEditor = ((DVTSourceViewerConfiguration) configuration).getEditor();
      if (fEditor != null && fTabsToSpacesConverter == null) {
        fEditor.reInstallTabsToSpacesConverter();
      }
    }
    super.configure(configuration);
  }

  @Override
  public void unconfigure() {
    // Clears the converter, cached selection and editor before super.unconfigure. Code that uses
    // fEditor after this point must handle null.
    fTabsToSpacesConverter = null;
    fCachedSelection = null;
    fEditor = null;
    super.unconfigure();
  }

  @Override
  public PaintManager getPaintManager() {
    return super.getPaintManager();
  }

  /**
   * Overwrite the auto edit strategies specified in the default partition
   * content type and inside the VLOG literals
   *
   * @param codeAutoEditStrategies list of auto edit strategies used inside the code
   */
  public void replaceCodeAutoEditStrategies(List<IAutoEditStrategy> codeAutoEditStrategies) {
    // The same list is used for the default content type and for "__vlog_literal".
    fAutoIndentStrategies.replace(IDocument.DEFAULT_CONTENT_TYPE, codeAutoEditStrategies);
    fAutoIndentStrategies.replace("__vlog_literal", codeAutoEditStrategies);
  }

  /**
   * Overwrite the auto edit strategies specified in VLOG slcomment content type
   *
   * @param commentAutoEditStrategies list of auto edit strategies used inside the comment
   */
  public void replaceSLCommentAutoEditStrategies(List<IAutoEditStrategy> commentAutoEditStrategies) {
    fAutoIndentStrategies.replace("__vlog_sl_comment", commentAutoEditStrategies);
  }
}
