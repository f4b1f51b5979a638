/*
 * Holds FSM diagram settings as a map from key id to value, with typed keys so each setting is
 * written and read with the value type its key declares. Boolean settings act as flags whose
 * presence in the map means on, handled by add, remove, toggle and contains; other settings go
 * through set and get. Three factories fill a configuration: getDefault reads the plugin
 * preference store, getPreferencesSpecador starts from that and overrides entries from a
 * SpecadorModel, and getTestDefault uses fixed values with no preference access. deepCopy gives an
 * independent map, and equality follows the map contents.
 */
package ro.evvono.dvt.diagrams.fsm;

import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.kiml.options.EdgeRouting;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.LayerConstraint;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.fsm.utils.FSMUtils;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public final class FSMDiagramConfiguration implements Cloneable {
    
    /**
     * Value type of ENFORCE_TRANSITION_PORTS; getDefault parses it from a preference string by
     * constant name, so renaming a constant makes a previously stored value fail to parse.
     */
    public static enum EnforceTransitionPortsOption {
        NONE,
        ALL_STATES,
        ALL_STATES_EXCEPT_INITIAL
    };
    
    /**
     * Typed handle for one setting: V fixes what set accepts and get returns, while only the id
     * string is used as the map key. The constructor is private, so keys can only be made inside
     * FSMDiagramConfiguration, which creates none besides the constants below.
     */
    public static final class FSMDiagramConfigurationKey<V> {
        
        private String id;

        private FSMDiagramConfigurationKey(String id) {
            this.id = id;
        }
        
        /**
         * Ids must be distinct, since two keys sharing an id would read and overwrite the same map
         * entry whatever their value types.
         */
        public static final FSMDiagramConfigurationKey<Boolean> MERGE_DUPLICATE_TRANSITIONS = new FSMDiagramConfigurationKey<>("fsm.merge_duplicate_transitions");
        public static final FSMDiagramConfigurationKey<Boolean> REMOVE_LOOPBACK_TRANSITIONS = new FSMDiagramConfigurationKey<>("fsm.remove_loopback_transitions");
        public static final FSMDiagramConfigurationKey<TransitionLabelType> SHOW_TRANSITION_LABELS = new FSMDiagramConfigurationKey<>("fsm.show_edge_transition_labels");
        public static final FSMDiagramConfigurationKey<Boolean> SHOW_DEFAULT_STATE = new FSMDiagramConfigurationKey<>("fsm.show_default_state");
        public static final FSMDiagramConfigurationKey<Boolean> SHOW_STATE_AS_CIRCLE = new FSMDiagramConfigurationKey<>("fsm.show_state_as_circle");
        public static final FSMDiagramConfigurationKey<Set<String>> FILTER_NAMES_IN_CONDITIONS = new FSMDiagramConfigurationKey<>("fsm.filter_names_in_conditions");
        public static final FSMDiagramConfigurationKey<EnforceTransitionPortsOption> ENFORCE_TRANSITION_PORTS = new FSMDiagramConfigurationKey<>("fsm.enforce_transition_ports");
        public static final FSMDiagramConfigurationKey<LayerConstraint> ENFORCE_INITIAL_STATE_LAYER = new FSMDiagramConfigurationKey<>("fsm.enforce_initial_state_layer");
        public static final FSMDiagramConfigurationKey<NodePlacementStrategy> NODE_PLACEMENT_STRATEGY = new FSMDiagramConfigurationKey<>("fsm.node_placement_strategy");
        public static final FSMDiagramConfigurationKey<Direction> DIRECTION = new FSMDiagramConfigurationKey<>("fsm.direction");
        public static final FSMDiagramConfigurationKey<EdgeRouting> EDGE_ROUTING = new FSMDiagramConfigurationKey<>("fsm.edge_routing");
        public static final FSMDiagramConfigurationKey<Boolean> TOOLTIP = new FSMDiagramConfigurationKey<>("fsm.tooltip");
        public static final FSMDiagramConfigurationKey<Boolean> FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS = new FSMDiagramConfigurationKey<>("fsm.filter_common_expressions_in_conditions");

        public static final FSMDiagramConfigurationKey<Float> SPACING = new FSMDiagramConfigurationKey<>("fsm.node_spacing");
        public static final FSMDiagramConfigurationKey<Float> EDGE_NODE_SPACING_FACTOR = new FSMDiagramConfigurationKey<>("fsm.edge_node_spacing_factor");
        public static final FSMDiagramConfigurationKey<Float> EDGE_SPACING_FACTOR  = new FSMDiagramConfigurationKey<>("fsm.edge_spacing_factor");
        public static final FSMDiagramConfigurationKey<Float> OBJ_SPACING_IN_LAYER_FACTOR  = new FSMDiagramConfigurationKey<>("fsm.obj_spacing_in_layer_factor");

        /**
         * Hash and equality depend on id alone, matching how the store looks entries up.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            FSMDiagramConfigurationKey other = (FSMDiagramConfigurationKey) obj;
            if (id == null) {
                if (other.id != null)
                    return false;
            } else if (!id.equals(other.id))
                return false;
            return true;
        }
        
    }
    
    /**
     * Keyed by id string rather than by key object; value types are kept only by the generic
     * signatures of the accessors, not checked at runtime.
     */
    private Map<String, Object> store = new HashMap<>();
    
    // ****** Generics helpers ******
    
    // not generic for obvious reasons ;)
    public void add(FSMDiagramConfigurationKey<Boolean> key) {
        store.put(key.id, Boolean.TRUE);
    }
    
    public <V> void remove(FSMDiagramConfigurationKey<V> key) {
        store.remove(key.id);
    }

    // not generic for obvious reasons ;)
    public void toggle(FSMDiagramConfigurationKey<Boolean> key) {
        // Flips presence: an absent flag is added as TRUE, otherwise its entry is dropped whatever
        // value it held.
        if (contains(key)) {
            remove(key);
        } else {
            add(key);
        }
    }
    
    public <V> void set(FSMDiagramConfigurationKey<V> key, V value) {
        store.put(key.id, value);
    }
    
    @SuppressWarnings("unchecked") // we keep it tidy, we know our keys ;)
    public <V> V get(FSMDiagramConfigurationKey<V> key) {
        // Returns null when the key is absent, so callers unboxing a Float or reading an enum must
        // expect null for settings a factory did not fill, such as TOOLTIP after getDefault.
        return (V)store.get(key.id);
    }
    
    /**
     * Tests presence, not value: a Boolean key stored through set with FALSE still counts as
     * contained, and toggle would then remove it.
     */
    public <V> boolean contains(FSMDiagramConfigurationKey<V> key) {
        return store.containsKey(key.id);
    }
    
    // ****** Creational helpers *******
    
    public static final FSMDiagramConfiguration getDefault() {
        // Builds a fresh configuration from the plugin preference store on each call, so
        // preference changes only show up in configurations made afterwards.
        FSMDiagramConfiguration ret = new FSMDiagramConfiguration();
        
        IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
        
        // Enum settings are parsed by constant name; Enum.valueOf throws IllegalArgumentException
        // when a stored string, including an empty one, matches no constant.
        ret.set(FSMDiagramConfigurationKey.DIRECTION, Direction.valueOf(store.getString("designdiagrams.fsm_direction")));
        ret.set(FSMDiagramConfigurationKey.EDGE_ROUTING, EdgeRouting.SPLINES);
        
        // Duplicate merging is always on here; no preference controls it.
        ret.add(FSMDiagramConfigurationKey.MERGE_DUPLICATE_TRANSITIONS);
        
        // The preference is inverted into a removal flag: REMOVE_LOOPBACK_TRANSITIONS is added
        // only when the loopback preference is false.
        if (!store.getBoolean("designdiagrams.fsm_loopback_transitions")) {
            ret.add(FSMDiagramConfigurationKey.REMOVE_LOOPBACK_TRANSITIONS);
        }
        
        if (store.getBoolean("designdiagrams.fsm_show_default_state")) {
            ret.add(FSMDiagramConfigurationKey.SHOW_DEFAULT_STATE);
        }
        
        if (store.getBoolean("designdiagrams.fms_filter_common_expressions_in_conditions")) {
            ret.add(FSMDiagramConfigurationKey.FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS);
        }
        
        ret.set(FSMDiagramConfigurationKey.SHOW_TRANSITION_LABELS, 
                TransitionLabelType.valueOf(store.getString("designdiagrams.fsm_show_edge_transition_labels")));
        
        ret.set(FSMDiagramConfigurationKey.FILTER_NAMES_IN_CONDITIONS, 
                FSMUtils.getNamesFilteredInCondition(store.getString("designdiagrams.fsm_hide_names_in_conditions")));
        
        ret.set(FSMDiagramConfigurationKey.ENFORCE_TRANSITION_PORTS,
                EnforceTransitionPortsOption.valueOf(store.getString("designdiagrams.fsm_enforce_transition_ports")));

        ret.set(FSMDiagramConfigurationKey.ENFORCE_INITIAL_STATE_LAYER,
                LayerConstraint.valueOf(store.getString("designdiagrams.fsm_enforce_initial_state_layer")));

        ret.set(FSMDiagramConfigurationKey.NODE_PLACEMENT_STRATEGY,
                NodePlacementStrategy.valueOf(store.getString("designdiagrams.fsm_node_placement_strategy")));

        // Spacing is fixed rather than read from preferences: base spacing 20 with each factor at
        // 1.
        ret.set(FSMDiagramConfigurationKey.SPACING, 20f);
        ret.set(FSMDiagramConfigurationKey.EDGE_NODE_SPACING_FACTOR, 1f);
        ret.set(FSMDiagramConfigurationKey.EDGE_SPACING_FACTOR, 1f);
        ret.set(FSMDiagramConfigurationKey.OBJ_SPACING_IN_LAYER_FACTOR, 1f);
        
        return ret;
    }

    public static final FSMDiagramConfiguration getPreferencesSpecador(SpecadorModel model) {
        // Starts from getDefault, so it needs the plugin preference store too; entries not
        // overridden below, such as EDGE_ROUTING, MERGE_DUPLICATE_TRANSITIONS and the spacings,
        // keep their default values.
        FSMDiagramConfiguration ret = getDefault();
        
        ret.set(FSMDiagramConfigurationKey.DIRECTION, FSMUtils.getDirectionFromString(model.getFSMDiagramDirection()));
        // Both branches are needed because getDefault may already have set the flag from
        // preferences; for example, a preference hiding loopbacks plus a model showing them ends
        // with the flag removed.
        if (!model.getFSMShowLoopbackEdges()) {
            ret.add(FSMDiagramConfigurationKey.REMOVE_LOOPBACK_TRANSITIONS);
        } else {
            ret.remove(FSMDiagramConfigurationKey.REMOVE_LOOPBACK_TRANSITIONS);
        }
        if (model.getFSMShowDefaultState()) {
            ret.add(FSMDiagramConfigurationKey.SHOW_DEFAULT_STATE);    
        } else {
            ret.remove(FSMDiagramConfigurationKey.SHOW_DEFAULT_STATE);
        }
        if (model.getFSMFilterCommonExpressionsInConditions()) {
            ret.add(FSMDiagramConfigurationKey.FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS);
        } else {
            ret.remove(FSMDiagramConfigurationKey.FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS);
        }
        // Tooltips are turned on for HTML output or when no format is given; for other formats the
        // flag stays absent, since getDefault never adds it.
        if (model.getOutputFormat() == null || model.getOutputFormat().equals(SpecadorModel.OutputFormat.HTML)) {
            ret.add(FSMDiagramConfigurationKey.TOOLTIP);
        }
        // Labels and filtered names ignore preferences here: labels are always INDEX and only
        // "reset" is filtered, held in an immutable singleton set.
        ret.set(FSMDiagramConfigurationKey.SHOW_TRANSITION_LABELS, TransitionLabelType.INDEX);
        ret.set(FSMDiagramConfigurationKey.FILTER_NAMES_IN_CONDITIONS, 
                Collections.singleton("reset"));
        
        ret.set(FSMDiagramConfigurationKey.ENFORCE_TRANSITION_PORTS,
                FSMUtils.getEnforceTransitionPortsFromString(model.getFSMEnforceEdgePortSide()));

        ret.set(FSMDiagramConfigurationKey.ENFORCE_INITIAL_STATE_LAYER,
                FSMUtils.getLayerConstraintFromString(model.getFSMInitialStatePosition()));

        ret.set(FSMDiagramConfigurationKey.NODE_PLACEMENT_STRATEGY,
                FSMUtils.getNodePlacementStrategyFromString(model.getFSMPlacementStrategy()));
        
        return ret;
    }
    
    public static final FSMDiagramConfiguration getTestDefault() {
        // Touches no plugin or preference store; REMOVE_LOOPBACK_TRANSITIONS,
        // FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS and TOOLTIP stay absent, so contains reports
        // false for them.
        FSMDiagramConfiguration ret = new FSMDiagramConfiguration();
        
        ret.set(FSMDiagramConfigurationKey.DIRECTION, Direction.DOWN);
        ret.set(FSMDiagramConfigurationKey.EDGE_ROUTING, EdgeRouting.SPLINES);
        
        ret.add(FSMDiagramConfigurationKey.MERGE_DUPLICATE_TRANSITIONS);
        ret.set(FSMDiagramConfigurationKey.SHOW_TRANSITION_LABELS, TransitionLabelType.CONDITION);
        ret.add(FSMDiagramConfigurationKey.SHOW_DEFAULT_STATE);
        ret.set(FSMDiagramConfigurationKey.FILTER_NAMES_IN_CONDITIONS, Collections.<String>emptySet());
        ret.set(FSMDiagramConfigurationKey.ENFORCE_TRANSITION_PORTS, EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL);
        ret.set(FSMDiagramConfigurationKey.ENFORCE_INITIAL_STATE_LAYER, LayerConstraint.FIRST_SEPARATE);
        ret.set(FSMDiagramConfigurationKey.NODE_PLACEMENT_STRATEGY, NodePlacementStrategy.BRANDES_KOEPF);

        ret.set(FSMDiagramConfigurationKey.SPACING, 20f);
        ret.set(FSMDiagramConfigurationKey.EDGE_NODE_SPACING_FACTOR, 1f);
        ret.set(FSMDiagramConfigurationKey.EDGE_SPACING_FACTOR, 1f);
        ret.set(FSMDiagramConfigurationKey.OBJ_SPACING_IN_LAYER_FACTOR, 1f);

        return ret;
    }
    
    public FSMDiagramConfiguration deepCopy() {
        // Copies the map so later add, set, remove or toggle on either configuration leave the
        // other untouched; the value objects themselves, such as the name set, are shared.
        FSMDiagramConfiguration ret = new FSMDiagramConfiguration();
        ret.store = new HashMap<>(store);
        return ret;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((store == null) ? 0 : store.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FSMDiagramConfiguration other = (FSMDiagramConfiguration) obj;
        if (store == null) {
            if (other.store != null)
                return false;
        } else if (!store.equals(other.store))
            return false;
        return true;
    }
    
    
    
}
