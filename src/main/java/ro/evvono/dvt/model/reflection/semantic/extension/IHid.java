/*
 * Models one identifier in a hid chain, linking the named element it resolves to with its parent
 * hid. The default methods build their answers from those two links. The language kind comes from
 * the resolved element. The method-call checks ask the occurrence qualifiers. The reference check
 * walks from this hid up through its parents.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;

/**
 * Interface for Identifiers from HID.
 */
public interface IHid extends IHidObject, IHidOccurrenceHolder
{
	String getName();

	boolean isEscaped();

	IRfNamedElement getElement();

	IRfNamedElement xGetElement(final IHidEvaluator hidEvaluator, final IHidEvaluationGuardian hidEvaluationGuardian);

	IHid getParentHid();

	/**
	 * Returns null unless an implementation overrides it.
	 */
	default ElementPath getHierarchicalName()
	{
		return null;
	}

	boolean hasOccurrence(HidQualifier qualifier);

	default IReparseInfo getReparseInfo()
	{
		return null;
	}

	default boolean isMethodCall(boolean includeAlias)
	{
		return false;
	}

	/**
	 * Tests only for the cached potential-method-call qualifier, so the result does not depend on
	 * the resolved element.
	 */
	default boolean isPotentialMethodCall()
	{
		return hasOccurrence(HidQualifierCache.POTENTIAL_METHOD_CALL_QUALIFIER);
	}

	/**
	 * An unresolved hid, whose element is null, reports UNKNOWN rather than failing.
	 */
	default LanguageKind getLanguageKind()
	{
		final IRfNamedElement element = getElement();

		if (element == null)
		{
			return LanguageKind.UNKNOWN;
		}

		return element.getLanguageKind();
	}

	/**
	 * @return true if there is any hid in this hid chain that references a port from an interface or reference to interface or type parameter
	 */
	default boolean hasInterfacePortOrTypeParameterReference()
	{
		// The walk tests this hid's own element first, then each parent in turn, and stops at the
		// first match or when a parent is null.
		IHid tmpHid = this;

		do
		{
			final IRfPortElement port;
			if ((tmpHid.getElement() instanceof IRfPortElement) && ((port = (IRfPortElement) tmpHid.getElement()) == (IRfPortElement) tmpHid.getElement()) && port.isInterfacePort())
			{
				return true;
			}

			// A field counts only when it is a type parameter, and any other element kind is
			// skipped.
			if ((tmpHid.getElement() instanceof IRfFieldElement) && ((IRfFieldElement) tmpHid.getElement()).isTypeParameter())
			{
				return true;
			}

			tmpHid = tmpHid.getParentHid();
		}
		while (tmpHid != null);

		return false;
	}
}
