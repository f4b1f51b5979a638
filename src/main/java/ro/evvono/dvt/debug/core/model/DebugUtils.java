package ro.evvono.dvt.debug.core.model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Scanner;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;

import ro.evvono.dvt.debug.ui.util.RestartDialog;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTSystemVariables;

/**
 * Utils class for the debug plugin
 * 
 */
public final class DebugUtils {

	/**
	 * @return if the debug messages should be shown
	 */
	public static boolean doSyso() {
		// Debug output is on only when this system variable is true; syso, printXML and printStack
		// return early otherwise.
		return DVTSystemVariables.isTrue("DVT_SHOW_DBG_MSGS"); //$NON-NLS-1$
	}

	/**
	 * Prints a message to the TestHelper out
	 */
	public static void syso(String msg) {
		if (doSyso()) {
			TestHelper.out.println(msg);
		}
	}

	/**
	 * Prints a xml document
	 */
	public static void printXML(String xmlString) {
		if (!doSyso()) {
			return;
		}

		try {
			DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
			// An empty string allows no protocol, so the parser never fetches external DTDs or
			// schemas.
			df.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			df.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, ""); //$NON-NLS-1$
			DocumentBuilder documentBuilder = df.newDocumentBuilder();
			InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());

			Document document = documentBuilder.parse(inputStream);

			TransformerFactory tfactory = TransformerFactory.newInstance();
			tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
			tfactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, ""); //$NON-NLS-1$
			Transformer serializer = tfactory.newTransformer();

			serializer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			// This indent width property is specific to the Apache-based transformer; other
			// implementations may ignore it.
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$

			serializer.transform(new DOMSource(document), new StreamResult(TestHelper.out));
		} catch (Exception e) {
			// Parse or transform failures are logged, never thrown to the caller.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Prints the current stack.
	 */
	public static void printStack() {
		if (!doSyso()) {
			return;
		}

		try {
			// Throwing and catching here lets the logger record the current call stack.
			throw new Exception();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns all the DVT Debug breakpoints
	 * 
	 * @return
	 */
	public static IBreakpoint[] getAllEBreakpoints() {
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		return breakpointManager.getBreakpoints(DebugConstants.DVT_DEBUG_MODEL);
	}

	/**
	 * Gets an IFile from an absolute path
	 * 
	 * @param filepath
	 *            absolute path of the file
	 * @return IFile, or null if no DVT project contains it
	 */
	public static IFile getWorkspaceFilesFromFilename(final String filepath) {
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProject[] projects = workspace.getRoot().getProjects();
			for (IProject project : projects) {
				// Closed or missing projects are skipped, since nature checks fail on them.
				if (!project.isAccessible())
					continue;

				// The first accessible project with one of these natures that holds the file wins.
				if (project.hasNature("ro.evvono.edt.enature") //$NON-NLS-1$
						|| project.hasNature("ro.evvono.vlogdt.VlogNature") //$NON-NLS-1$
						|| project.hasNature("ro.evvono.vhdldt.VhdlNature") //$NON-NLS-1$
						|| project.hasNature("ro.evvono.slndt.slnnature") //$NON-NLS-1$
				) {
					IFile f = DVTFileUtils.getInstance().findProjectFile(project, filepath);
					if (f != null) {
						return f;
					}
				}
			}
			return null;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Gets the string representation of a file line.
	 */
	public static String getLine(File file, int line) {
		// Lines are 1-based; anything below 1 gives an empty string.
		if (line < 1) {
			return ""; //$NON-NLS-1$
		}
		Scanner f = null;
		try {
			f = new Scanner(file);
		} catch (FileNotFoundException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		if (f == null) {
			return ""; //$NON-NLS-1$
		}
		int index = 0;
		String s = null;
		// This reads up to line lines; for line 3 it stops after the third. A file with fewer
		// lines yields its last line, and an empty file yields "".
		while (f.hasNextLine() && (index++ < line)) {
			s = f.nextLine();
		}
		if (s == null) {
			f.close();
			return ""; //$NON-NLS-1$
		}
		s = s.trim();
		f.close();
		return s;
	}

	/**
	 * 
	 * @param str
	 *            String to decode
	 * @return Integer from str; 0 if str is not a valid integer
	 */
	public static int parseInt(String str) {
		// Null, empty or non-numeric input gives 0. For example, "12" gives 12 and "x" gives 0.
		try {
			if (str == null) {
				return 0;
			} else {
				return Integer.parseInt(str);
			}
		} catch (Exception ex) {
			return 0;
		}
	}

	public static void simulationFinishedPopup(final DebugTarget debugTarget) {
		// This runs on the UI thread and blocks the caller until the runnable returns.
		Display.getDefault().syncExec(() -> {
			new RestartDialog(debugTarget).open();
		});
	}

}
