/*
 * Builds a UML diagram configuration from the plugin's preference store. Each of the three
 * relation preferences (parents, children, associations) is one integer that is read twice: once
 * mapped to a relation option by intToRelation, and once stored unchanged as that relation's
 * depth. Direction and member preferences are strings parsed by the configuration itself, and the
 * remaining display flags are copied as booleans.
 */
package ro.evvono.dvt.diagrams.uml;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;

/**
 * <p>Methods to get default configurations used in the UML diagrams from preferences</p>
 */
public class UMLConfigDefault {

	/**
	 * Gets the default configuration values. This is mainly used
	 * to get preferences that are easy to store, without resorting to the
	 * complex dialogs
	 * @return the default preferences
	 */
	public static UMLDiagramConfiguration getDefault(){
		UMLDiagramConfiguration config = new UMLDiagramConfiguration();
		UMLDiagramConfiguration.RelationOption relation;
		IPreferenceStore p = DVTPlugin.getDefault().getPreferenceStore();
		// The same integer also becomes PARENTS_DEPTH below. For example, a stored 3 gives
		// CUSTOM_DEPTH with depth 3, while -1 gives ALL with depth -1. An unset key reads as 0 and
		// maps to NONE.
		relation = intToRelation(p.getInt("umldiagrams.uml_parents"));
		config.set( UMLDiagramConfiguration.UMLConfigKey.PARENTS, relation);
		config.set( UMLDiagramConfiguration.UMLConfigKey.PARENTS_DEPTH, p.getInt("umldiagrams.uml_parents"));
		relation = intToRelation(p.getInt("umldiagrams.uml_children"));
		config.set( UMLDiagramConfiguration.UMLConfigKey.CHILDREN, relation);
		config.set( UMLDiagramConfiguration.UMLConfigKey.CHILDREN_DEPTH, p.getInt("umldiagrams.uml_children"));
		relation = intToRelation(p.getInt("umldiagrams.uml_associations"));
		config.set( UMLDiagramConfiguration.UMLConfigKey.ASSOCIATIONS, relation);
		config.set( UMLDiagramConfiguration.UMLConfigKey.ASSOCIATIONS_DEPTH, p.getInt("umldiagrams.uml_associations"));

		// Direction and member values are parsed by the configuration's own string converters, so
		// the stored strings must match what those methods accept.
		config.set( UMLDiagramConfiguration.UMLConfigKey.DIRECTION, config.getDirectionFromString(p.getString("umldiagrams.uml_direction")));
		config.set( UMLDiagramConfiguration.UMLConfigKey.MEMBERS, config.getMembersFromString(p.getString("umldiagrams.uml_members")));
		config.set( UMLDiagramConfiguration.UMLConfigKey.SHOW_FIELDS, p.getBoolean("umldiagrams.uml_show_fields"));
		config.set( UMLDiagramConfiguration.UMLConfigKey.SHOW_EVENTS, p.getBoolean("umldiagrams.uml_show_events"));
		config.set( UMLDiagramConfiguration.UMLConfigKey.SHOW_METHODS, p.getBoolean("umldiagrams.uml_show_methods"));
		config.set( UMLDiagramConfiguration.UMLConfigKey.SHOW_PACKAGE_INFORMATION, p.getBoolean("umldiagrams.uml_package_information"));
		config.set( UMLDiagramConfiguration.UMLConfigKey.SHOW_FULL_METHOD_SIGNATURE, p.getBoolean("umldiagrams.uml_full_signature"));
		config.set( UMLDiagramConfiguration.UMLConfigKey.SHOW_ASSOCIATION_LABELS, p.getBoolean("umldiagrams.uml_association_labels"));
		config.set( UMLDiagramConfiguration.UMLConfigKey.GROUP_BY_PACKAGE, p.getBoolean("umldiagrams.uml_group_by_package"));
		config.set( UMLDiagramConfiguration.UMLConfigKey.ORTHOGONAL_EDGE_ROUTING, p.getBoolean("umldiagrams.uml_orthogonal_routing"));


		return config;
	}

	/**
	 * Maps a relation preference integer to its option. 0 gives NONE, -1 gives ALL and -2 gives
	 * SELECTED. Any other value, positive or below -2, falls to CUSTOM_DEPTH, and the value itself
	 * is then used as the depth.
	 */
	private static UMLDiagramConfiguration.RelationOption intToRelation(int n){
		switch(n){
		case 0:
			return UMLDiagramConfiguration.RelationOption.NONE;
		case -2:
			return UMLDiagramConfiguration.RelationOption.SELECTED;
		case -1:
			return UMLDiagramConfiguration.RelationOption.ALL;
		default:
			return UMLDiagramConfiguration.RelationOption.CUSTOM_DEPTH;
		}

	}



}
