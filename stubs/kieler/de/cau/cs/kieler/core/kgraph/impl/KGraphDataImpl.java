// KIELER stand-in (de.cau.cs.kieler): graph data with a map of layout options.
package de.cau.cs.kieler.core.kgraph.impl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.elk.graph.properties.IProperty;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

import de.cau.cs.kieler.core.kgraph.KGraphData;

public class KGraphDataImpl extends DynamicEObjectImpl implements KGraphData {

    private final Map<IProperty<?>, Object> properties = new LinkedHashMap<>();

    public KGraphDataImpl() {
        super(KGraphPackageImpl.KGRAPH_DATA);
    }

    protected KGraphDataImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public <T> KGraphData setProperty(IProperty<? super T> property, T value) {
        if (value == null) {
            properties.remove(property);
        } else {
            properties.put(property, value);
        }
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IProperty<T> property) {
        Object value = properties.get(property);
        if (value != null) {
            return (T) value;
        }
        return property.getDefault();
    }

    /** The options set on this data, in the order they were set. */
    public Map<IProperty<?>, Object> getAllProperties() {
        return Collections.unmodifiableMap(properties);
    }

    /** Writes the options as key/value entries so that they are saved with the model. */
    @SuppressWarnings("unchecked")
    public void makePersistent() {
        EList<EObject> entries = (EList<EObject>) eGet(KGraphPackageImpl.KGRAPH_DATA__PERSISTENT_ENTRIES);
        entries.clear();
        for (Map.Entry<IProperty<?>, Object> property : properties.entrySet()) {
            EObject entry = new DynamicEObjectImpl(KGraphPackageImpl.PERSISTENT_ENTRY);
            entry.eSet(KGraphPackageImpl.PERSISTENT_ENTRY__KEY, property.getKey().getId());
            entry.eSet(KGraphPackageImpl.PERSISTENT_ENTRY__VALUE, String.valueOf(property.getValue()));
            entries.add(entry);
        }
    }
}
