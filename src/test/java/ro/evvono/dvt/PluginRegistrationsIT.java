/*
 * Reads the ro.evvono.dvt bundle's plugin.xml as plain text and checks what it declares against
 * the running workbench. Regular expressions pull out the class names and the perspective, view
 * and preference page ids. Each class is loaded and its public methods resolved; each perspective
 * is shown; each view is shown and hidden; each preference page is created with its controls on a
 * spare shell. Failures are gathered as text and compared with an empty list, so a single run
 * reports every broken entry rather than only the first.
 */
package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** What plugin.xml registers is joined to its host: its classes load, its views, perspectives and pages open. */
class PluginRegistrationsIT {

	/**
	 * Symbolic name of the bundle that holds the IWorkbench, IWorkbenchWindow and IWorkbenchPage
	 * types looked up by call.
	 */
	private static final String UI = "org.eclipse.ui.workbench";

	/**
	 * Registrations that open only with a language plug-in installed (another program, handed in by Eclipse):
	 * their code asks the language plug-ins' contributors or commands, and none is installed here.
	 */
	private static final Set<String> NEED_A_LANGUAGE_PLUGIN = Set.of(
			"ro.evvono.dvt.ui.views.VerificationHierarchyView", // "VLOG XVH contributor not found"
			"ro.evvono.dvt.ui.views.TraceConnectionsView", // no ITraceConnectionsContributor
			"ro.evvono.dvt.ui.views.FactoryOverridesView", // "VLOG Factory Overrides contributor not found!"
			"ro.evvono.dvt.ui.views.ConfigDBView", // "VLOG Config DB contributor not found!"
			"ro.evvono.dvt.ui.views.RegistersView", // no IRegistersViewContributor
			"ro.evvono.dvt.ui.codetemplates.TemplatesPreferencePage"); // the languages' global templates commands

