/*
 * Builds the vertical-alignment tab of the formatter preference page and keeps its controls, the
 * shared fPreferences model and the stored preference keys in step. doCreatePreferences builds one
 * row per option, and some rows exist only when the matching fPreferences.has... check passes.
 * Each boolean or string editor is registered with addField. A change to any option reaches
 * processPreferenceChanged, which copies the editor value, or the serialized pattern list, into
 * fPreferences under the same key. setEnabled greys every dependent row unless the master
 * "format.vertical_align" checkbox is on. A checkbox table of pattern definitions enforces that
 * only one pattern of each pair from DVTContentFormatter can be enabled at a time.
 */
package ro.evvono.dvt.ui.editor.formatter.preferences;

import de.cau.cs.kieler.core.util.Pair;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.preferences.BooleanFieldEditor2;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Vertical align elements of the preferences page
 */
public class CFVerticalAlignPrefTabPage extends CFBasePrefTabPage {

  // Containers and editors for the controls
  private Composite fVerticalAlignEnableContainer;
  /**
   * Master switch for the whole tab. setEnabled reads its current value to enable or grey every
   * other control, and processPreferenceChanged refreshes the pattern table when it changes.
   */
  private BooleanFieldEditor2 fVerticalAlignEnable;

  /**
   * Optional rows such as this one stay null when their fPreferences.has... check fails. Every
   * later use must repeat the same guard.
   */
  private Composite fVerticalAlignIndependentIfdefsContainer;
  private BooleanFieldEditor2 fVerticalAlignIndependentIfdefs;

  private Composite fVerticalAlignConsecutiveLinesContainer;
  private BooleanFieldEditor2 fVerticalAlignConsecutiveLines;

  private Composite fVerticalAlignTokensContainer;
  private StringFieldEditor fVerticalAlignTokens;

  private Composite fVerticalAlignParenEnableContainer;
  private BooleanFieldEditor2 fVerticalAlignParenEnable;

  private Composite fVerticalAlignCurlyEnableContainer;
  private BooleanFieldEditor2 fVerticalAlignCurlyEnable;

  private Composite fVerticalAlignSLCommentsEnableContainer;
  private BooleanFieldEditor2 fVerticalAlignSLCommentsEnable;

  private Composite fVerticalAlignVRegExCompactWSEnableContainer;
  private BooleanFieldEditor2 fVerticalAlignVRegExCompactWSEnable;

  private Composite fVerticalAlignVRegexContainer;
  /**
   * Besides titling the table, this label is the widget whose default foreground the label
   * provider uses for patterns that can still be selected.
   */
  private Label fVerticalAlignVRegexLabel;
  /**
   * Exists only when hasVRegExOptions() is true. Its input is the sorted List of
   * CFVRegExBaseDefinition set at the end of createVerticalAlignVRegExPrefs.
   */
  private CheckboxTableViewer fVerticalAlignVRegexTable;

  /**
   * Ctor.
   * 
   * @param preferences
   *          - associated {@link CFPreferences} instance
   */
  public CFVerticalAlignPrefTabPage(CFPreferences preferences, CFPreferencesPage preferencesPage) {
    super(preferences, preferencesPage);
  }

  /**
   * Create all controls which regards the vertical align preferences.
   */
  @Override
  protected void doCreatePreferences(Composite parent) {
    // The calls run in this order, so the rows appear on the page in this order.
    createVerticalAlignEnablePrefs(parent);
    createVerticalIndependentIfdefsPrefs(parent);
    createVerticalAlignTokensPrefs(parent);
    createVerticalAlignConsecutiveLines(parent);
    createVerticalAlignParenPrefs(parent);
    createVerticalAlignCurlyPrefs(parent);
    createVerticalAlignSLCommentsPrefs(parent);
    createVerticalAlignVRegExCompactWSPrefs(parent);
    createVerticalAlignVRegExPrefs(parent);
  }

