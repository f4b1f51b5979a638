package ro.evvono.dvt.test;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import ro.evvono.dvt.externaltools.ExternalToolsStyleListener;
import ro.evvono.dvt.model.reflection.views.IOutlineTreeViewProvider;
import ro.evvono.dvt.ui.buildconfig.editor.BCEditor;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkDetector;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.dvt.ui.editor.lazy.outline.LazyOutlineTestUtils;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.checks.ChecksView;
import ro.evvono.dvt.ui.views.coverage.CoverageView;
import ro.evvono.dvt.ui.views.layers.LayersView;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.ui.views.lazy.views.macros.MacrosView;
import ro.evvono.dvt.ui.views.lazy.views.macros.MacrosViewTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.types.QuickTypesView;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.types.TypesView;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.utils.DVTFileUtils;

@ForTestingOrDebuggingOnly
public class TestHelper extends TestHelperCommon {

  public static DVTBaseLabelProvider wrp5;
  public static TextConsole fTextConsole = null;

  /**
   * Returns content assist proposals at the specified editor location
   *
   * @param line zero-based editor line number
   * @param column zero-based editor column number
   */
  public static ICompletionProposal[] getTemplatesProposals(int line, int column, boolean autoInstance) throws Exception {
    ICompletionProposal[] proposals = null;
    DVTEditor editor = (DVTEditor) getActiveEditor();
    // The line and column are zero-based here and are passed unchanged, unlike navigateTo, which
    // subtracts one from each.
    int offset = getInstance().computeOffsetUncheckedColumn(editor, line, column);
    IContentAssistProcessor ca =
        editor.testGetContentAssistant().getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);

    Method computeProposals = null;
    // The class is compared by name rather than by type, so this helper needs no compile-time
    // dependency on that processor class. That class takes only the viewer and offset; any other
    // processor must declare a public three-argument method that also takes the auto-instance
    // flag.
    if ("ro.evvono.edt.base.ui.editor.contentassist.EContentAssistProcessorManager".equals(ca.getClass().getName())) {
      computeProposals =
          ca.getClass().getMethod("computeCompletionProposals", new Class[] {ITextViewer.class, int.class});
    } else {
      computeProposals = ca.getClass().getMethod("testHelperComputeTemplatesProposals",
          new Class[] {ITextViewer.class, int.class, boolean.class});
    }
    // setAccessible lets the method be called even when the declaring class is not public.
    computeProposals.setAccessible(true);

