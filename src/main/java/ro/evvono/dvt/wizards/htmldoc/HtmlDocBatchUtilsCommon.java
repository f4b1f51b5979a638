package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;

import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public class HtmlDocBatchUtilsCommon {

	/**
	 * Determines the root folder where HTML Report is generated based on model properties (e.g. project location,
	 * output folder name and location). If output location is specified and it's a relative path, the project location
	 * is added "before" to get a absolute path
	 * 
	 * @param model
	 *            The model
	 * @return An absolute path to the output folder
	 */
	public static File getOutputLocation(SpecadorModel model) {
		// get the output location
		String locationStr = model.getLocation();

		// if location is not set, use default location -> project location+ output folder
		if ((locationStr == null) || locationStr.trim().isEmpty()) {
			// With no location set, the output goes under the project folder, e.g. "/prj" plus
			// "html" gives "/prj/html".
			return new File(HtmlDocBatchUtils.getProjectLocation(model) + File.separator
					+ model.getOutputFolderName());
		}

		// replace environment variables
		locationStr = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(locationStr);

		// location is specified, create the File
		File location = new File(locationStr);

		// if it's absolute use it
		if (location.isAbsolute()) {
			// An absolute path is used as is; system variables were already expanded, so a
			// variable may make it absolute.
			return location;
		}

		// location not absolute, take project location
		return new File(HtmlDocBatchUtils.getProjectLocation(model) + File.separator + locationStr);
	}

}