  /**
   * Create the vertical align super enable preferences
   * 
   * @param parent
   */
  private void createVerticalAlignEnablePrefs(Composite parent) {
    fVerticalAlignEnableContainer = createContainer(parent, 0);
    // The key string also identifies this option in processPreferenceChanged and performDefaults,
    // so the three places must use the same literal.
    fVerticalAlignEnable = createBooleanFieldEditor(fVerticalAlignEnableContainer, "format.vertical_align", "Enable vertical alignment"); //$NON-NLS-1$ //$NON-NLS-2$
    addField(fVerticalAlignEnable);
  }

  private void createVerticalIndependentIfdefsPrefs(Composite parent) {
    // The row is skipped entirely when the option is unsupported, which leaves both fields null.
    if (!fPreferences.hasVIndependentIfdefs()) {
      return;
    }

    fVerticalAlignIndependentIfdefsContainer = createContainer(parent, 0);
    fVerticalAlignIndependentIfdefs = createBooleanFieldEditor(fVerticalAlignIndependentIfdefsContainer, "format.vertical_align.independent_ifdefs", "Independent `ifdefs"); //$NON-NLS-1$ //$NON-NLS-2$
    addField(fVerticalAlignIndependentIfdefs);
  }

  /**
   * Create the vertical align tokens preferences.
   * 
   * @param parent
   */
  private void createVerticalAlignTokensPrefs(Composite parent) {
    // Unlike the checkbox rows, this container is created with 2 instead of 0, the same value used
    // for the pattern table's container.
    fVerticalAlignTokensContainer = createContainer(parent, 2);
    fVerticalAlignTokens = createStringFieldEditor(fVerticalAlignTokensContainer, "format.vertical_align.tokens", "Vertical align tokens:"); //$NON-NLS-1$ //$NON-NLS-2$
    addField(fVerticalAlignTokens);
  }
  
  private void createVerticalAlignConsecutiveLines(Composite parent) {
    fVerticalAlignConsecutiveLinesContainer = createContainer(parent, 0);
    fVerticalAlignConsecutiveLines = createBooleanFieldEditor(fVerticalAlignConsecutiveLinesContainer, "format.vertical_align.consecutive_lines", "Only consecutive lines"); //$NON-NLS-1$ //$NON-NLS-2$
    addField(fVerticalAlignConsecutiveLines);
  }

  /**
   * Create the vertical align parenthesis preferences.
   * 
   * @param parent
   */
  private void createVerticalAlignParenPrefs(Composite parent) {
    // Paren, curly, compact-whitespace and pattern rows follow the same pattern: return early when
    // the capability is absent, and guard every later access the same way.
    if (!fPreferences.hasVParenOptions()) {
      return;
    }

    fVerticalAlignParenEnableContainer = createContainer(parent, 0);
    fVerticalAlignParenEnable = createBooleanFieldEditor(fVerticalAlignParenEnableContainer, "format.vertical_align.paren", "Vertical align to open parenthesis"); //$NON-NLS-1$ //$NON-NLS-2$
    addField(fVerticalAlignParenEnable);

  }

  /**
   * Create the vertical align curly preferences.
   * 
   * @param parent
   */
  private void createVerticalAlignCurlyPrefs(Composite parent) {
    if (!fPreferences.hasVCurlyOptions()) {
      return;
    }

    fVerticalAlignCurlyEnableContainer = createContainer(parent, 0);
    fVerticalAlignCurlyEnable = createBooleanFieldEditor(fVerticalAlignCurlyEnableContainer, "format.vertical_align.curly", "Vertical align to open curly"); //$NON-NLS-1$ //$NON-NLS-2$
    addField(fVerticalAlignCurlyEnable);

  }

