/*
 * Preference page for the starting UML diagram configuration. init takes the configuration from
 * UMLConfigDefault, and createContents hands it to a UMLPreferencesWidget. Apply and OK write that
 * configuration object to the plugin preference store under fixed umldiagrams keys. Restore
 * Defaults overwrites the object with hard-coded values, writes them at once and refreshes the
 * widget. Cancel writes back whatever UMLConfigDefault.getDefault() returns. Each relation option
 * and its depth are packed into one integer, while direction and members are stored as lowercase
 * strings.
 */
package ro.evvono.dvt.diagrams.uml.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.uml.UMLConfigDefault;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.editor.actions.UMLPreferencesWidget;

public class UMLDiagramPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public static final String ID = "ro.evvono.dvt.diagrams.UMLDiagramPreferencePage";

	/**
	 * Set in init and used by the widget and every perform method, so init must run before any of
	 * them.
	 */
	private UMLDiagramConfiguration config;
	/**
	 * Created in createContents; performDefaults uses it, so the contents must exist before
	 * defaults are restored.
	 */
	private UMLPreferencesWidget preferencesWidget;
	
	@Override
	public void init(IWorkbench workbench) {
		config = UMLConfigDefault.getDefault();
		setDescription("Choose the starting configuration for UML diagrams");
	}

	@Override
	protected Control createContents(Composite parent) {
		preferencesWidget = new UMLPreferencesWidget(parent,config);
		// Returns the parent composite itself as the page control rather than a control made for
		// this page.
		return parent;	
	}
	
	/**
	 * Writes every key from the given configuration: three relation keys use relationToInt's
	 * packed integer, and the boolean flags are stored as they are.
	 */
	private void setNewDefaultConfig(UMLDiagramConfiguration config) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_parents", relationToInt(config.get(UMLDiagramConfiguration.UMLConfigKey.PARENTS), config.get(UMLDiagramConfiguration.UMLConfigKey.PARENTS_DEPTH)));
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_children", relationToInt(config.get(UMLDiagramConfiguration.UMLConfigKey.CHILDREN), config.get(UMLDiagramConfiguration.UMLConfigKey.CHILDREN_DEPTH)));
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_associations", relationToInt(config.get(UMLDiagramConfiguration.UMLConfigKey.ASSOCIATIONS), config.get(UMLDiagramConfiguration.UMLConfigKey.ASSOCIATIONS_DEPTH)));
		
		String direction = "";
		// Any direction other than the four listed is stored as "up".
		switch (config.get(UMLDiagramConfiguration.UMLConfigKey.DIRECTION)) {
		case UP: 
			direction = "up"; 
			break;
		case RIGHT: direction = "right"; 
			break;
		case LEFT: 
			direction = "left"; 
			break;
		case DOWN: 
			direction = "down"; 
			break;
		default: direction = "up";
		}
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_direction", direction);
		
		String members = "";
		// This switch has no default branch, so a value other than the three listed leaves the
		// stored string empty.
		switch (config.get(UMLDiagramConfiguration.UMLConfigKey.MEMBERS)) {
		case NONE:
			members = "none"; 
			break;
		case PUBLIC: 
			members = "public"; 
			break;
		case ALL:
			members = "all"; 
			break;
		}
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_members", members);
		
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_show_fields", config.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_FIELDS));
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_show_events", config.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_EVENTS));
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_show_methods", config.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_METHODS));
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_package_information", config.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_PACKAGE_INFORMATION));
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_full_signature", config.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE));
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_association_labels", config.get(UMLDiagramConfiguration.UMLConfigKey.SHOW_ASSOCIATION_LABELS));
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_group_by_package", config.get(UMLDiagramConfiguration.UMLConfigKey.GROUP_BY_PACKAGE));
		
		DVTPlugin.getDefault().getPreferenceStore().setValue("umldiagrams.uml_orthogonal_routing", config.get(UMLDiagramConfiguration.UMLConfigKey.ORTHOGONAL_EDGE_ROUTING));
	}
	
	/**
	 * Packs option and depth into one int: NONE is 0, SELECTED is -2, ALL is -1, and CUSTOM_DEPTH
	 * is the depth itself. For example, CUSTOM_DEPTH with depth 3 stores 3. A value matched by no
	 * case falls through to -1.
	 */
	private int relationToInt(UMLDiagramConfiguration.RelationOption option, Integer depth) {
		switch (option) {
		case NONE: return 0;
		case SELECTED: return -2;
		case ALL: return -1;
		case CUSTOM_DEPTH:
			// The depth comes from the same config as the option.
			return depth;
		}
		
		return -1;
	}
	
	/**
	 * Inverse of relationToInt for the option only: 0, -2 and -1 map back, and any other value,
	 * such as 1 or -5, becomes CUSTOM_DEPTH, whose depth the caller must set separately.
	 */
	private UMLDiagramConfiguration.RelationOption intToRelation(int value) {
		switch (value) {
			case 0: return UMLDiagramConfiguration.RelationOption.NONE;
			case -2: return UMLDiagramConfiguration.RelationOption.SELECTED;
			case -1: return UMLDiagramConfiguration.RelationOption.ALL;
			default: return UMLDiagramConfiguration.RelationOption.CUSTOM_DEPTH;
		}
	}
	
	@Override
	protected void performApply() {
		// The store is written before the base behaviour runs; performOk does the same and then
		// returns the base result.
		setNewDefaultConfig(config);
		super.performApply();
	}
	
	@Override
	public boolean performOk() {
		setNewDefaultConfig(config);
		return super.performOk();
	}
	
	/**
	 * Resets the shared config in place. All three relations become CUSTOM_DEPTH with depth 1,
	 * since intToRelation(1) yields CUSTOM_DEPTH. Direction becomes up and members none. The
	 * config is then persisted at once, without waiting for Apply.
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
		
		UMLDiagramConfiguration.RelationOption option;
		
		option = intToRelation(1);
		config.set(UMLDiagramConfiguration.UMLConfigKey.PARENTS, option);
		config.set(UMLDiagramConfiguration.UMLConfigKey.PARENTS_DEPTH, 1);
		
		option = intToRelation(1);
		config.set(UMLDiagramConfiguration.UMLConfigKey.CHILDREN, option);
		config.set(UMLDiagramConfiguration.UMLConfigKey.CHILDREN_DEPTH, 1);
		
		option = intToRelation(1);
		config.set(UMLDiagramConfiguration.UMLConfigKey.ASSOCIATIONS, option);
		config.set(UMLDiagramConfiguration.UMLConfigKey.ASSOCIATIONS_DEPTH, 1);
	
		config.set(UMLDiagramConfiguration.UMLConfigKey.DIRECTION, config.getDirectionFromString("up"));
		config.set(UMLDiagramConfiguration.UMLConfigKey.MEMBERS , config.getMembersFromString("none"));
		
		config.set(UMLDiagramConfiguration.UMLConfigKey.SHOW_FIELDS, true);
		config.set(UMLDiagramConfiguration.UMLConfigKey.SHOW_EVENTS, true);
		config.set(UMLDiagramConfiguration.UMLConfigKey.SHOW_METHODS, true);
		config.set(UMLDiagramConfiguration.UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, false);
		
		config.set(UMLDiagramConfiguration.UMLConfigKey.SHOW_PACKAGE_INFORMATION, false);
		config.set(UMLDiagramConfiguration.UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE, false);
		config.set(UMLDiagramConfiguration.UMLConfigKey.SHOW_ASSOCIATION_LABELS, true);
		config.set(UMLDiagramConfiguration.UMLConfigKey.GROUP_BY_PACKAGE, false);
		config.set(UMLDiagramConfiguration.UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, false);
		
		setNewDefaultConfig(config);
		// Redraws the widget's controls from the updated config.
		preferencesWidget.updateButtons(config);
	}
	
	@Override
	public boolean performCancel() {
		// Writes the configuration that getDefault() returns now, not the page's config field.
		setNewDefaultConfig(UMLConfigDefault.getDefault());
		return super.performCancel();
	}
}
