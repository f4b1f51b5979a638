/*
 * Lets the user choose a light or dark workbench look, an editor color theme from the color theme
 * manager, and UI and editor fonts, shows contributed preview tabs for the chosen editor theme,
 * and applies only the changed parts on OK. createContents builds the three groups in a fixed
 * order, snapshots the text editor color preferences so Cancel can restore them, draws the
 * previews, and then records a ThemeModel of the starting selections. performOk builds a fresh
 * ThemeModel and compares it field by field with that snapshot to decide what to write: workbench
 * color overrides, the E4 CSS theme or a GTK rc file, the editor font, and the editor color theme.
 * selectedThemeName is shared by the previews, the sync checkbox logic and the snapshot, so every
 * code path that changes the list selection also sets it.
 */
package ro.evvono.dvt.ui.preferences.theme;

import com.github.eclipsecolortheme.Activator;
import com.github.eclipsecolortheme.Color;
import com.github.eclipsecolortheme.ColorTheme;
import com.github.eclipsecolortheme.ColorThemeManager;
import com.github.eclipsecolortheme.mapper.GenericMapper;

import java.io.BufferedInputStream;
import java.io.CharConversionException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.RestartRequiredDialog;
import ro.evvono.dvt.ui.actions.editor.fonts.FontUtils;
import ro.evvono.dvt.ui.preferences.OverlayPreferenceStore;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Implementation for the theme preference page.
 */