	private static String pluginXml(Bundle dvt) throws Exception {
		try (InputStream in = dvt.getEntry("plugin.xml").openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** Values of the given attribute in the elements of the given extension point. */
	private static Set<String> attributes(String xml, String point, String element, String attribute) {
		Set<String> values = new LinkedHashSet<>();
		// The lazy group with DOTALL ends at the first closing tag, so each match covers one
		// extension block, and several blocks for the same point are each scanned.
		Matcher ext = Pattern.compile("<extension\\s[^>]*point=\"" + Pattern.quote(point) + "\"[^>]*>(.*?)</extension>",
				Pattern.DOTALL).matcher(xml);
		while (ext.find()) {
			// The whitespace after the element name skips longer tags such as viewShortcut for
			// view, and the word boundary skips attributes like categoryId when id is asked for.
			Matcher e = Pattern.compile("<" + element + "\\s[^>]*?\\b" + attribute + "=\"([^\"]+)\"", Pattern.DOTALL)
					.matcher(ext.group(1));
			while (e.find()) {
				values.add(e.group(1));
			}
		}
		return values;
	}

	@Test
	void everyClassItNamesLoadsWithItsSignatures() throws Exception {
		Bundle dvt = RunningWorkbench.get().bundle("ro.evvono.dvt");
		// Only values starting with ro.evvono.dvt. are taken, so platform classes named in
		// plugin.xml are not checked.
		Matcher m = Pattern.compile("\\b(?:class|delegate|defaultHandler|contributorClass|preferencesClass|launcher|matchingStrategy)=\"(ro\\.evvono\\.dvt\\.[\\w.$]+)")
				.matcher(pluginXml(dvt));
		List<String> broken = new ArrayList<>();
		while (m.find()) {
			try {
				// Resolving the public methods also loads the types in their signatures, so a
				// missing dependency shows up here as well.
				dvt.loadClass(m.group(1)).getMethods();
			} catch (Throwable t) {
				broken.add(m.group(1) + ": " + t);
			}
		}
		assertEquals(List.of(), broken);
	}

	@Test
	void everyViewAndPerspectiveOpens() throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		String xml = pluginXml(eclipse.bundle("ro.evvono.dvt"));
		List<String> broken = new ArrayList<>();
		eclipse.syncExec(() -> {
			Object window = eclipse.call(eclipse.workbench(), UI, "org.eclipse.ui.IWorkbench", "getActiveWorkbenchWindow");
			for (String perspective : attributes(xml, "org.eclipse.ui.perspectives", "perspective", "id")) {
				try {
					eclipse.call(eclipse.workbench(), UI, "org.eclipse.ui.IWorkbench", "showPerspective", perspective, window);
				} catch (Exception e) {
					// A method called by reflection has its own exception wrapped, so the cause is
					// reported when there is one.
					broken.add(perspective + ": " + (e.getCause() != null ? e.getCause() : e));
				}
			}
			Object page = eclipse.call(window, UI, "org.eclipse.ui.IWorkbenchWindow", "getActivePage");
			for (String view : attributes(xml, "org.eclipse.ui.views", "view", "id")) {
				if (NEED_A_LANGUAGE_PLUGIN.contains(view)) {
					continue;
				}
				try {
					Object part = eclipse.call(page, UI, "org.eclipse.ui.IWorkbenchPage", "showView", view);
					// showView can hand back a part whose class name ends in ErrorViewPart instead
					// of throwing, so that case is counted as broken too.
					if (part.getClass().getName().endsWith("ErrorViewPart")) {
						broken.add(view + ": opens as an error part");
					}
					// Hiding each view after it opens stops the page from filling up with every
					// view in turn.
					eclipse.call(page, UI, "org.eclipse.ui.IWorkbenchPage", "hideView", part);
				} catch (Exception e) {
					broken.add(view + ": " + (e.getCause() != null ? e.getCause() : e));
				}
			}
			return null;
		});
		assertEquals(List.of(), broken);
	}

	@Test
	void everyPreferencePageIsCreated() throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		Set<String> ids = attributes(pluginXml(eclipse.bundle("ro.evvono.dvt")), "org.eclipse.ui.preferencePages", "page", "id");
		List<String> broken = new ArrayList<>();
		eclipse.syncExec(() -> {
			Object manager = eclipse.call(eclipse.workbench(), UI, "org.eclipse.ui.IWorkbench", "getPreferenceManager");
			// A plain top-level shell, made through the SWT bundle's class, is the parent of every
			// page's controls and is disposed after the walk.
			Object shell = eclipse.bundle("org.eclipse.swt").loadClass("org.eclipse.swt.widgets.Shell").getConstructor().newInstance();
			Set<String> found = new LinkedHashSet<>();
			for (Object node : (List<?>) eclipse.call(manager, "org.eclipse.jface", "org.eclipse.jface.preference.PreferenceManager",
					"getElements", 1 /* PRE_ORDER */)) {
				String id = (String) eclipse.call(node, "org.eclipse.jface", "org.eclipse.jface.preference.IPreferenceNode", "getId");
				// Pages of other bundles in the tree are skipped; found records which declared ids
				// were actually reached.
				if (ids.contains(id) && !NEED_A_LANGUAGE_PLUGIN.contains(id)) {
					found.add(id);
					try {
						eclipse.call(node, "org.eclipse.jface", "org.eclipse.jface.preference.IPreferenceNode", "createPage");
						Object page = eclipse.call(node, "org.eclipse.jface", "org.eclipse.jface.preference.IPreferenceNode", "getPage");
						eclipse.call(page, "org.eclipse.jface", "org.eclipse.jface.dialogs.IDialogPage", "createControl", shell);
					} catch (Exception e) {
						broken.add(id + ": " + (e.getCause() != null ? e.getCause() : e));
					}
				}
			}
			// An id declared in plugin.xml but never met while walking the tree is reported as
			// missing from it.
			for (String id : ids) {
				if (!found.contains(id) && !NEED_A_LANGUAGE_PLUGIN.contains(id)) {
					broken.add(id + ": not in the preference tree");
				}
			}
			shell.getClass().getMethod("dispose").invoke(shell);
			return null;
		});
		assertEquals(List.of(), broken);
	}
}
