package ro.evvono.dvt.utils;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * Interface used by structures to return the member chosen by a member selection operation
 * 
 */
public interface IDVTMemberSelectable {
	/**
	 * Get the value of the selected member
	 * 
	 * @param pc
	 *            the member selection
	 * @param allowSubTypes
	 *            whether sub types are allowed
	 * @return the selected member value
	 */
	public DVTNumber getMemberSelect(IHid pc, boolean allowSubTypes);

	/**
	 * Returns the DVTNumber for member after the selects in hidSelects, evaluated through
	 * hidEvaluator, with user passed as the guardian.
	 */
	public DVTNumber updateMemberSelects(IHidEvaluator hidEvaluator, DVTNumber member, List<HidNameAndSelects> hidSelects,
			IHidEvaluationGuardian user);

	/**
	 * @return The size of the data, ignoring dimensions.
	 */
	public int getSizeIgnoreDimensions();
}
