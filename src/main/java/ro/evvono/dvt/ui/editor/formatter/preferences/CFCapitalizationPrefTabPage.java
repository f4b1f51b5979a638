/*
 * Builds a tab of three drop-down lists that choose how keywords, data types and attributes are
 * capitalized, each offering leave as is, all upper case or all lower case. Each create method
 * fills its combo, selects the entry that matches the stored integer, and adds a listener that
 * calls processPreferenceChanged with that combo's key. processPreferenceChanged turns the
 * selected item's text back into a PrefConst value, passes it to fPreferences.changePreference,
 * and then hands the name to the base class. The combo position and the PrefConst value are linked
 * in two places: by index when loading and by item text when saving. Both mappings must change
 * together.
 */
package ro.evvono.dvt.ui.editor.formatter.preferences;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ro.evvono.dvt.ui.preferences.PrefConst;

public class CFCapitalizationPrefTabPage extends CFBasePrefTabPage {

    public CFCapitalizationPrefTabPage(CFPreferences preferences, CFPreferencesPage preferencesPage) {
        super(preferences, preferencesPage);
    }

    /**
     * Serves both as the visible item text and as the value compared in processPreferenceChanged,
     * so changing it keeps both sides in step. The "Leave as is" literal has no such field and is
     * repeated in each create method and in processPreferenceChanged, so every copy must match.
     */
    private static String CAPITALIZATION_UPPER_TEXT = "All upper case";
    private static String CAPITALIZATION_LOWER_TEXT = "All lower case";

    /**
     * Holds all three label and combo pairs; setEnabled toggles it along with each child widget.
     */
    private Composite fComboContainer;

    /**
     * Labels and combos are kept as fields so setEnabled and processPreferenceChanged can reach
     * them after creation.
     */
    private Label fCapitalizationKeywordsLabel;
    private Combo fCapitalizationKeywordsCombo;
    private Label fCapitalizationDataTypesLabel;
    private Combo fCapitalizationDataTypesCombo;
    private Label fCapitalizationAttributesLabel;
    private Combo fCapitalizationAttributesCombo;

    @Override
    protected void doCreatePreferences(Composite parent) {

        // Labels and combos are added in the order of the three calls below, so keywords, data
        // types and attributes appear in that order, each label before its combo.
        fComboContainer = createContainer(parent, 2);
        fComboContainer.setFont(parent.getFont());

        createCapitalizationKeywordsPrefs(fComboContainer);
        createCapitalizationDataTypesPrefs(fComboContainer);
        createCapitalizationAttributesPrefs(fComboContainer);
    }

    /**
     * Adds the keywords label and combo and loads the stored value. The item order fixed here (0
     * leave as is, 1 upper, 2 lower) is the index the switch below selects.
     */
    private void createCapitalizationKeywordsPrefs(Composite parent) {
        fCapitalizationKeywordsLabel = createPreComboLabel(parent, "Keywords");

        fCapitalizationKeywordsCombo = createCombo(parent);
        fCapitalizationKeywordsCombo.add("Leave as is");
        fCapitalizationKeywordsCombo.setData("Leave as is", null);
        fCapitalizationKeywordsCombo.add(CAPITALIZATION_UPPER_TEXT);
        fCapitalizationKeywordsCombo.setData(CAPITALIZATION_UPPER_TEXT, null);
        fCapitalizationKeywordsCombo.add(CAPITALIZATION_LOWER_TEXT);
        fCapitalizationKeywordsCombo.setData(CAPITALIZATION_LOWER_TEXT, null);

        // Any other stored value, such as 0 when no value exists, falls through to "Leave as is".
        int pref = getPreferenceStore().getInt("format.capitalization.keywords");

        // Example: a stored CF_CAPITALIZATION_UPPER selects index 1, "All upper case". Every
        // branch selects an item, so the combo never starts empty, and processPreferenceChanged
        // depends on that when it calls getItem(getSelectionIndex()).
        switch(pref) {
        case PrefConst.CF_CAPITALIZATION_LEAVE_AS_IS:
            fCapitalizationKeywordsCombo.select(0);
            break;
        case PrefConst.CF_CAPITALIZATION_UPPER:
            fCapitalizationKeywordsCombo.select(1);
            break;   
        case PrefConst.CF_CAPITALIZATION_LOWER:
            fCapitalizationKeywordsCombo.select(2);
            break;
        default:
            fCapitalizationKeywordsCombo.select(0);
        }

        // Each user selection passes the new value through processPreferenceChanged as soon as the
        // combo changes.
        fCapitalizationKeywordsCombo.addSelectionListener(new SelectionListener () {
            @Override
            public void widgetSelected(SelectionEvent e) {
                processPreferenceChanged("format.capitalization.keywords");
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // A default selection, such as pressing Enter in the combo, is handled like a
                // normal selection, so both paths store the value.
                widgetSelected(e);
            }
        });
    }