  /**
   * Create the vertical align single line comments preferences.
   * 
   * @param parent
   */
  private void createVerticalAlignSLCommentsPrefs(Composite parent) {
    fVerticalAlignSLCommentsEnableContainer = createContainer(parent, 0);
    fVerticalAlignSLCommentsEnable = createBooleanFieldEditor(fVerticalAlignSLCommentsEnableContainer, "format.vertical_align.sl_comments", "Vertical align single line comments"); //$NON-NLS-1$ //$NON-NLS-2$
    addField(fVerticalAlignSLCommentsEnable);

  }

  private void createVerticalAlignVRegExCompactWSPrefs(Composite parent) {
    if (!fPreferences.hasVRegExCompactWSOptions()) {
      return;
    }

    fVerticalAlignVRegExCompactWSEnableContainer = createContainer(parent, 0);
    // The key is dot-separated ("format.vertical.align...") rather than using "vertical_align"
    // like the others. processPreferenceChanged and performDefaults repeat it exactly.
    fVerticalAlignVRegExCompactWSEnable = createBooleanFieldEditor(fVerticalAlignVRegExCompactWSEnableContainer, "format.vertical.align.vregex.compact.whitespace", "Compact whitespace for vertical align patterns"); //$NON-NLS-1$ //$NON-NLS-2$
    addField(fVerticalAlignVRegExCompactWSEnable);
  }

  // //////////////// VERTICAL ALIGN - VERILOG REGULAR EXPRESSIONS ///////////////////////////
  private static class CFVRegexTableContentProvider implements IStructuredContentProvider {
    /**
     * Table input must be a List of pattern definitions; any other input fails the cast with a
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object[] getElements(Object inputElement) {
      List<CFVRegExBaseDefinition> v = (List<CFVRegExBaseDefinition>) inputElement;
      return v.toArray();
    }
  }

  private static class CFVRegexTableStateProvider implements ICheckStateProvider {
    @Override
    public boolean isGrayed(Object element) {
      return false;
    }

    @Override
    public boolean isChecked(Object element) {
      // A row is checked exactly when its definition reports isEnabled(), so refresh() redraws the
      // checkboxes from the model.
      CFVRegExBaseDefinition vRegExDef = (CFVRegExBaseDefinition) element;
      if (vRegExDef.isEnabled()) {
        return true;
      }

      return false;
    }
  }

  /**
   * Inner, not static, because it reads the table and fPreferences and calls
   * processPreferenceChanged on the enclosing page.
   */
  private class CFVRegexTableStateListener implements ICheckStateListener {
    @Override
    public void checkStateChanged(CheckStateChangedEvent event) {
      Object element = event.getElement();
      // Ignores events for anything that is not a pattern definition, so the name lookup below
      // always has a definition to work on.
      if (element == null || (element instanceof CFVRegExBaseDefinition) == false) {
        return;
      }

      CFVRegExBaseDefinition data = (CFVRegExBaseDefinition) element;
      final String selectedPatternName = data.getName();

      // Non-null only when the pattern belongs to a known pair and the partner is also present in
      // the table input.
      Object pairedPatternTableItem = getPairedPatternTableItem(selectedPatternName);
      if (pairedPatternTableItem != null) {
        // there is a pair for this pattern - check if the pair is not checked and if it's not, toggle the state
        if (fVerticalAlignVRegexTable.getChecked(pairedPatternTableItem)) {
          // for pattern pairs- only one can be checked at the same time - the pair is checked
          // the pattern that has been checked recently is disabled
          fVerticalAlignVRegexTable.setChecked(element, false);
        } else {
          // the pair of this pattern is not checked;
          // allow toggling the current pattern in this case
          fPreferences.enableVRegExPref(selectedPatternName, fVerticalAlignVRegexTable.getChecked(element));
          // Stores the whole pattern list, serialized by getVRegExPrefString, under the single
          // "format.vertical_align.vregex" key.
          processPreferenceChanged("format.vertical_align.vregex"); //$NON-NLS-1$
          // Refresh re-runs getForeground for every row, so the partner of the toggled pattern
          // changes colour to show whether it may still be selected.
          fVerticalAlignVRegexTable.refresh();
        }
      } else {
        // if no pair - update regardless
        fPreferences.enableVRegExPref(selectedPatternName, event.getChecked());
        // Unpaired patterns take the new state straight from the event, and no other row's colour
        // depends on them, so no refresh follows.
        processPreferenceChanged("format.vertical_align.vregex"); //$NON-NLS-1$
      }
    }
  }

