// KIELER stand-in (de.cau.cs.kieler): a layout option with its id and default value.
package de.cau.cs.kieler.core.properties;

import java.util.EnumSet;

import org.eclipse.elk.graph.properties.IProperty;

import de.cau.cs.kieler.core.math.KVectorChain;

/**
 * This stub has no equals, so properties compare by identity; the KIELER class compares them by
 * id.
 */
public class Property<T> implements IProperty<T> {

    private final String id;
    private final T defaultValue;

    public Property(String id) {
        this(id, null);
    }

    public Property(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    /** The default; mutable defaults come as a fresh copy so that callers cannot change the shared one. */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public T getDefault() {
        if (defaultValue instanceof EnumSet<?>) {
            return (T) EnumSet.copyOf((EnumSet) defaultValue);
        }
        if (defaultValue instanceof KVectorChain) {
            KVectorChain copy = new KVectorChain();
            copy.addAll((KVectorChain) defaultValue);
            return (T) copy;
        }
        return defaultValue;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Comparable<? super T> getLowerBound() {
        return null;
    }

    @Override
    public Comparable<? super T> getUpperBound() {
        return null;
    }

    @Override
    public String toString() {
        return id;
    }
}
