package ro.evvono.dvt.ui.views.registers;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;

/**
 * Helper class returning the Registers view contributor to be used depending
 * on if the project is interpreted.
 */
public interface XRegistersViewUtils
{
	/**
	 * @param isInterpreterMode if true interpreter view contributor will be returned
	 * @return If isInterpreterMode is false:
	 * 		<ul>
	 * 			<li>The appropriate contributor from {@link DVTViewContributors} 
	 * 			to be used for the VLOG language.</li>
	 * 		</ul><br>
	 * 		If isInterpreterMode is true:
	 * 		<ul>
	 *  		<li>Interpreter view contributor will be returned</li>
	 *  	</ul> 
	 */
	public static IRegistersViewContributor getViewContributor(boolean isInterpreterMode)
	{
		// In interpreter mode the interpreter registers contributor is cast, not checked;
		// otherwise the VLOG contributor is used.
		if (isInterpreterMode)
		{
			return (IRegistersViewContributor) XViewsUtils.getXRegistersViewContributor();
		}
		return DVTViewContributors.getInstance().getViewContributor(LanguageKind.VLOG, IRegistersViewContributor.class);
	}

	

}