  /**
   * Inner so that getForeground can consult fPreferences and the pair lookup of the enclosing
   * page.
   */
  private class CFVRegexTableLabelProvider implements ILabelProvider, IColorProvider {
    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
      // Returning false means a property change never forces a relabel. Colours only update
      // through an explicit refresh().
      return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
    }

    @Override
    public Color getForeground(final Object element) {
      if ((element instanceof CFVRegExBaseDefinition) == false) {
        return null;
      }

      // a pattern whose pair is enabled is shown as disabled
      final String pairPatternName = getPairPatternName(((CFVRegExBaseDefinition) element).getName());
      // A row gets the normal colour only when alignment is on and its partner is not enabled in
      // the model. Patterns with no partner get null from getPairPatternName and so count as not
      // enabled.
      if (fPreferences.isVerticalAlignEnabled() && !isVerticalAlignPatternPrefEnabled(pairPatternName)) {
        return DVTColorUtil.INSTANCE.getDefaultForeground(fVerticalAlignVRegexLabel);
      }
      // Greyed when alignment is off or the partner is enabled. For a pair (A, B) with B enabled,
      // row A is drawn in the shadow colour.
      return DVTColorUtil.INSTANCE.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }

    @Override
    public Color getBackground(Object element) {
      return null;
    }

    @Override
    public Image getImage(Object element) {
      return null;
    }

    @Override
    public String getText(Object element) {
      // Starts empty so null or foreign elements produce an empty cell rather than an exception.
      String result = ""; //$NON-NLS-1$

      if (element == null || (element instanceof CFVRegExBaseDefinition) == false) {
        return result;
      }

      final CFVRegExBaseDefinition tmpElement = (CFVRegExBaseDefinition) element;
      result += tmpElement.getDescription();

      return result;
    }
  }

  private void createVerticalAlignVRegExPrefs(Composite parent) {
    // Without pattern support neither the label nor the table is created, and every later table
    // access checks hasVRegExOptions() first.
    if (!fPreferences.hasVRegExOptions()) {
      return;
    }

    fVerticalAlignVRegexContainer = createContainer(parent, 2);
    fVerticalAlignVRegexLabel = createPreListLabel(fVerticalAlignVRegexContainer, "Vertical align patterns:"); //$NON-NLS-1$

    // SWT.CHECK gives each row a checkbox, and SWT.SINGLE allows one selected row. This viewer is
    // only used to create the Table that the checkbox viewer wraps.
    TableViewer fVerticalAlignVRegexTV = new TableViewer(fVerticalAlignVRegexContainer, SWT.BORDER | SWT.CHECK
        | SWT.SINGLE);
    fVerticalAlignVRegexTable = new CheckboxTableViewer(fVerticalAlignVRegexTV.getTable());

    // Fills the row horizontally and spans two grid columns, so the table sits under the label
    // across the container.
    GridData gd = new GridData(GridData.FILL, SWT.CENTER, true, false, 2, 1);
    gd.grabExcessHorizontalSpace = true;
    // The table asks for ten text lines of height and never shrinks below five.
    gd.minimumHeight = convertHeightInCharsToPixels(5);
    gd.heightHint = convertHeightInCharsToPixels(10);
    fVerticalAlignVRegexTable.getTable().setLayoutData(gd);

    TableLayout layout = new TableLayout();
    fVerticalAlignVRegexTable.getTable().setLayout(layout);

    // The providers must be installed before setInput at the end, because setInput uses them to
    // build the rows.
    fVerticalAlignVRegexTable.setContentProvider(new CFVRegexTableContentProvider());
    fVerticalAlignVRegexTable.setCheckStateProvider(new CFVRegexTableStateProvider());
    fVerticalAlignVRegexTable.addCheckStateListener(new CFVRegexTableStateListener());
    fVerticalAlignVRegexTable.setLabelProvider(new CFVRegexTableLabelProvider());

    // sort the Vertical Align regular expressions according to their name
    List<CFVRegExBaseDefinition> vRegExPrefs = fPreferences.getVRegExPref();
    // Sorts the returned list in place by definition name. For example, names "wire" and "assign"
    // end up as "assign", "wire".
    Collections.sort(vRegExPrefs, new Comparator<CFVRegExBaseDefinition>() {
      @Override
      public int compare(CFVRegExBaseDefinition o1, CFVRegExBaseDefinition o2) {
        // A null definition or a null name compares as equal to anything, so no
        // NullPointerException can come from the comparator.
        if (o1 == null || o2 == null) {
          return 0;
        }

        String o1Name = o1.getName();
        String o2Name = o2.getName();

        if (o1Name == null || o2Name == null) {
          return 0;
        }

        return o1Name.compareTo(o2Name);
      }
    });
    // The table keeps this List as its input. getPairedPatternTableItem and performDefaults later
    // read it back through getInput().
    fVerticalAlignVRegexTable.setInput(vRegExPrefs);
  }

