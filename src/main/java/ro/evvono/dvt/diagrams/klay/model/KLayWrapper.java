package ro.evvono.dvt.diagrams.klay.model;

import de.cau.cs.kieler.core.kgraph.impl.KGraphDataImpl;

/**
 * Class used to attach an original Eclipse/DVT model to a KLay model element.<br />
 * This class acts like a container and doesn't try to do anything by itself.<br />
 * Note: *ANY* object could be attached to the model.
 */
public class KLayWrapper extends KGraphDataImpl {

    /**
     * Fixed at creation and may be null or of any type; getOrigin(Class) is the checked way to
     * read it.
     */
    private final Object origin;

    private KLayWrapper(final Object origin) {
        this.origin = origin;
    }

    /**
     * Retrieves the attached original Element.<br />
     * Note : you have to do the type casting yourself.
     * @return the attached element
     */
    public Object getOrigin() {
        return this.origin;
    }

    /**
     * Retrieves the attached original Element and cast it to match the provided {@link Class}.
     *
     * @param type the {@link Class} to cast to
     * @return The original Object or null if the type is not correct or null is provided
     */
    public <T> T getOrigin(final Class<T> type) {
        // A null type returns null instead of throwing.
        if (type == null) {
            return null;
        }
        // isInstance is false for a null origin, so a null origin also returns null here and cast
        // is never reached with a mismatched type.
        if (type.isInstance(this.origin) == false) {
            return null;
        }
        return type.cast(this.origin);
    }

    /**
     * Accepts null, giving a wrapper whose typed lookups always return null.
     */
    public static KLayWrapper of(final Object origin) {
        return new KLayWrapper(origin);
    }

}
