/*
 * Concrete navigation target that also carries a breadcrumb element. Its static factories reject
 * negative lines the same way GoToInfo.of does.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.LanguageKind;

public class GoToInfoWithBreadcrumbElement extends GoToInfoWithBreadcrumbElementCommon
{

	/**
	 * Package-private, so outside this package instances come only from the factories or from
	 * GoToInfoWithBreadcrumbElementCommon.sourceOf.
	 */
	GoToInfoWithBreadcrumbElement(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind,
			IRfBreadcrumbElement element, boolean includeSelf)
	{
		super(filePath, offset, virtualOffset, line, endLine, text, languageKind, element, includeSelf);
	}

	/**
	 * Single-line form that passes line as endLine and uses the named element itself as the
	 * breadcrumb element.
	 */
	public static GoToInfo of(String filePath, int offset, int virtualOffset, int line, String text, LanguageKind languageKind, IRfNamedElement namedElement,
			boolean includeSelf)
	{
		return of(filePath, offset, virtualOffset, line, line, text, languageKind, namedElement, includeSelf);
	}

	public static GoToInfoWithBreadcrumbElement of(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind, IRfNamedElement namedElement,
			boolean includeSelf)
	{
		if (line >= 0 && endLine >= 0)
		{
			return new GoToInfoWithBreadcrumbElement(filePath, offset, virtualOffset, line, endLine, text, languageKind, namedElement, includeSelf);
		} else
		{
			return null;
		}
	}
}