  /**
   * Returns the other member of the pair that contains patternName, or null when no pair mentions
   * it. For a pair (A, B), passing A yields B and passing B yields A. The first matching pair
   * wins.
   */
  private String getPairPatternName(final String patternName) {
    for (Pair<String, String> verticalAlignPatternsPair : DVTContentFormatter.CFVREGEX_VLOG_PATTERNS_PAIRS) {
      // Null entries in the pair table are skipped.
      if (verticalAlignPatternsPair == null) {
        continue;
      }

      String firstPattern = verticalAlignPatternsPair.getFirst();
      String secondPattern = verticalAlignPatternsPair.getSecond();

      if (firstPattern.equals(patternName) == true) {
        return secondPattern;
      }
      if (secondPattern.equals(patternName) == true) {
        return firstPattern;
      }
    }

    return null;
  }

  private Object getPairedPatternTableItem(final String patternName) {
    // Without pattern options the table field is null, so the lookup stops here before touching
    // it.
    if (!fPreferences.hasVRegExOptions()) {
      return null;
    }
    // is this pattern part of a pair?
    final String pairPatternName = getPairPatternName(patternName);
    if (pairPatternName == null) {
      return null;
    }

    // if there is a pair, check that the input of the table contains that pair pattern
    Object patternsTableInput = fVerticalAlignVRegexTable.getInput();
    // Only a List input can be scanned. Anything else is treated as "partner not shown".
    if ((patternsTableInput instanceof List<?>) == false) {
      return null;
    }

    for (Object pattern : (List<?>) patternsTableInput) {
      if ((pattern instanceof CFVRegExBaseDefinition) == false) {
        continue;
      }

      CFVRegExBaseDefinition tmpPattern = (CFVRegExBaseDefinition) pattern;
      final String name = tmpPattern.getName();
      // Returns the table element itself, so the caller can pass it to getChecked on the viewer.
      if (pairPatternName.equals(name) == true) {
        return tmpPattern;
      }
    }

    return null;
  }

  /**
   * Answers from the stored model, not the table's checkbox state. It is true only when a non-null
   * definition has this exact name and isEnabled(), and a null name gives false.
   */
  private boolean isVerticalAlignPatternPrefEnabled(final String refPatternName) {
    if (refPatternName == null) {
      return false;
    }

    // check the patterns stored in the preferences
    final List<CFVRegExBaseDefinition> patterns = fPreferences.getVRegExPref();
    for (CFVRegExBaseDefinition pattern : patterns) {
      if (pattern == null) {
        continue;
      }

      final String name = pattern.getName();
      if (refPatternName.equals(name) == true && pattern.isEnabled()) {
        return true;
      }
    }

    return false;
  }
  