public class DVTThemePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

  /**
   * Evaluated once when the class loads; on Linux, performOk and performDefaults also write a GTK
   * rc file instead of relying only on the E4 CSS engine.
   */
  private static final boolean IS_LINUX = "linux".equals(Platform.getOS());

  /**
   * Read once when the class loads; in performOk, a value of 3 on Eclipse 4.7 or older sends a
   * dark UI through the CSS engine instead of the GTK2 rc content.
   */
  private static final int GTK_VERSION = DVTThemeUtils.getGTKVersion();

  /**
   * Always the first entry in the theme list; createThemeSelectionList falls back to it when the
   * stored name has no theme in the manager.
   */
  private static final String DEFAULT_THEMENAME = "Default";

  /**
   * Plugin id whose editor mapper copies and later restores the text editor color preferences.
   */
  private static final String ORG_ECLIPSE_UI_EDITORS_ID = "org.eclipse.ui.editors";
  
  private static final String ORG_ECLIPSE_TM_TERMINAL_CONTROL_ID = "org.eclipse.tm.terminal.control";

  private static final String ORG_ECLIPSE_UI_WORKBECNH_ID = "org.eclipse.ui.workbench";

  /**
   * Set to the string "true" for a dark UI and reset to its default for a light one, in the
   * terminal control's instance scope.
   */
  private static final String TERMINAL_INVERT_COLORS_PREF_KEY = "TerminalPrefInvertColors";

  /**
   * Extension point read once by getThemePreviewContributors; each element is expected to carry a
   * "class" attribute that implements IThemePreviewContributor.
   */
  private static final String DVT_THEME_PREVIEW_CONTRIBUTOR_EXTENSION_POINT_ID = "ro.evvono.dvt.themePreviewContributor";

  private static final String DVT_THEME_PREVIEW_CONTRIBUTOR_ELEMENT = "themePreviewContributor";

  /**
   * The combo adds this entry first and DARK_UI second, so index 0 means light and index 1 means
   * dark; updateUIThemeCombo depends on that order.
   */
  private static final String LIGHT_UI = "Light";

  /**
   * getThemeModel stores the combo text, so performOk chooses the dark branches by comparing that
   * text with this value.
   */
  private static final String DARK_UI = "Dark";
  
  private static final String GTK2_LIGHT_THEME = "";

  /**
   * Space-separated gtkrc style assignments that performOk writes to the GTK rc file for a dark UI
   * when GTK2 styling is used; the optional font_name entry is appended after it, so it ends in
   * spaces.
   */
  private static final String GTK2_DARK_THEME = "base[ACTIVE]=\"#4d4d4d\"" 
      + " base[INSENSITIVE]=\"#4d4d4d\""
      + " base[NORMAL]=\"#293134\""
      + " base[PRELIGHT]=\"#e0e2e4\""
      + " base[SELECTED]=\"#bfbfbf\""
      + " bg[ACTIVE]=\"#7f7f7f\""
      + " bg[INSENSITIVE]=\"#3d3d3d\""
      + " bg[NORMAL]=\"#4d4d4d\""
      + " bg[PRELIGHT]=\"#7f7f7f\""
      + " bg[SELECTED]=\"#7f7f7f\""
      + " fg[ACTIVE]=\"#e0e2e4\""
      + " fg[INSENSITIVE]=\"#e0e2e4\""
      + " fg[NORMAL]=\"#e0e2e4\""
      + " fg[PRELIGHT]=\"#e5e5e5\""
      + " fg[SELECTED]=\"#4d4d4d\""
      + " text[ACTIVE]=\"#bfbfbf\""
      + " text[INSENSITIVE]=\"#bfbfbf\""
      + " text[NORMAL]=\"#e0e2e4\""
      + " text[PRELIGHT]=\"#4d4d4d\""
      + " text[SELECTED]=\"#293134\" "
      + " ";

  private Composite container;

  /**
   * While checked, uiThemeCombo is disabled and follows whether the selected editor theme's
   * background is dark; the checked state is saved as syncEditorAndUI on OK.
   */
  private Button uiThemeSyncCheckbox;

  private List themeSelectionList;

  private Combo uiThemeCombo;

  /**
   * A single manager for the page's lifetime; it lists and imports themes, supplies per-plugin
   * editor mappers, reports theme backgrounds and applies the chosen theme.
   */
  private ColorThemeManager colorThemeManager = new ColorThemeManager();

  /**
   * Name of the highlighted editor theme. Code that calls List.setSelection must also set this
   * field, because setSelection fires no selection event.
   */
  private String selectedThemeName;

  /**
   * The initial settings, taken from the org.eclipse.ui.editors namespace.
   */
  private Map<String, String> initialEclipseValues = new HashMap<String, String>();

  /**
   * Null until the first call to getThemePreviewContributors; after that, every caller gets the
   * same sorted instances, so the previewers created in createThemePreviewer are the ones that get
   * updated and cancelled.
   */
  private ArrayList<IThemePreviewContributor> contributors;

  /**
   * Its font is set only if DVTThemeUtils reports a GTK font or the user picks one; otherwise it
   * stays null and the snapshot's uiFont is null.
   */
  private FontSelector uiFontSelector = new FontSelector();

  /**
   * Its font stays null when FontUtils reports no font or an unnamed default font, until the user
   * picks one.
   */
  private FontSelector editorFontSelector = new FontSelector();

  /**
   * Taken at the end of createContents and again after performDefaults; performOk compares against
   * it, so anything not captured in ThemeModel is never detected as a change.
   */
  private ThemeModel originalTheme;

  public DVTThemePreferencePage() {
    // The colorTheme key is kept in the color theme plugin's store (Activator), while the sync
    // flag is kept in the DVTPlugin store.
    setPreferenceStore(Activator.getDefault().getPreferenceStore());
  }

  @Override
  public void init(IWorkbench workbench) {
    // No initialization here
  }

  @Override
  protected Control createContents(Composite parent) {

    container = new Composite(parent, SWT.NONE);

    GridLayoutFactory.fillDefaults().applyTo(container);
    GridDataFactory.fillDefaults().applyTo(container);

    // The order matters: createThemeSelectionList reads uiThemeSyncCheckbox and selects in
    // uiThemeCombo, so the UI theme group must exist before the editor group.
    createUIThemeGroup();
    createEditorThemeGroup();
    createFontGroup();

    // Need to copy the eclipse properties only once
    copyInitialEclipseSettings();

    // The previews depend on selectedThemeName, set during createEditorThemeGroup. The snapshot is
    // taken last so that an OK with no edits finds nothing changed.
    updatePreviewers();
    originalTheme = getThemeModel();

    return container;
  }

  private void createUIThemeGroup() {
    Group uiThemeGroup = new Group(container, SWT.NONE);
    uiThemeGroup.setText("UI Theme");

    GridLayoutFactory.swtDefaults().numColumns(1).applyTo(uiThemeGroup);
    GridDataFactory.fillDefaults().applyTo(uiThemeGroup);

    Composite uiThemeComposite = new Composite(uiThemeGroup, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(uiThemeComposite);
    GridDataFactory.fillDefaults().applyTo(uiThemeComposite);

    Label uiThemeLabel = new Label(uiThemeComposite, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(uiThemeLabel);
    uiThemeLabel.setText("Theme");

    uiThemeCombo = new Combo(uiThemeComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(uiThemeCombo);
    uiThemeCombo.add(LIGHT_UI);
    uiThemeCombo.add(DARK_UI);

    // The combo only starts disabled here; which entry it shows is decided later in
    // createThemeSelectionList, once the selected editor theme is known.
    if (DVTPlugin.getDefault().getPreferenceStore().getBoolean("syncEditorAndUI")) {
      // Disable the theme if it will be synch later on
      uiThemeCombo.setEnabled(false);
    }

    uiThemeSyncCheckbox = new Button(uiThemeGroup, SWT.CHECK);
    GridDataFactory.fillDefaults().applyTo(uiThemeSyncCheckbox);
    uiThemeSyncCheckbox
        .setText("Synchronize UI theme color with editor background");
    uiThemeSyncCheckbox.setSelection(DVTPlugin.getDefault().getPreferenceStore().getBoolean("syncEditorAndUI"));
    // Toggling the checkbox only changes the combo; nothing is stored until performOk.
    uiThemeSyncCheckbox.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // User wants the ui and editor themes to be synched
        if (uiThemeSyncCheckbox.getSelection()) {
          uiThemeCombo.setEnabled(false);
          // Sync the combo with the editor theme
          updateUIThemeCombo(isDarkEditor());
        } else {
          uiThemeCombo.setEnabled(true);
          // Sync the combo with the ui theme
          updateUIThemeCombo(isDarkUI());
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        // A keyboard default selection toggles the sync in the same way as a click.
        widgetSelected(e);
      }
    });

  }

  /**
   * Reflects the look the workbench has now, not the combo, so unchecking sync puts the combo back
   * to the real UI state.
   */
  private boolean isDarkUI() {
    return DVTThemeUtils.isDarkUI();
  }

  private boolean isDarkEditor() {
    // A theme name with no background in the manager counts as a light editor.
    Color backgroundColor = colorThemeManager.getThemeBackground(selectedThemeName);
    return backgroundColor == null ? false : backgroundColor.isDarkColor();
  }

  private void createEditorThemeGroup() {
    Group editorThemeGroup = new Group(container, SWT.NONE);
    editorThemeGroup.setText("Editor Theme");

    GridDataFactory.fillDefaults().applyTo(editorThemeGroup);
    // Two columns: the theme list on the left and the preview tabs on the right.
    GridLayoutFactory.swtDefaults().numColumns(2).applyTo(editorThemeGroup);

    createThemeSelectionList(editorThemeGroup);
    createThemePreviewer(editorThemeGroup);
  }

  private void createThemeSelectionList(Composite parent) {
    themeSelectionList = new List(parent, SWT.BORDER | SWT.V_SCROLL);
    // Width and height hints of 300 by 600 pixels; the preview folder uses the same 600 pixel
    // height so the two sit side by side.
    GridDataFactory.fillDefaults().hint(300, 600).applyTo(themeSelectionList);

    fillThemeSelectionList();

    themeSelectionList.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // The list is created without SWT.MULTI, so it allows a single selection and element 0 is
        // the chosen theme name.
        selectedThemeName = themeSelectionList.getSelection()[0];
        if (uiThemeSyncCheckbox.getSelection()) {
          updateUIThemeCombo(isDarkEditor());
        }
        updatePreviewers();
      }
    });

    // The saved name is checked against the manager; if no theme matches, the list selects the
    // Default entry instead.
    String activeThemeName = getPreferenceStore().getString("colorTheme");

    if (colorThemeManager.getTheme(activeThemeName) == null) {
      activeThemeName = DEFAULT_THEMENAME;
    }
    themeSelectionList.setSelection(new String[] { activeThemeName });
    // setSelection does not fire a selection event, so keep the name in sync here
    selectedThemeName = activeThemeName;

    // Sets the combo's starting entry: from the editor background when sync is on, otherwise from
    // the current workbench look.
    if (uiThemeSyncCheckbox.getSelection()) {
      updateUIThemeCombo(isDarkEditor());
    } else {
      updateUIThemeCombo(isDarkUI());
    }
  }

  private void fillThemeSelectionList() {
    // Names come from an unordered Set, so they are sorted here; Default is inserted at index 0
    // after sorting so it stays first. For example, themes "zen", "Arc" and "mono" are listed as
    // Default, Arc, mono, zen.
    Set<ColorTheme> themes = colorThemeManager.getThemes();
    java.util.List<String> themeNames = new LinkedList<>();
    for (ColorTheme theme : themes) {
      themeNames.add(theme.getName());
    }

    // Sort the themes case-insensitively
    Collections.sort(themeNames, String.CASE_INSENSITIVE_ORDER);

    // Add the default theme as the first entry in the list.
    themeNames.add(0, DEFAULT_THEMENAME);

    themeSelectionList.setItems(themeNames.toArray(new String[themeNames.size()]));
  }

  private void createThemePreviewer(Composite parent) {
    // One tab per contributor, in the previewOrderId order set by getThemePreviewContributors.
    CTabFolder previewComposite = new CTabFolder(parent, SWT.TOP);
    GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 600).applyTo(previewComposite);

    // Get all the themePreviewContributors
    ArrayList<IThemePreviewContributor> previewContributors = getThemePreviewContributors();
    for (IThemePreviewContributor contributor : previewContributors) {
      Control languagePreviewer = contributor.createLanguagePreviewer(previewComposite);
      CTabItem tabItem = new CTabItem(previewComposite, SWT.NONE);
      tabItem.setControl(languagePreviewer);
      tabItem.setText(contributor.getLanguage());
    }
    
    previewComposite.setSelection(0);    

    previewComposite.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // updatePreviewers skips hidden previews, so a tab only gets the current theme's colors
        // once it is shown.
        updatePreviewers();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });

  }

  private void createFontGroup() {
    Group fontGroup = new Group(container, SWT.NONE);
    fontGroup.setText("Fonts");

    GridLayoutFactory.swtDefaults().numColumns(3).applyTo(fontGroup);
    GridDataFactory.fillDefaults().applyTo(fontGroup);

    // A null GTK font leaves the selector's font null and shows the text DEFAULT.
    FontData uiInitialFont = DVTThemeUtils.getGTKFont();
    String uiInitalText = "DEFAULT";
    if (uiInitialFont != null) {
      uiFontSelector.font = new Font(Display.getDefault(), uiInitialFont);
      FontData uiInitialFontData = uiFontSelector.font.getFontData()[0];
      uiInitalText = uiInitialFontData.getName() + " " + uiInitialFontData.getHeight();
    }

    // There are three starting states: null shows CUSTOM and an empty font name shows DEFAULT, and
    // in both cases the font stays null; any other value creates a Font and shows its name and
    // height.
    FontData editorInitialFont = FontUtils.getFont();
    String editorInitialText;
    if (editorInitialFont == null) {
      editorInitialText = "CUSTOM";
    } else if (editorInitialFont.getName().isEmpty()) {
      editorInitialText = "DEFAULT";
    } else {
      editorFontSelector.font = new Font(Display.getDefault(), editorInitialFont);
      // The label is built from the created Font's own data, for example "Monospace 10".
      FontData editorInitialFontData = editorFontSelector.font.getFontData()[0];
      editorInitialText = editorInitialFontData.getName() + " " + editorInitialFontData.getHeight();
    }

    // UI font group is shown only for Linux with Eclipse 4.7 or lower
    if (IS_LINUX && EclipseUtils.isAtMostEclipse47()) {
      // When this selector is not shown, uiFontSelector.font can still hold the GTK font and be
      // part of the snapshot, but it cannot change on this page.
      createFontSelector(fontGroup, uiFontSelector, "UI font: ", uiInitalText);
    }
    createFontSelector(fontGroup, editorFontSelector, "Editor font: ", editorInitialText);
  }

  private void createFontSelector(Group fontGroup, FontSelector fontSelector, String label,
      String initialText) {
    // Each call adds three widgets (label, text, button), which fills one row of the three-column
    // font group.
    fontSelector.label = new Label(fontGroup, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER)
        .applyTo(fontSelector.label);
    fontSelector.label.setText(label);

    fontSelector.text = new Text(fontGroup, SWT.BORDER);
    GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(400, SWT.DEFAULT)
        .applyTo(fontSelector.text);
    // Read-only, so the font dialog is the only way to change the value.
    fontSelector.text.setEditable(false);
    fontSelector.text.setText(initialText);

    final Button editFontButton = new Button(fontGroup, SWT.PUSH);
    editFontButton.setText("Select...");
    editFontButton.addSelectionListener(new SelectionListener() {

      // Bound through init so that each button's listener edits only its own selector; init
      // returns the listener so the whole expression can be passed to addSelectionListener.
      private FontSelector fontSelector;

      @Override
      public void widgetSelected(SelectionEvent e) {
        FontDialog fontDialog = new FontDialog(editFontButton.getShell());
        // The dialog opens on the current font when there is one.
        if (fontSelector.font != null) {
          fontDialog.setFontList(fontSelector.font.getFontData());
        }
        // Returns null when the dialog is cancelled; in that case nothing changes.
        FontData fontData = fontDialog.open();
        if (fontData != null) {
          // Remove the bold or italic style from the font
          fontData.setStyle(SWT.NORMAL);

          fontSelector.text
              .setText(fontData.getName() + " " + fontData.getHeight());
          // The old Font objects are OS resources owned by this selector, so they are disposed
          // before being replaced.
          if (fontSelector.font != null && !fontSelector.font.isDisposed()) {
            fontSelector.font.dispose();
          }

          if (fontSelector.exampleDisplayFont != null
              && !fontSelector.exampleDisplayFont.isDisposed()) {
            fontSelector.exampleDisplayFont.dispose();
          }

          // The stored font is created before the height is changed, so it keeps the chosen size.
          // For example, choosing "Mono 14" stores a 14 point font, while the sample text in the
          // field is drawn at 10 points.
          fontSelector.font = new Font(Display.getDefault(), fontData);

          fontData.setHeight(10);
          fontSelector.exampleDisplayFont = new Font(Display.getDefault(), fontData);
          fontSelector.text.setFont(fontSelector.exampleDisplayFont);

          // Relayout because the text field's font, and therefore its size, has changed.
          container.layout(true, true);
        }
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }

      private SelectionListener init(FontSelector fontSelector) {
        this.fontSelector = fontSelector;
        return this;
      }
    }.init(fontSelector));
  }

  @Override
  public boolean performOk() {
    // Save the sync theme option
    DVTPlugin.getDefault().getPreferenceStore().setValue("syncEditorAndUI", uiThemeSyncCheckbox.getSelection());

    
    // The sync flag has already been saved above, so it persists even when this early return skips
    // everything else, including the restart dialog.
    ThemeModel currentTheme = getThemeModel();
    if (originalTheme.equals(currentTheme)) {
      return true;
    }

    // The workbench and plugin color overrides are rewritten only when the Light/Dark choice
    // itself has changed.
    if (!currentTheme.uiTheme.equals(originalTheme.uiTheme)) {
      customizePreferences(currentTheme.uiTheme.equals(DARK_UI));
    }

    if (IS_LINUX) {
      // Apply the font
      String uiFont = "";
      // Adds an entry of the form font_name = "Sans 10" after the theme content.
      if (currentTheme.uiFont != null) {
        uiFont = uiFont + "font_name = \"" + currentTheme.uiFont.getName() + " "
            + currentTheme.uiFont.getHeight() + "\"  ";
      }

      String gtk2ThemeContent = "";

      // On Eclipse 4.7 or older with GTK 3, the dark look comes from the CSS theme. Otherwise the
      // dark look comes from the gtkrc content and the CSS engine is set to the classic theme.
      if (EclipseUtils.isAtMostEclipse47() && GTK_VERSION == 3) {

        setEclipseTheme(currentTheme.uiTheme.equals(DARK_UI));

      } else {
        gtk2ThemeContent = currentTheme.uiTheme.equals(DARK_UI) ? GTK2_DARK_THEME
            : GTK2_LIGHT_THEME;

        setEclipseTheme(false);
      }

      gtk2ThemeContent = gtk2ThemeContent + uiFont;

      // Also refresh the gtkrc file when only the theme was changed
      if ((currentTheme.uiFont != null && !currentTheme.uiFont.equals(originalTheme.uiFont))
          || !currentTheme.uiTheme.equals(originalTheme.uiTheme)) {
        try {
          DVTThemeUtils.writeThemeGTKRCFile(gtk2ThemeContent);
        } catch (Exception e) {
          DVTLogger.INSTANCE.logError(e);
        }
      }

    } else {
      // On other systems, apply the E4 style theme

      setEclipseTheme(currentTheme.uiTheme.equals(DARK_UI));
    }

    // The new font is read from the selector, which is the same source getThemeModel used for the
    // comparison.
    if (currentTheme.editorFont != null
        && !currentTheme.editorFont.equals(originalTheme.editorFont)) {
      FontUtils.setFont(editorFontSelector.font.getFontData()[0]);
    }

    // The name is stored before it is applied, so the list selects this theme on the next
    // createThemeSelectionList.
    if (!currentTheme.editorTheme.equals(originalTheme.editorTheme)) {
      getPreferenceStore().setValue("colorTheme", selectedThemeName);
      colorThemeManager.applyTheme(selectedThemeName);
    }
    // Shown for every change that gets past the early return.
    popRestartDialog();

    // Might need to restart eclipse, but perhaps the user wants to continue working for now.
    return true;
  }

  @Override
  protected void performDefaults() {
    // Defaults are written to the stores and applied to the workbench right away, without waiting
    // for OK.
    getPreferenceStore().setToDefault("colorTheme");
    
    DVTPlugin.getDefault().getPreferenceStore().setToDefault("syncEditorAndUI");

    if (IS_LINUX) {
      try {
        DVTThemeUtils.writeThemeGTKRCFile(GTK2_LIGHT_THEME);
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }
    customizePreferences(false);
    setEclipseTheme(false);

    // Reset the editor font
    FontUtils.setFont(null);

    // Imported themes are removed first, so the rebuilt list holds only the manager's remaining
    // themes, with Default selected.
    colorThemeManager.clearImportedThemes();
    reloadThemeSelectionList();
    // Reapply the default theme to the preference
    colorThemeManager.applyTheme(DEFAULT_THEMENAME);

    boolean syncEditorAndUI = DVTPlugin.getDefault().getPreferenceStore().getBoolean("syncEditorAndUI");
    uiThemeSyncCheckbox.setSelection(syncEditorAndUI);
    uiThemeCombo.setEnabled(!syncEditorAndUI);
    // The combo is forced to Light, and the snapshot is taken again so that a following OK with no
    // edits returns early.
    updateUIThemeCombo(false);
    originalTheme = getThemeModel();
    popRestartDialog();
  }

  /**
   * Writes color overrides as "R,G,B" strings into four scoped stores, plus the diagram flag in
   * the DVTPlugin store. The dark branch writes explicit values. The light branch resets the
   * terminal, tab and search highlight keys to their defaults but writes explicit light values for
   * the other keys.
   */
  private void customizePreferences(boolean isDarkUI) {
    IPreferenceStore terminalPreference = new ScopedPreferenceStore(InstanceScope.INSTANCE,
        ORG_ECLIPSE_TM_TERMINAL_CONTROL_ID);
    IPreferenceStore workbenchPreference = new ScopedPreferenceStore(InstanceScope.INSTANCE,
        ORG_ECLIPSE_UI_WORKBECNH_ID);
    // Both of these namespaces receive the same background and button colors in each branch.
    IPreferenceStore vlogPreference = new ScopedPreferenceStore(InstanceScope.INSTANCE, "ro.evvono.vlogdt");
    IPreferenceStore edtPreference = new ScopedPreferenceStore(InstanceScope.INSTANCE, "ro.evvono.edt");

    if (isDarkUI) {
      DVTPlugin.getDefault().getPreferenceStore().setValue("diagram.invert_colors", true);

      // Set the preference for the terminal view
      terminalPreference.setValue(TERMINAL_INVERT_COLORS_PREF_KEY, "true");

      // Tabs
      workbenchPreference.setValue("org.eclipse.ui.workbench.ACTIVE_TAB_BG_END", "77,77,77");
      workbenchPreference.setValue("org.eclipse.ui.workbench.ACTIVE_TAB_BG_START", "127,127,127");
      workbenchPreference.setValue("org.eclipse.ui.workbench.ACTIVE_TAB_TEXT_COLOR", "255,255,255");
      workbenchPreference.setValue("org.eclipse.ui.workbench.INACTIVE_TAB_TEXT_COLOR", "127,127,127");

      // Breadcrumb
      workbenchPreference.setValue("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor", "77,77,77");

      // Filter
      workbenchPreference.setValue("ro.evvono.dvt.ui.filter.foregroundColor", "224,226,228");
      workbenchPreference.setValue("ro.evvono.dvt.ui.filter.backgroundColor", "58, 29, 29");
      workbenchPreference.setValue("ro.evvono.dvt.ui.filter.emptyBackgroundColor", "41,49,52");

      // Notifications
      workbenchPreference.setValue("ro.evvono.dvt.ui.notification.foregroundColor", "224,226,228");
      workbenchPreference.setValue("ro.evvono.dvt.ui.notification.backgroundColor", "58, 29, 29");

      // Settings Management
      workbenchPreference.setValue("ro.evvono.dvt.ui.prefpages.settingsManagementCustomPragmasForegroundColor",
          "128,128,128");

      // Tooltips
      workbenchPreference.setValue("ro.evvono.dvt.ui.tooltip.foregroundColor", "224,226,228");
      workbenchPreference.setValue("ro.evvono.dvt.ui.tooltip.backgroundColor", "77,77,77");

      // Search Highlight
      workbenchPreference.setValue("org.eclipse.search.ui.match.highlight", "128,128,128");

      // Verissimo background
      vlogPreference.setValue("verissimo.background_color", "77,77,77");
      edtPreference.setValue("verissimo.background_color", "77,77,77");
      
      // Verissimo button background
      vlogPreference.setValue("verissimo.button_background_color", "214,209,205");
      edtPreference.setValue("verissimo.button_background_color", "214,209,205");

      
    } else {

      DVTPlugin.getDefault().getPreferenceStore().setValue("diagram.invert_colors", false);

      // Set default for the terminal view
      terminalPreference.setToDefault(TERMINAL_INVERT_COLORS_PREF_KEY);

      // Tabs
      workbenchPreference.setToDefault("org.eclipse.ui.workbench.ACTIVE_TAB_BG_END");
      workbenchPreference.setToDefault("org.eclipse.ui.workbench.ACTIVE_TAB_BG_START");
      workbenchPreference.setToDefault("org.eclipse.ui.workbench.ACTIVE_TAB_TEXT_COLOR");
      workbenchPreference.setToDefault("org.eclipse.ui.workbench.INACTIVE_TAB_TEXT_COLOR");

      // Search Highlight
      workbenchPreference.setToDefault("org.eclipse.search.ui.match.highlight");

      // Breadcrumb
      workbenchPreference.setValue("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor", "237,236,235");

      // Filter
      workbenchPreference.setValue("ro.evvono.dvt.ui.filter.foregroundColor", "0,0,0");
      workbenchPreference.setValue("ro.evvono.dvt.ui.filter.backgroundColor", "245,245,181");
      workbenchPreference.setValue("ro.evvono.dvt.ui.filter.emptyBackgroundColor", "255,255,255");

      // Notifications
      workbenchPreference.setValue("ro.evvono.dvt.ui.notification.foregroundColor", "0,0,0");
      workbenchPreference.setValue("ro.evvono.dvt.ui.notification.backgroundColor", "212,239,216");

      // Settings Management
      workbenchPreference.setValue("ro.evvono.dvt.ui.prefpages.settingsManagementCustomPragmasForegroundColor",
          "173,169,165");

      // Tooltips
      workbenchPreference.setValue("ro.evvono.dvt.ui.tooltip.foregroundColor", "0,0,0");
      workbenchPreference.setValue("ro.evvono.dvt.ui.tooltip.backgroundColor", "255,255,255");

      // Verissimo background
      vlogPreference.setValue("verissimo.background_color", "255,255,255");
      edtPreference.setValue("verissimo.background_color", "255,255,255");

      // Verissimo button background
      vlogPreference.setValue("verissimo.button_background_color", "214,209,205");
      edtPreference.setValue("verissimo.button_background_color", "214,209,205");
    }
  }

  @Override
  public boolean performCancel() {
    // Cancel the previews
    ArrayList<IThemePreviewContributor> previewContributors = getThemePreviewContributors();
    for (IThemePreviewContributor contributor : previewContributors) {
      contributor.cancelPreview();
    }
    
    // Restore the initial editor settings
    GenericMapper eclipseEditorMapper = colorThemeManager
        .getEditorMapper(
            ORG_ECLIPSE_UI_EDITORS_ID);
    eclipseEditorMapper.restoreDefaultValues(
        EditorsUI.getPreferenceStore(),
        initialEclipseValues);
    
    return super.performCancel();
  }

  @Override
  protected void contributeButtons(Composite parent) {
    // Add space for our additional buttons
    ((GridLayout) parent.getLayout()).numColumns += 2;

    Button button = new Button(parent, SWT.NONE);
    button.setText("&Import a theme...");
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        FileDialog dialog = new FileDialog(getShell());
        dialog.setFilterExtensions(new String[] { "*.xml" });
        dialog.setText("Select an Eclipse Color Theme");
        String file = dialog.open();
        // The dialog returns null when dismissed; then nothing is imported.
        if (file != null) {
          // Import the theme
          BufferedInputStream bufferedFileStream = null;
          try {
            bufferedFileStream = new BufferedInputStream(new FileInputStream(file));
            colorThemeManager.saveTheme(bufferedFileStream);
          } catch (CharConversionException e) {
            showErrorMessage("Invalid file encoding.");
            return;
          } catch (Exception e) {
            showErrorMessage("This is not a valid theme file.");
            return;
          } finally {
            // Runs on every path, including the early returns, so the stream is closed whether or
            // not the import succeeded.
            try {
              if (bufferedFileStream != null) {
                bufferedFileStream.close();
              }
            } catch (IOException e) {
              DVTLogger.INSTANCE.logError(e);
            }
          }

          // After an import, the list is rebuilt and Default is selected, not the theme just
          // imported.
          reloadThemeSelectionList();
        }
      }
    });

    // Import DVT button
    Button dvtImportButton = new Button(parent, SWT.NONE);
    dvtImportButton.setText("&Import an old DVT theme...");
    dvtImportButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {

        FileDialog dialog = new FileDialog(getShell());
        dialog.setFilterExtensions(new String[] { "*.dvttheme" });
        dialog.setText("Select an Old DVT Theme");

        String file = dialog.open();
        if (file != null) {
          // Import the old DVT theme file
          DVTFileUtils.getInstance().setLastDirectory(file);
          File themeFile = new File(file);
          try {
            // All sections of the old theme file are applied at once. The call then goes to the
            // base class performOk, so this page's own diff and apply steps in performOk are not
            // run.
            DVTTheme theme = DVTTheme.createTheme(themeFile.toURI().toURL());
            theme.apply(theme.getSections());
            
            popRestartDialog();
            DVTThemePreferencePage.super.performOk();
          } catch (Exception e) {
            // Any failure is only logged; the user sees no message.
            DVTLogger.INSTANCE.logError(e);
          }
        }
      }
    });
  }

  private void showErrorMessage(String message) {
    // An OK-only box titled "Theme not imported", used for both kinds of import failure.
    MessageBox box = new MessageBox(getShell(), SWT.OK);
    box.setText("Theme not imported");
    box.setMessage(message);
    box.open();
  }

  private void reloadThemeSelectionList() {
    // The list is cleared and refilled, Default is selected and selectedThemeName is set to match,
    // since setSelection fires no event.
    themeSelectionList.removeAll();
    fillThemeSelectionList();

    themeSelectionList.setSelection(new String[] { DEFAULT_THEMENAME });
    selectedThemeName = DEFAULT_THEMENAME;

    updatePreviewers();

    // Packs the container again, because the list contents may have changed.
    container.pack();
  }

  /**
   * For each visible contributor, fills its overlay store through the editor mapper for its plugin
   * id and sets its background. A null theme means Default: values come from the plugin's own
   * preference store and the background is white.
   */
  private void updatePreviewers() {
    ColorTheme theme = colorThemeManager.getTheme(selectedThemeName);

    ArrayList<IThemePreviewContributor> previewContributors = getThemePreviewContributors();
    for (IThemePreviewContributor contributor : previewContributors) {

      // Hidden tabs are skipped; the tab listener in createThemePreviewer updates them when they
      // are shown. A contributor with no preview control is still updated.
      if (contributor.getPreviewControl() != null) {
        if (contributor.getPreviewControl().isVisible() == false) {
          continue;
        }
      }

      OverlayPreferenceStore overlayPreferenceStore = contributor.getOverlayPreferenceStore();
      String pluginID = contributor.getPluginId();

      if (theme == null) {
        // Default theme
        GenericMapper pluginEditorMapper = colorThemeManager
            .getEditorMapper(pluginID);
        // Contributors whose plugin has no editor mapper get no preview update at all, including
        // no background change.
        if (pluginEditorMapper == null) {
          continue;
        }
        pluginEditorMapper.defaultPreviewMap(overlayPreferenceStore, contributor
            .getPluginPreferenceStore());

        contributor.updateBackground(DVTColorUtil.INSTANCE.getColor(255, 255, 255));

        continue;
      }

      GenericMapper pluginEditorMapper = colorThemeManager.getEditorMapper(pluginID);
      if (pluginEditorMapper == null) {
        continue;
      }
      // Passes the theme's entries together with the theme's mapping for this plugin id, or null
      // when the theme has no mappings.
      pluginEditorMapper.previewMap(theme.getEntries(),
          theme.getMappings() == null ? null : theme.getMappings().get(pluginID),
          overlayPreferenceStore);

      // Update the background color
      Color ectColor = colorThemeManager.getThemeBackground(selectedThemeName);
      contributor.updateBackground(ectColor == null
          ? DVTColorUtil.INSTANCE.getColor(255, 255, 255)
          : DVTColorUtil.INSTANCE.getColor(ectColor.getR(), ectColor.getG(), ectColor.getB()));
    }
  }



  private void updateUIThemeCombo(boolean isDarkUI) {
    // true selects index 1 (Dark) and false selects index 0 (Light), matching the order in which
    // createUIThemeGroup adds the entries.
    uiThemeCombo.select(isDarkUI ? 1 : 0);
  }

  /**
   * Called once, from createContents, after the previewers exist but before updatePreviewers runs,
   * so it records the editor values as they were when the page opened.
   */
  private void copyInitialEclipseSettings() {
    GenericMapper eclipseEditorMapper = colorThemeManager
        .getEditorMapper(
            ORG_ECLIPSE_UI_EDITORS_ID);
    if (eclipseEditorMapper != null) {
      eclipseEditorMapper.copyMapping(EditorsUI.getPreferenceStore(), initialEclipseValues);
    }
  }

  /**
   * Lazily loads and caches the contributors. Once the field is assigned, later calls return the
   * cached list, even if it is empty because the extension point was missing.
   */
  private ArrayList<IThemePreviewContributor> getThemePreviewContributors() {
    if (contributors != null) {
      return contributors;
    }

    contributors = new ArrayList<IThemePreviewContributor>();

    try {
      IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
          .getExtensionPoint(DVT_THEME_PREVIEW_CONTRIBUTOR_EXTENSION_POINT_ID);
      if (extensionPoint == null) {
        return contributors;
      }

      for (IExtension extension : extensionPoint.getExtensions()) {
        for (IConfigurationElement configurationElement : extension
            .getConfigurationElements()) {

          // An element with an unexpected name is logged, but the loop still goes on to
          // instantiate its class.
          if (!(DVT_THEME_PREVIEW_CONTRIBUTOR_ELEMENT.equals(configurationElement.getName()))) {
            DVTLogger.INSTANCE.logError(new Exception("Invalid element: "
                + configurationElement + "for extension point: "
                + DVT_THEME_PREVIEW_CONTRIBUTOR_EXTENSION_POINT_ID));
          }

          // A CoreException from any element ends the whole loop; the contributors added before it
          // are kept and still sorted.
          IThemePreviewContributor themePreviewContributor = (IThemePreviewContributor) configurationElement
              .createExecutableExtension("class");

          contributors.add(themePreviewContributor);
        }
      }
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
    }

    // Sorted by previewOrderId using its compareTo method; this order sets the tab order in
    // createThemePreviewer.
    contributors.sort(new Comparator<IThemePreviewContributor>() {
      @Override
      public int compare(IThemePreviewContributor o1, IThemePreviewContributor o2) {
        return o1.getPreviewOrderId().compareTo(o2.getPreviewOrderId());
      }
    });

    return contributors;
  }

  /**
   * The widgets and fonts for one font row. font is the chosen font at its real size;
   * exampleDisplayFont is the same typeface at 10 points, used only to draw the text field.
   */
  private static class FontSelector {
    Label label;

    Text text;

    Font font;

    Font exampleDisplayFont;
  }

  private void popRestartDialog() {
    // The final true argument is passed as-is to RestartRequiredDialog.
    RestartRequiredDialog restartDialog = new RestartRequiredDialog("Restart Required",
        "You have to exit and re-launch DVT in order to apply the theme.\n\nDo you want to exit now?",
        true);
    restartDialog.open();
  }

  private void setEclipseTheme(boolean isDarkTheme) {
    // The E4 theme engine is found through the display's data under this key; if no engine is
    // present, nothing is changed.
    Object engine = Display.getDefault().getData("org.eclipse.e4.ui.css.swt.theme");
    if (!(engine instanceof IThemeEngine)) {
      return;
    }
    ((IThemeEngine) engine).setTheme(isDarkTheme
        ? "org.eclipse.e4.ui.css.theme.e4_dark"
        : "org.eclipse.e4.ui.css.theme.e4_classic", true);
  }

  /**
   * Captures the combo text, the selected theme name and the first FontData of each selector's
   * font, or null when a selector has no font.
   */
  private ThemeModel getThemeModel() {
    String uiTheme = uiThemeCombo.getText();
    String editorTheme = selectedThemeName;
    
    FontData uiFont = uiFontSelector.font == null ? null : uiFontSelector.font.getFontData()[0];
    FontData editorFont = editorFontSelector.font == null
        ? null
        : editorFontSelector.font.getFontData()[0];

    return new ThemeModel(uiTheme, editorTheme, uiFont, editorFont);
  }

  /**
   * A value object used only to compare the page's state against the snapshot in performOk.
   */
  private class ThemeModel {
    String uiTheme;

    String editorTheme;

    FontData uiFont;

    FontData editorFont;

    public ThemeModel(String uiTheme, String editorTheme, FontData uiFont,
        FontData editorFont) {
      this.uiTheme = uiTheme;
      this.editorTheme = editorTheme;
      this.uiFont = uiFont;
      this.editorFont = editorFont;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // The enclosing page instance takes part in hashCode, matching equals, which treats models
      // from different page instances as unequal.
      result = prime * result + getOuterType().hashCode();
      result = prime * result + ((editorFont == null) ? 0 : editorFont.hashCode());
      result = prime * result + ((editorTheme == null) ? 0 : editorTheme.hashCode());
      result = prime * result + ((uiFont == null) ? 0 : uiFont.hashCode());
      result = prime * result + ((uiTheme == null) ? 0 : uiTheme.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Uses an exact class match, so two models are equal only if they belong to the same page
      // and all four fields match, with nulls equal only to nulls.
      if (getClass() != obj.getClass()) {
        return false;
      }
      ThemeModel other = (ThemeModel) obj;
      if (!getOuterType().equals(other.getOuterType())) {
        return false;
      }
      if (editorFont == null) {
        if (other.editorFont != null) {
          return false;
        }
      } else if (!editorFont.equals(other.editorFont)) {
        return false;
      }
      if (editorTheme == null) {
        if (other.editorTheme != null) {
          return false;
        }
      } else if (!editorTheme.equals(other.editorTheme)) {
        return false;
      }
      if (uiFont == null) {
        if (other.uiFont != null) {
          return false;
        }
      } else if (!uiFont.equals(other.uiFont)) {
        return false;
      }
      if (uiTheme == null) {
        if (other.uiTheme != null) {
          return false;
        }
      } else if (!uiTheme.equals(other.uiTheme)) {
        return false;
      }
      return true;
    }

    private DVTThemePreferencePage getOuterType() {
      return DVTThemePreferencePage.this;
    }

  }
}