    /**
     * Same steps as the keywords method, using the data types label and the
     * format.capitalization.data_types key.
     */
    private void createCapitalizationDataTypesPrefs(Composite parent) {
        fCapitalizationDataTypesLabel = createPreComboLabel(parent, "Data Types");
        fCapitalizationDataTypesCombo = createCombo(parent);
 
        fCapitalizationDataTypesCombo.add("Leave as is");
        fCapitalizationDataTypesCombo.setData("Leave as is", null);
        fCapitalizationDataTypesCombo.add(CAPITALIZATION_UPPER_TEXT);
        fCapitalizationDataTypesCombo.setData(CAPITALIZATION_UPPER_TEXT, null);
        fCapitalizationDataTypesCombo.add(CAPITALIZATION_LOWER_TEXT);
        fCapitalizationDataTypesCombo.setData(CAPITALIZATION_LOWER_TEXT, null);
        
        // Same mapping as keywords; anything else selects "Leave as is".
        int pref = getPreferenceStore().getInt("format.capitalization.data_types");

        switch(pref) {
        case PrefConst.CF_CAPITALIZATION_LEAVE_AS_IS:
            fCapitalizationDataTypesCombo.select(0);
            break;
        case PrefConst.CF_CAPITALIZATION_UPPER:
            fCapitalizationDataTypesCombo.select(1);
            break;   
        case PrefConst.CF_CAPITALIZATION_LOWER:
            fCapitalizationDataTypesCombo.select(2);
            break;
        default:
            fCapitalizationDataTypesCombo.select(0);
        }

        fCapitalizationDataTypesCombo.addSelectionListener(new SelectionListener () {
            @Override
            public void widgetSelected(SelectionEvent e) {
                processPreferenceChanged("format.capitalization.data_types");
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
    }

    /**
     * Same steps as the keywords method, using the attributes label and the
     * format.capitalization.attributes key.
     */
    private void createCapitalizationAttributesPrefs(Composite parent) {
        fCapitalizationAttributesLabel = createPreComboLabel(parent, "Attributes");
        fCapitalizationAttributesCombo = createCombo(parent);
        
        fCapitalizationAttributesCombo.add("Leave as is");
        fCapitalizationAttributesCombo.setData("Leave as is", null);
        fCapitalizationAttributesCombo.add(CAPITALIZATION_UPPER_TEXT);
        fCapitalizationAttributesCombo.setData(CAPITALIZATION_UPPER_TEXT, null);
        fCapitalizationAttributesCombo.add(CAPITALIZATION_LOWER_TEXT);
        fCapitalizationAttributesCombo.setData(CAPITALIZATION_LOWER_TEXT, null);
        
        // Same mapping as keywords; anything else selects "Leave as is".
        int pref = getPreferenceStore().getInt("format.capitalization.attributes");

        switch(pref) {
        case PrefConst.CF_CAPITALIZATION_LEAVE_AS_IS:
            fCapitalizationAttributesCombo.select(0);
            break;
        case PrefConst.CF_CAPITALIZATION_UPPER:
            fCapitalizationAttributesCombo.select(1);
            break;   
        case PrefConst.CF_CAPITALIZATION_LOWER:
            fCapitalizationAttributesCombo.select(2);
            break;
        default:
            fCapitalizationAttributesCombo.select(0);
        }
        

        fCapitalizationAttributesCombo.addSelectionListener(new SelectionListener () {
            @Override
            public void widgetSelected(SelectionEvent e) {
                processPreferenceChanged("format.capitalization.attributes");
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
    }
    
    @Override
    protected void performDefaults() {
        // Each combo is reset to index 0 ("Leave as is") next to its store reset. The combo is not
        // reread from the store, so this only matches if the default is
        // CF_CAPITALIZATION_LEAVE_AS_IS.
        super.performDefaults();

        fPreferences.restoreDefaultInt("format.capitalization.keywords");
        fCapitalizationKeywordsCombo.select(0);

        fPreferences.restoreDefaultInt("format.capitalization.data_types");
        fCapitalizationDataTypesCombo.select(0);
        
        fPreferences.restoreDefaultInt("format.capitalization.attributes");
        fCapitalizationAttributesCombo.select(0);
    }
    

    @Override
    protected void setEnabled(boolean enabled) {
        // The base class is called first; then the container, each label and each combo take the
        // same enabled state.
        super.setEnabled(enabled);
        
        // Set category enabled/disable
        fComboContainer.setEnabled(enabled);
  
        fCapitalizationKeywordsLabel.setEnabled(enabled);
        fCapitalizationKeywordsCombo.setEnabled(enabled);
        fCapitalizationDataTypesLabel.setEnabled(enabled);
        fCapitalizationDataTypesCombo.setEnabled(enabled);
        fCapitalizationAttributesLabel.setEnabled(enabled);
        fCapitalizationAttributesCombo.setEnabled(enabled);
    }

    /**
     * Compares the name with the three capitalization keys. For a match, it reads the matching
     * combo's selected text and turns it into a PrefConst value. For example, choosing "All lower
     * case" under Data Types stores CF_CAPITALIZATION_LOWER under
     * format.capitalization.data_types. A name that matches none of the keys goes straight to the
     * base class.
     */
    @Override
    public void processPreferenceChanged(String preferenceName) {
        
        // Process capitalization keywords preferences
        if(preferenceName.equals("format.capitalization.keywords")) {
            // Reads the item text at the selected index rather than using the index itself, so the
            // mapping depends on the strings, not on the item order.
            int index = fCapitalizationKeywordsCombo.getSelectionIndex();
            String selection =  fCapitalizationKeywordsCombo.getItem(index);
            // Stays 0 only if the text matches none of the three strings, which the items added at
            // creation never do.
            int capitalizationKeywordsPref = 0;
            if(selection.equals("Leave as is")) {
                capitalizationKeywordsPref = PrefConst.CF_CAPITALIZATION_LEAVE_AS_IS;
            }
            else if(selection.equals(CAPITALIZATION_UPPER_TEXT)) {
                capitalizationKeywordsPref = PrefConst.CF_CAPITALIZATION_UPPER;      
            }
            else if(selection.equals(CAPITALIZATION_LOWER_TEXT)) {
                capitalizationKeywordsPref = PrefConst.CF_CAPITALIZATION_LOWER;      
            }
            fPreferences.changePreference(preferenceName, capitalizationKeywordsPref);
        }
        
        // Process capitalization data type preferences
        else if(preferenceName.equals("format.capitalization.data_types")) {
            int index = fCapitalizationDataTypesCombo.getSelectionIndex();
            String selection = fCapitalizationDataTypesCombo.getItem(index);
            int capitalizationDataTypesPref = 0;
            if(selection.equals("Leave as is")) {
                capitalizationDataTypesPref = PrefConst.CF_CAPITALIZATION_LEAVE_AS_IS;
            }
            else if(selection.equals(CAPITALIZATION_UPPER_TEXT)) {
                capitalizationDataTypesPref = PrefConst.CF_CAPITALIZATION_UPPER;
            }
            else if(selection.equals(CAPITALIZATION_LOWER_TEXT)) {
                capitalizationDataTypesPref = PrefConst.CF_CAPITALIZATION_LOWER;
            }
            fPreferences.changePreference(preferenceName, capitalizationDataTypesPref);
        }
        
        // Process capitalization attributes preferences
        else if(preferenceName.equals("format.capitalization.attributes")) {
            int index = fCapitalizationAttributesCombo.getSelectionIndex();
            String selection =  fCapitalizationAttributesCombo.getItem(index);
            int capitalizationAttributesPref = 0;
            if(selection.equals("Leave as is")) {
                capitalizationAttributesPref = PrefConst.CF_CAPITALIZATION_LEAVE_AS_IS;
            }
            else if(selection.equals(CAPITALIZATION_UPPER_TEXT)) {
                capitalizationAttributesPref = PrefConst.CF_CAPITALIZATION_UPPER;
            }
            else if(selection.equals(CAPITALIZATION_LOWER_TEXT)) {
                capitalizationAttributesPref = PrefConst.CF_CAPITALIZATION_LOWER;
            }
            fPreferences.changePreference(preferenceName, capitalizationAttributesPref);
        }

        // Runs for every name, matched or not, after any value has been stored.
        super.processPreferenceChanged(preferenceName);
    }

}