  // //////////////// END OF VERTICAL ALIGN - VERILOG REGULAR EXPRESSIONS ///////////////////////////

  @Override
  protected void performDefaults() {
    // The base defaults run first. Afterwards each key is reset only if its control was created,
    // mirroring the guards in the create methods.
    super.performDefaults();

    fPreferences.restoreDefaultBoolean("format.vertical_align"); //$NON-NLS-1$
    
    if (fPreferences.hasVIndependentIfdefs()) {
      fPreferences.restoreDefaultBoolean("format.vertical_align.independent_ifdefs"); //$NON-NLS-1$
    }
    
    fPreferences.restoreDefaultString("format.vertical_align.tokens"); //$NON-NLS-1$
    
    fPreferences.restoreDefaultBoolean("format.vertical_align.consecutive_lines"); //$NON-NLS-1$

    if (fPreferences.hasVParenOptions()) {
      fPreferences.restoreDefaultBoolean("format.vertical_align.paren"); //$NON-NLS-1$
    }
    if (fPreferences.hasVCurlyOptions()) {
      fPreferences.restoreDefaultBoolean("format.vertical_align.curly"); //$NON-NLS-1$
    }
    fPreferences.restoreDefaultBoolean("format.vertical_align.sl_comments"); //$NON-NLS-1$

    if (fPreferences.hasVRegExOptions()) {
      // Resets the stored pattern string, then clears every checkbox in the table input so the
      // view matches the defaults.
      fPreferences.restoreDefaultString("format.vertical_align.vregex"); //$NON-NLS-1$

      // uncheck all table items
      Object patterns = fVerticalAlignVRegexTable.getInput();
      if ((patterns instanceof List<?>) == false) {
        // Returns from the whole method, not just this block, when the table input is not a List.
        return;
      }
      for (Object pattern : (List<?>) patterns) {
        fVerticalAlignVRegexTable.setChecked(pattern, false);
      }
    }
    if (fPreferences.hasVRegExCompactWSOptions()) {
      // Compact-whitespace defaults are restored last, under the same capability check that guards
      // its creation.
      fPreferences.restoreDefaultBoolean("format.vertical.align.vregex.compact.whitespace"); //$NON-NLS-1$
    }
  }

