/*
 * Specializes the elaboration skip filter for parser paths: input patterns pass through
 * translatePathPatternToLinuxPattern, and each path is matched as its canonical path with
 * backslashes turned into forward slashes.
 */
package ro.evvono.dvt.buildconfig;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;

public class ElaborationSkipPathFilter extends ElaborationSkipFilter<ParserPath> 
{

	private static final long serialVersionUID = 1L;

	public String adjustInputPattern(String elm)
	{
		String pattern = DVTStringUtil.translatePathPatternToLinuxPattern(elm);
		return pattern;
	}

	public String getStringFromValue(ParserPath value)
	{
		String path = value.getCanonicalPath();
		path = path.replace('\\', '/');
		return path;
	}

}
