package ro.evvono.dvt.ui.editor.contentasisst;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationPresenter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DvtContextInformationType;

/**
 * Shows the parameter hint for the current call and bolds the argument or format specifier under
 * the caret.
 */
public abstract class DVTParameterListValidator extends DVTParameterListValidatorCommon implements IContextInformationPresenter
{

	protected ITextViewer viewer;
	protected int currentParameter;
	/**
	 * Matches a by-name argument such as "x : value" and captures the name.
	 */
	private static Pattern sdlByNameParameterPattern = Pattern.compile("\\s*(\\w+)\\s*:.*");

	/*
	 * @see IContextInformationPresenter#updatePresentation
	 */
	public boolean updatePresentation(int offset, TextPresentation presentation)
	{
		if (information == null)
		{
			return false;
		}
		IDocument document = viewer.getDocument();
		if (document == null)
		{
			return false;
		}

		int currParameter = -1;
		DvtContextInformationType informationType = information.getContextInformationType();
		try
		{
			currParameter = getParamNum(document, contextPosition, offset, ",", "", true, information.isSDLScenarioInvocation());
		} catch (BadLocationException e)
		{
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		// Returning false when the parameter index has not changed avoids redrawing the
		// presentation.
		if (this.currentParameter != -1 && currParameter == this.currentParameter)
			return false;
		// Old style ranges are cleared only once a new presentation will be built.
		presentation.clear();

		this.currentParameter = currParameter;
		String s = information.getInformationDisplayString();
		switch (informationType)
		{
		case ARGUMENTS_OR_ORDERED_PORT_CONNECTIONS:
			int sdlCurrentParamIndex = -1;
			if (information.isSDLScenarioInvocation() && this.sdlCollectedParams != null)
			{
				/* if sdl call using by name parameters before the current parameter */
				boolean sdlByNameBeforeCurrentParameter = false;
				// Find whether an earlier argument was passed by a name that does not match its
				// declared position.
				List<String> sdlParamNames = information.getSdlParamNames();
				/* for each collected parameter, check if it using by name and before the current parameter */
				for (int collectedParamIndex = 0; collectedParamIndex < sdlCollectedParams.size(); collectedParamIndex++)
				{
					if (collectedParamIndex < currentParameter)
					{
						String collectedParam = sdlCollectedParams.get(collectedParamIndex);
						Matcher matcher = sdlByNameParameterPattern.matcher(collectedParam);
						if (matcher.matches())
						{
							String sdlByNameParamName = matcher.group(1);
							sdlByNameBeforeCurrentParameter = true;
							/* check if this by name parameter before the current parameter is not an ordered one */
							if (sdlParamNames != null && collectedParamIndex < sdlParamNames.size()
									&& sdlParamNames.get(collectedParamIndex) != null
									&& sdlParamNames.get(collectedParamIndex).equals(sdlByNameParamName))
							{
								// A by-name argument whose name equals the declared name at its
								// own index counts as ordered.
								sdlByNameBeforeCurrentParameter = false;
							}
							if (sdlByNameBeforeCurrentParameter)
							{
								break;
							}
						}
					}
				}
				/* compute the new current parameter (if the parameter is using by name and ordered connection) */
				if (sdlParamNames != null && currentParameter < sdlCollectedParams.size())
				{
					String sdlCurrentParam = sdlCollectedParams.get(currentParameter);
					Matcher matcher = sdlByNameParameterPattern.matcher(sdlCurrentParam);
					/* get the new current parameter (if an ordered one) */
					if (matcher.matches())
					{
						String sdlByNameParamName = matcher.group(1);
						for (int i = 0; i < sdlParamNames.size(); i++)
						{
							if (sdlParamNames.get(i) != null && sdlParamNames.get(i).equals(sdlByNameParamName))
							{
								sdlCurrentParamIndex = i;
								break;
							}
						}
					}
				}
				/* skip the proposal if the current parameter is using by name and before the current position and is not an ordered parameter */
				if (sdlCurrentParamIndex == -1 && sdlByNameBeforeCurrentParameter)
				{
					// A positional argument after a by-name one has no defined slot, so nothing is
					// bolded.
					presentation.addStyleRange(new StyleRange(0, s.length(), null, null, SWT.NORMAL));
					return true;
				}
			}
			if (sdlCurrentParamIndex != -1)
			{
				/* if we have a new current parameter (ordered call), set the current parameter */
				currentParameter = sdlCurrentParamIndex;
			}
			// commas holds -1, each top-level comma position and the string length; for "a, b"
			// that is [-1, 1, 4].
			int[] commas = computeCommaPositions(s);
			if (commas.length - 2 < currentParameter)
			{
				// the current parameter is past the last one: nothing to highlight
				presentation.addStyleRange(new StyleRange(0, s.length(), null, null, SWT.NORMAL));
				return true;
			}
			// With commas [-1, 1, 4] and parameter 1, the bold range is from 2 to 4, covering "
			// b".
			int start = commas[currentParameter] + 1;
			int end = commas[currentParameter + 1];
			if (start > 0)
			{
				presentation.addStyleRange(new StyleRange(0, start, null, null, SWT.NORMAL));
			}
			if (end > start)
			{
				presentation.addStyleRange(new StyleRange(start, end - start, null, null, SWT.BOLD));
			}
			if (end < s.length())
			{
				presentation.addStyleRange(new StyleRange(end, s.length() - end, null, null, SWT.NORMAL));
			}
			break;
		case FORMAT_SPECIFIERS:
			try
			{

				// In a format string the Nth argument maps to the Nth specifier that takes an
				// argument.
				Region formatSpecPositions = computeFormatSpecParamRegion(s, currParameter);
				if (formatSpecPositions != null)
				{
					int start1 = formatSpecPositions.getOffset();
					int end1 = start1 + formatSpecPositions.getLength();
					presentation.addStyleRange(new StyleRange(start1, end1 - start1, null, null, SWT.BOLD));
				} else
				{
					// With no matching specifier, false leaves the presentation untouched.
					return false;
				}
			} catch (Exception e)
			{
				DVTLogger.INSTANCE.logError(e);
			}
			break;
		}

		return true;
	}

	/*
	 * @see IContextInformationValidator#install
	 */
	public void install(IContextInformation info, ITextViewer viewer, int position)
	{
		super.install(info, viewer, position);
		this.viewer = viewer;
		// -1 forces the first updatePresentation to draw, since no parameter has been seen yet.
		currentParameter = -1;
	}

	protected IDocument getDocument()
	{
		return viewer.getDocument();
	}

	public int testGetCurrentParameter()
	{
		return currentParameter;
	}
}
