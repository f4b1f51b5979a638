package ro.evvono.dvt.ui.compare;

import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;

/**
 * One side of a {@link CompareInput}: a named, typed text.
 */
public interface ICompareInputPart extends ITypedElement, IEncodedStreamContentAccessor {
}
