package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Interface for classes which hold the identifiers from HID {@link Hid} or are holding the operators
 */
public interface IHidHolder extends IHidObject, IHidHolderConstants
{
	/**
	 * Decides whether this holder's hids should be registered for the given file instance.
	 */
	boolean isRegisterHid(boolean register, int additionalInfo, IDVTFileInstance fileInstance);

	IHidHolder addIdentifier(final HidRequest hidRequest, final HidAccess hidAccess);

	void updateHolder(final IHidHolder hidBuilder);

	void addIdentifiers(final IHidHolder newIdentifier);

	void addOperators(final IHidHolder newOperators);

	/**
	 * Removal is by name; the return tells whether any identifier matched.
	 */
	boolean removeIdentifier(final String hidName);

	boolean isHidObjectsEmpty();

	HidOperator addOperator(final OperatorRequest operatorRequest);
}
