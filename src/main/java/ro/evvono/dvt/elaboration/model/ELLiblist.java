package ro.evvono.dvt.elaboration.model;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfLibraryElement;

/**
 * Container for a liblist ({@link #content}); the supplied list is kept as is.
 * <p>
 * The {@link #isCustom} field keeps track of the origin of the supplied
 * liblist; the creator of this object must pass the correct liblist
 * {@link #content content} and the matching value for the {@link #isCustom} field.
 */
public class ELLiblist {

    /**
     * Pass on the {@link #isCustom custom flag}
     *
     * @return a new liblist container
     */
    public static ELLiblist copyOf(ELLiblist other) {
        // The new container shares the same list object as the original.
        return of(other.content, other.isCustom);
    }

    /**
     * @return true      if this liblist is empty
     */
    public boolean isEmpty() {
        return content.isEmpty();
    }

    /**
     * Gets a new liblist container
     *
     * @param liblist the actual liblist to be enclosed
     * @param isCustom whether the liblist is custom or default
     * @return a new liblist container, or null if {@code liblist} is null
     */
    public static ELLiblist of(List<IRfLibraryElement> liblist, boolean isCustom) {
        // A null list gives a null container, so content is never null in any created object.
        if (liblist == null)
            return null;
        return new ELLiblist(liblist, isCustom);
    }

    /**
     * The enclosed liblist
     */
    public final List<IRfLibraryElement> content;

    /**
     * Whether this liblist is a custom one
     */
    public final boolean isCustom;

    /**
     * A shared empty default liblist; the underlying empty list is immutable.
     */
    public static final ELLiblist EMPTY_LIBLIST = ELLiblist.of(Collections.emptyList(), false);

    private ELLiblist(List<IRfLibraryElement> liblist, boolean isCustom) {
        content = liblist;
        this.isCustom = isCustom;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Both content and the custom flag count, so the same libraries as a default list and as a
        // custom list are not equal.
        result = prime * result + ((content == null) ? 0 : content.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (isCustom ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // instanceof is used rather than a class check, so subclasses can compare equal.
        if (!(obj instanceof ELLiblist))
            return false;
        ELLiblist other = (ELLiblist) obj;
        if (content == null) {
            if (other.content != null)
                return false;
        } else if (!content.equals(other.content))
            return false;
        if (isCustom != other.isCustom)
            return false;
        return true;
    }
    
}