  /**
   * Force enable state change of the vertical align controls.
   * 
   * @param enabled
   *          The new enable flag
   */
  @Override
  public void setEnabled(boolean enabled) {
    // The master checkbox follows only the page-wide flag. Every other row needs both that flag
    // and the master checkbox being on, so enabled=true with the master off greys all dependent
    // rows.
    super.setEnabled(enabled);

    // vertical align enable preference
    fVerticalAlignEnableContainer.setEnabled(enabled);
    // Both the container and the editor are set, because the editor's setEnabled takes the
    // container that holds its widgets.
    fVerticalAlignEnable.setEnabled(enabled, fVerticalAlignEnableContainer);

    // vertical independent ifdefs option
    if (fPreferences.hasVIndependentIfdefs()) {
      // Guarded like creation, since the fields are null when the option is unsupported.
      fVerticalAlignIndependentIfdefsContainer.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue());
      fVerticalAlignIndependentIfdefs.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue(), fVerticalAlignIndependentIfdefsContainer);
    }
    
    // vertical align tokens list
    fVerticalAlignTokensContainer.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue());
    fVerticalAlignTokens.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue(), fVerticalAlignTokensContainer);
    
    // vertical align consecutive lines
    fVerticalAlignConsecutiveLinesContainer.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue());
    fVerticalAlignConsecutiveLines.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue(), fVerticalAlignConsecutiveLinesContainer);

    // enable/disable each pattern
    if (fPreferences.hasVParenOptions()) {
      fVerticalAlignParenEnableContainer.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue());
      fVerticalAlignParenEnable.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue(), fVerticalAlignParenEnableContainer);
    }
    if (fPreferences.hasVCurlyOptions()) {
      fVerticalAlignCurlyEnableContainer.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue());
      fVerticalAlignCurlyEnable.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue(), fVerticalAlignCurlyEnableContainer);
    }
    fVerticalAlignSLCommentsEnableContainer.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue());
    fVerticalAlignSLCommentsEnable.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue(), fVerticalAlignSLCommentsEnableContainer);

    // vertical align patterns
    if (fPreferences.hasVRegExOptions()) {
      // Greys both the label and the table. The row colours from getForeground still depend on
      // isVerticalAlignEnabled separately.
      fVerticalAlignVRegexLabel.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue());
      fVerticalAlignVRegexTable.getTable().setEnabled(enabled && fVerticalAlignEnable.getBooleanValue());
    }
    
    if (fPreferences.hasVRegExCompactWSOptions()) {
      fVerticalAlignVRegExCompactWSEnableContainer.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue());
      fVerticalAlignVRegExCompactWSEnable.setEnabled(enabled && fVerticalAlignEnable.getBooleanValue(), fVerticalAlignVRegExCompactWSEnableContainer);
    }
  }

  @Override
  public void processPreferenceChanged(String preferenceName) {
    // Each branch matches one key used at creation and copies that editor's current value into
    // fPreferences. Unknown keys fall through to the superclass only.
    if (preferenceName.equals("format.vertical_align")) { //$NON-NLS-1$
      fPreferences.changePreference(preferenceName, fVerticalAlignEnable.getBooleanValue());
      // refresh the pattern colors
      if (fPreferences.hasVRegExOptions()) {
        // Row colours depend on isVerticalAlignEnabled, so toggling the master switch needs a
        // table refresh to recolour the patterns.
        fVerticalAlignVRegexTable.refresh();
      }
    } else if (preferenceName.equals("format.vertical_align.independent_ifdefs")) { //$NON-NLS-1$
      fPreferences.changePreference(preferenceName, fVerticalAlignIndependentIfdefs.getBooleanValue());
    } else if (preferenceName.equals("format.vertical_align.tokens")) { //$NON-NLS-1$
      fPreferences.changePreference(preferenceName, fVerticalAlignTokens.getStringValue());
    } else if (preferenceName.equals("format.vertical_align.consecutive_lines")) { //$NON-NLS-1$
      fPreferences.changePreference(preferenceName, fVerticalAlignConsecutiveLines.getBooleanValue());
    } else if (preferenceName.equals("format.vertical_align.paren")) { //$NON-NLS-1$
      fPreferences.changePreference(preferenceName, fVerticalAlignParenEnable.getBooleanValue());
    } else if (preferenceName.equals("format.vertical_align.curly")) { //$NON-NLS-1$
      fPreferences.changePreference(preferenceName, fVerticalAlignCurlyEnable.getBooleanValue());
    } else if (preferenceName.equals("format.vertical_align.sl_comments")) { //$NON-NLS-1$
      fPreferences.changePreference(preferenceName, fVerticalAlignSLCommentsEnable.getBooleanValue());
    } else if (preferenceName.equals("format.vertical_align.vregex")) { //$NON-NLS-1$
      // Patterns have no field editor; their state lives in fPreferences and is stored as one
      // serialized string.
      fPreferences.changePreference(preferenceName, fPreferences.getVRegExPrefString());
    } else if (preferenceName.equals("format.vertical.align.vregex.compact.whitespace")) { //$NON-NLS-1$
      fPreferences.changePreference(preferenceName, fVerticalAlignVRegExCompactWSEnable.getBooleanValue());
    }
    // Runs for every key, including ones matched above, after the local model has been updated.
    super.processPreferenceChanged(preferenceName);
  }
}