    // The second check must match the first: the argument list has to fit the method that was
    // looked up above, or invoke fails.
    if ("ro.evvono.edt.base.ui.editor.contentassist.EContentAssistProcessorManager".equals(ca.getClass().getName())) {
      proposals = (ICompletionProposal[]) computeProposals.invoke(ca, editor.testGetSourceViewer(), offset);
    } else {
      proposals =
          (ICompletionProposal[]) computeProposals.invoke(ca, editor.testGetSourceViewer(), offset, autoInstance);
    }
    return proposals;
  }

  @Override
  public ICompletionProposal[] getBCEditorProposals(int line, int column) {
    BCEditor editor = (BCEditor) getActiveEditor();
    if (editor == null) {
      return null;
    }
    int offset = getInstance().computeOffsetUncheckedColumn(editor, line, column);
    IContentAssistProcessor ca =
        editor.testGetContentAssistant().getContentAssistProcessor(IDocument.DEFAULT_CONTENT_TYPE);
    return ca.computeCompletionProposals(editor.testGetSourceViewer(), offset);
  }

  /**
   * navigates to specified editor location
   *
   * @param line one-based editor line number
   * @param column one-based editor column number
   */
  @Override
  public void navigateTo(int line, int column) {
    IEditorPart activeEditor = getActiveEditor();
    if (activeEditor instanceof DVTEditor) {
      DVTEditor currentEditor = (DVTEditor) activeEditor;
      // This comparison always holds after the instanceof check, so the cursor is set whenever the
      // active editor is a DVTEditor.
      if (currentEditor == activeEditor) {
        // The one-based arguments are turned to zero-based before computing the offset; line 1,
        // column 1 maps to the first character.
        currentEditor.setCursor(
            getInstance().computeOffsetUncheckedColumn(currentEditor, line - 1, column - 1));
      }
    }
  }

  public static IHyperlink[] getRfHyperlinks(int line, int column) throws BadLocationException {
    DVTEditor editor = (DVTEditor) PlatformUI
        .getWorkbench()
        .getActiveWorkbenchWindow()
        .getActivePage()
        .getActiveEditor();

    final IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());

    // The line is zero-based and the column is added as a raw character count, with no tab
    // adjustment; an out-of-range line throws BadLocationException.
    int offset = document.getLineOffset(line) + column;

    IRegion region = new Region(offset, 0);

    IHyperlinkDetector rfhd = editor.testGetRfHyperlinkDetector();

    return rfhd.detectHyperlinks(editor.testGetSourceViewer(), region, false);
  }

  /**
   * Returns the hyperlinks at the specified editor location
   *
   * @param line zero-based editor line number
   * @param column zero-based editor column number
   */
  @Override
  public IHyperlink[] getAllHyperlinks(int line, int column) {
    return getAllHyperlinks(line, column, true, null);
  }

  @Override
  public IHyperlink[] getAllHyperlinksTimeout(int line, int column) {
    return getAllHyperlinksTimeout(line, column, true, null);
  }

  @Override
  public IHyperlink[] getAllHyperlinks(int line, int column, String expectedLabel) {
    // This overload ignores its arguments and always returns null.
    return null;
  }

  /**
   * Returns the hyperlinks at the specified editor location
   *
   * @param line zero-based editor line number
   * @param column zero-based editor column number
   * @param tabAdjusting true if the column should be position according to TAB_SIZE, so, next column (position 2) with
   *          tab size 5 will be 10
   */
  public static IHyperlink[] getAllHyperlinks(int line, int column, boolean tabAdjusting, String expectedLabel,
      boolean forceTimeout) {
    DVTEditor editor = (DVTEditor) DVTFileUtils.getInstance().getActiveEditor();
    int offset = computeOffset(editor, line, column, tabAdjusting);
    return getAllHyperlinks(editor, offset, forceTimeout);
  }

  /**
   * Returns the hyperlinks at the specified editor location
   *
   * @param line zero-based editor line number
   * @param column zero-based editor column number
   * @param tabAdjusting true if the column should be position according to TAB_SIZE, so, next column (position 2) with
   *          tab size 5 will be 10
   */
  public static IHyperlink[] getAllHyperlinksTimeout(int line, int column, boolean tabAdjusting, String expectedLabel) {
    return getAllHyperlinks(line, column, tabAdjusting, expectedLabel, true);
  }

  /**
   * Returns the hyperlinks at the specified editor location
   *
   * @param line zero-based editor line number
   * @param column zero-based editor column number
   * @param tabAdjusting true if the column should be position according to TAB_SIZE, so, next column (position 2) with
   *          tab size 5 will be 10
   */
  public static IHyperlink[] getAllHyperlinks(int line, int column, boolean tabAdjusting, String expectedLabel) {
    return getAllHyperlinks(line, column, tabAdjusting, expectedLabel, false);
  }

  /**
   * Returns the hyperlinks at the specified editor location
   */
  public static IHyperlink[] getAllHyperlinks(DVTEditor editor, int offset, boolean forceTimeout) {
    IRegion region = new Region(offset, 0);

    final IHyperlinkDetector[] hds = editor.testGetAllHyperlinkDetectors();

    // Capacity of two per detector is only a size hint; the list grows if detectors return more.
    List<IHyperlink> allHyperlinks = new ArrayList<>(hds.length * 2);
    final ISourceViewer sourceViewer = editor.testGetSourceViewer();
    for (IHyperlinkDetector hd : hds) {
      IHyperlink[] hyperlinks = null;
      if (hd instanceof DVTHyperlinkDetector) {
        // With forceTimeout the wrapper gets a limit of 1 instead of 5000, so tests can exercise
        // the path where detection times out.
        hyperlinks =
            ((DVTHyperlinkDetector) hd).detectHyperlinksWrapper(sourceViewer, region, true,
                forceTimeout ? 1 : 5000);
      } else {
        hyperlinks = hd.detectHyperlinks(sourceViewer, region, true);
      }
      // Detectors may return null when they find nothing; those are skipped so the result is never
      // null, just possibly empty.
      if (hyperlinks != null) {
        allHyperlinks.addAll(Arrays.asList(hyperlinks));
      }
    }
    return allHyperlinks.toArray(new IHyperlink[allHyperlinks.size()]);
  }

  public void triggerActionHyperlinkNo(DVTEditor editor, int line, int column, int index, String expectedLabel,
      final Objection[] objections) {
    // This method takes one-based positions and converts them to zero-based before placing the
    // cursor.
    int offset = computeOffset(editor, line - 1, column - 1);
    editor.setCursor(offset);

    openHyperlinkNo(line, column, index, expectedLabel);

    // Waits until the given objections are released, so the caller sees the state after the
    // hyperlink action finishes.
    ObjectionManager.getInstance().waitFor(objections);
  }

  /**
   * Get Outline Items.
   */
  @Deprecated
  public static Object[] getOutlineData() {
    DVTLazyOutlinePage outlinePage = (DVTLazyOutlinePage) PlatformUI.getWorkbench()
        .getActiveWorkbenchWindow().getActivePage().getActiveEditor()
        .getAdapter(IContentOutlinePage.class);
    return ((LazyOutlineTestUtils) outlinePage.getLazyTreeTestUtils())
        .testGetWrapperData().toArray();
  }

  /**
   * Get outline items recursive.
   */
  @Deprecated
  public static int getOutlineItemsNumber() {
    Object[] roots = getOutlineData();
    if (roots != null && roots.length > 0) {
      return getOutlineItemsNumber(roots);
    }

    return 0;
  }

  @Deprecated
  private static int getOutlineItemsNumber(Object[] roots) {
    // Each level counts its own items and then adds the totals of all descendants; a root with two
    // children that each have one child gives 1 + 2 + 2 = 5.
    int count = roots.length;
    for (Object root : roots) {
      Object[] children = getChildren(root);
      if (children != null && children.length > 0) {
        count += getOutlineItemsNumber(children);
      }
    }
    return count;
  }

  /**
   * Get the children of the wrapper passed as a parameter.
   */
  public static Object[] getChildren(Object wrapper) {
    return getUIRfOutlineTreeViewProvider().getChildren(wrapper);
  }

  // =======================
  // GET LAYERS VIEW ITEMS
  // =======================

  static DVTBaseLabelProvider getLayersTableViewProvider() {
    // The label provider is cached in a static field after the first lookup; a later reopened
    // Layers view keeps using the first provider.
    if (wrp5 == null) {
      wrp5 = ((LayersView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.LayersView", false)).testGetLabelProvider();
    }
    return wrp5;
  }

  /**
   * @param wrapper
   * @return string representing the name of the layers
   */
  public static String getLayersName(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 0);
  }

  /**
   * @param wrapper
   * @return string representing the scope of the layers
   */
  public static String getLayersScope(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 1);
  }

  /**
   * @param wrapper
   * @return string representing the file name
   */
  public static String getLayersFileName(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 3);
  }

  /**
   * @param wrapper
   * @return int corresponding to the line number
   */
  public static int getLayersLine(Object wrapper) {
    // Column 4 holds the line as text; a non-numeric or empty value makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(getLayersTableViewProvider().getColumnText(wrapper, 4));
  }

  /**
   * @param wrapper
   * @return string representing the layer name in the Enhanced Layers View
   */
  public static String getELayersName(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 0);
  }

  /**
   * @param wrapper
   * @return string representing the layer struct (field) in the Enhanced Layers View
   */
  public static String getELayersStruct(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 1);
  }

  /**
   * @param wrapper
   * @return string representing the layer comment in the Enhanced Layers View
   */
  public static String getELayersComment(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 2);
  }

  /**
   * @param wrapper
   * @return string representing the package name in the Enhanced Layers View
   */
  public static String getELayersPackage(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 3);
  }

  /**
   * @param wrapper
   * @return string representing the file name in the Enhanced Layers View
   */
  public static String getELayersFileName(Object wrapper) {
    return getLayersTableViewProvider().getColumnText(wrapper, 4);
  }

  /**
   * @param wrapper
   * @return int corresponding to the layer line in the Enhanced Layers View
   */
  public static int getELayersLine(Object wrapper) {
    // Column 5 holds the line as text; a non-numeric value makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(getLayersTableViewProvider().getColumnText(wrapper, 5));
  }

  static IOutlineTreeViewProvider getUIRfOutlineTreeViewProvider() {
    IOutlineTreeViewProvider provider = null;
    DVTLazyOutlinePage outlinePage =
        (DVTLazyOutlinePage) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
            .getAdapter(IContentOutlinePage.class);

    ILabelProvider labelProvider = outlinePage.getLabelProvider();
    // If the outline's label provider is not an IOutlineTreeViewProvider this returns null, and
    // callers such as getChildren and getText then throw NullPointerException.
    if (labelProvider instanceof IOutlineTreeViewProvider) {
      provider = (IOutlineTreeViewProvider) labelProvider;
    }
    return provider;
  }

  /**
   * Get the text label for the specified wrapper.
   */
  public String getText(Object wrapper) {
    return getUIRfOutlineTreeViewProvider().getText(wrapper);
  }

  /**
   * Get the icon for the specified wrapper.
   */
  public Image getImage(Object wrapper) {
    return getUIRfOutlineTreeViewProvider().getImage(wrapper);
  }

  // ===================
  // TypesView
  // ===================

  public Object getTypesRoot() {
    TypesView typesView = ((TypesView) getView("ro.evvono.dvt.ui.views.TypesView"));
    return typesView.getLazyTreeTestUtils().getTreeRoots();
  }

  public static Text getTypesFilter() {
    TypesView typesView = ((TypesView) getInstance().getView("ro.evvono.dvt.ui.views.TypesView"));
    return typesView.getLazyTreeTestUtils().getTextFilter("default-filter");
  }

  /**
   * Get Number of types found
   */
  public static int getTypesNumber() {
    TypesTestUtils typesViewUtils =
        ((TypesView) getInstance().showView("ro.evvono.dvt.ui.views.TypesView")).getLazyTreeTestUtils();

    // The view may still be filling in when it is shown, so a NullPointerException is retried
    // every 100 ms for up to 2000 ms before it is let through.
    return SYNCER.getWithRetry(2000, 100, () -> typesViewUtils.getNofTypes(), NullPointerException.class);
  }

  /**
   * Get Text from the Types Table.
   */
  @Override
  public String getTypesText(Object wrapper) {
    TypesTestUtils typesViewUtils =
        ((TypesView) showView("ro.evvono.dvt.ui.views.TypesView")).getLazyTreeTestUtils();

    return SYNCER.getWithRetry(2000, 100, () -> typesViewUtils.getTreeLabelProvider().getText(wrapper), NullPointerException.class);
  }

  /**
   * Get Image from the Types Table.
   */
  @Override
  public Image getTypesImage(Object wrapper) {
    TypesTestUtils typesViewUtils =
        ((TypesView) showView("ro.evvono.dvt.ui.views.TypesView")).getLazyTreeTestUtils();

    return SYNCER.getWithRetry(2000, 100, () -> typesViewUtils.getTreeLabelProvider().getImage(wrapper), NullPointerException.class);
  }

  // ===================
  // MacrosView
  // ===================

  public static Image getMacrosImage(Object wrapper) {
    MacrosViewTestUtils macrosViewUtils =
        ((MacrosView) getInstance().showView("ro.evvono.dvt.ui.views.MacrosView")).getLazyTreeTestUtils();

    return SYNCER.getWithRetry(2000, 100, () -> macrosViewUtils.getTreeLabelProvider().getImage(wrapper), NullPointerException.class);
  }

  public static String getMacrosText(Object wrapper) {
    MacrosViewTestUtils macrosViewUtils =
        ((MacrosView) getInstance().showView("ro.evvono.dvt.ui.views.MacrosView")).getLazyTreeTestUtils();

    return SYNCER.getWithRetry(2000, 100, () -> macrosViewUtils.getTreeLabelProvider().getText(wrapper), NullPointerException.class);
  }

  /**
   * Get the number of compiled files from the Compile Order View
   */
  public static int getNofCompiledFiles() {
    CompileOrderTestUtils compileOrderViewUtils =
        ((CompileOrderView) getInstance().showView("ro.evvono.dvt.ui.views.CompileOrderView")).getLazyTreeTestUtils();

    return SYNCER.getWithRetry(2000, 100, () -> compileOrderViewUtils.getElementCount(), NullPointerException.class);
  }

  @Override
  public IViewPart getView(String id) {
    try {
      IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

      // showView opens the view if needed and brings it forward, so this both finds and activates
      // the part.
      IViewPart viewPart = activeWorkbenchWindow.getActivePage().showView(id);
      return viewPart;
    } catch (PartInitException e) {
      // The checked exception is wrapped so callers need no throws clause.
      throw new RuntimeException(e);
    }
  }

  @Override
  public Object[] getTreeViewChildren(Object wrapper) {
    if (wrapper instanceof IDVTElementWrapper
        && ((IDVTElementWrapper) wrapper).getChildren() != null) {
      // The children are assumed to be a List; any other collection type fails with
      // ClassCastException.
      return ((List<?>) ((IDVTElementWrapper) wrapper).getChildren()).toArray();
    }
    // Non-wrappers and childless wrappers yield an empty array, unlike getDvtViewChildren, which
    // returns null in the same cases.
    return new Object[0];
  }

  public static Object[] getQuickTypesViewRoot() throws Exception {
    @SuppressWarnings("unchecked")
    Object qtv = ViewsUtils.openQuickLazyView(QuickTypesView.class);
    // The tree is read only after the quick view signals it has loaded; reading earlier can return
    // no items.
    ObjectionManager.getInstance().waitFor(Objection.QUICK_TYPES_VIEW);
    // getTree is looked up on the direct superclass of the view, so it must be declared exactly
    // there; setAccessible allows a non-public method.
    Method m = qtv.getClass().getSuperclass().getDeclaredMethod("getTree");
    m.setAccessible(true);
    Object tree = m.invoke(qtv);
    return ((Tree) tree).getItems();
  }

  public static String getCompileOrderText(Object wrapper) {
    CompileOrderView cov =
        (CompileOrderView) getInstance().getView("ro.evvono.dvt.ui.views.CompileOrderView");
    return cov.getLabelProvider().getText(wrapper);
  }

  public static Image getCompileOrderImage(Object wrapper) {
    CompileOrderView cov =
        (CompileOrderView) getInstance().getView("ro.evvono.dvt.ui.views.CompileOrderView");
    return cov.getLabelProvider().getImage(wrapper);
  }

  public static Text getCompileOrderFilter() {
    CompileOrderView cov =
        (CompileOrderView) getInstance().getView("ro.evvono.dvt.ui.views.CompileOrderView");
    return cov.getTextFilter("default-filter");
  }

  public static Object getMacrosRoots() {
    MacrosView macrosView = ((MacrosView) getInstance().getView("ro.evvono.dvt.ui.views.MacrosView"));
    ILazyTreeTestUtils testUtils = macrosView.getLazyTreeTestUtils();
    return ((MacrosViewTestUtils) testUtils).getTreeRootElement("default-tree");
  }

  public static Text getMacrosFilter() {
    MacrosView macrosView = ((MacrosView) getInstance().getView("ro.evvono.dvt.ui.views.MacrosView"));
    ILazyTreeTestUtils testUtils = macrosView.getLazyTreeTestUtils();
    return ((MacrosViewTestUtils) testUtils).getTextFilter("default-filter");
  }

  @Override
  public String getCoverageText(Object wrapper) {
    DVTBaseLabelProvider covlb = ((CoverageView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.CoverageView", true))
        .getLabelProvider();
    return covlb.getColumnText(wrapper, 0);
  }

  @Override
  public Image getCoverageImage(Object wrapper) {
    DVTBaseLabelProvider covlb = ((CoverageView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.CoverageView", true))
        .getLabelProvider();
    return covlb.getColumnImage(wrapper, 0);
  }

  @Override
  public String getCoverageComment(Object wrapper) {
    DVTBaseLabelProvider covlb = ((CoverageView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.CoverageView", true))
        .getLabelProvider();
    return covlb.getColumnText(wrapper, 1);
  }

  @Override
  public String getChecksText(Object wrapper) {
    DVTBaseLabelProvider cvlb = ((ChecksView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ChecksView", true))
        .getLabelProvider();
    return cvlb.getColumnText(wrapper, 0);
  }

  @Override
  public Image getChecksImage(Object wrapper) {
    DVTBaseLabelProvider cvlb = ((ChecksView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ChecksView", true))
        .getLabelProvider();
    return cvlb.getColumnImage(wrapper, 0);
  }

  @Override
  public String getChecksComment(Object wrapper) {
    DVTBaseLabelProvider cvlb = ((ChecksView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.ChecksView", true))
        .getLabelProvider();
    return cvlb.getColumnText(wrapper, 1);
  }

  @Override
  public Object[] getDvtViewChildren(Object wrapper) {
    if (!(wrapper instanceof IDVTElementWrapper)) {
      return null;
    }
    IDVTElementWrapper dvtWrapper = (IDVTElementWrapper) wrapper;

    if (dvtWrapper.hasChildren()) {
      return dvtWrapper.getChildren().toArray();
    }

    return null;
  }

  // Verification Hierarchy Table

  public static String getVerificationHierarchyText(Object wrapper) {
    ILabelProvider vhlb = ((VerificationHierarchyView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.VerificationHierarchyView", true))
        .getTreeLabelProvider();
    // The tree label provider is cast to LabelProvider; a provider of another type throws
    // ClassCastException.
    return ((LabelProvider) vhlb).getText(wrapper);
  }

  public static Image getVerificationHierarchyImage(Object wrapper) {
    ILabelProvider vhlb = ((VerificationHierarchyView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.VerificationHierarchyView", true))
        .getTreeLabelProvider();
    return ((LabelProvider) vhlb).getImage(wrapper);
  }

  // ---------------------
  // Console Related
  // ---------------------

  /**
   * Sets a text console in test helper; for IO consoles the water marks are disabled.
   */
  @ProductSafe
  public static void setTextConsole(TextConsole textConsole) {
    fTextConsole = textConsole;
    // Water marks of -1 on an IO console turn off trimming of old output, so offsets recorded by
    // tests stay valid for the whole run.
    if (fTextConsole instanceof IOConsole) {
      ((IOConsole) fTextConsole).setWaterMarks(-1, -1);
    }
  }

  /**
   * @param category the category of the positions you want to get
   * @return a list of positions for the TextConsole and specified category
   * @throws BadPositionCategoryException if the passed category is not present in the Consoles document
   */
  public static List<Position> getConsolePositions(String category, int startOffset) throws BadPositionCategoryException {
    List<Position> positions = new LinkedList<Position>();
    // An empty category falls back to the hyperlink category used by the external tools style
    // listener; a null category fails on isEmpty before this check.
    if (category.isEmpty()) {
      category = ExternalToolsStyleListener.HYPER_LINK_CATEGORY;
    }
    // Without a console set, the result is an empty list rather than an exception.
    if (fTextConsole == null)
      return positions;
    Position[] pos = new Position[0];
    int j = 0;
    pos = fTextConsole.getDocument().getPositions(category);
    // The array is sized for every position, but only the first j slots are filled; slots for
    // positions before startOffset stay null and are still added to the result, so the list always
    // has pos.length entries with any nulls at the end.
    Position[] tmp = new Position[pos.length];
    for (Position element : pos) {
      if (element.getOffset() >= startOffset) {
        // This rewrites the offset on the document's own Position object, so a second call with a
        // nonzero startOffset shifts the same positions again. For example, offset 120 with
        // startOffset 100 becomes 20, and a repeat call with 100 drops it.
        element.setOffset(element.getOffset() - startOffset);
        tmp[j++] = element;
      }
    }
    positions.addAll(Arrays.asList(tmp));
    return positions;
  }

  /**
   * @param offset offset in the console
   * @param length length of the text requested
   * @return a debug string with information about the console at the specified location
   * @throws BadLocationException if the requested offset and length are not valid in the document
   */
  public static String getConsoleText(int offset, int length) throws BadLocationException {
    if (fTextConsole == null)
      return "<null>";
    String result = "";
    // The line number reported is zero-based, as returned by the document.
    result += "@line: " + fTextConsole.getDocument().getLineOfOffset(offset) + " text = '";
    result += fTextConsole.getDocument().get(offset, length) + "'";
    return result;
  }
}
