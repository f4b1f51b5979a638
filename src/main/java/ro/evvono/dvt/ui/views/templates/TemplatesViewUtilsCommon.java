package ro.evvono.dvt.ui.views.templates;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.Template;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.utils.DVTDocumentCommon;

public abstract class TemplatesViewUtilsCommon {

	public static final String GLOBAL_CONTEXT = "[global]";

	/**
	 * Full nature ids to the short names used as the second segment of the context ids below.
	 */
	public static final Map<String, String> fNaturesFullToShortNameMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("ro.evvono.edt.enature", "edt");
			put("ro.evvono.vlogdt.VlogNature", "vlogdt");
			put("ro.evvono.vhdldt.VhdlNature", "vhdldt");
			put("ro.evvono.slndt.slnnature", "slndt");
			put("ro.evvono.msdldt.msdlnature", "msdldt");
			put("ro.evvono.pssdt.pssnature", "pssdt");
		}

	};
	
	/**
	 * Keys are full context type ids of the form "ro.evvono.<short nature name>.templates...", which
	 * getFullContextId relies on to filter by nature; values are the names shown to the user.
	 */
	public static final Map<String, String> fFullContextIdToNiceContextIdMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			// VLOG specific
			put("ro.evvono.vlogdt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.vlogdt.templates.contextType.statement", "Statement");
			put("ro.evvono.vlogdt.templates.contextType.member", "Class, Module, Program, Interface");
			put("ro.evvono.vlogdt.templates.contextType.action", "Action");
			put("ro.evvono.vlogdt.templates.contextType.other", "Others");
			put("ro.evvono.vlogdt.templates.contextType.file_content", "File Content");
			put("ro.evvono.vlogdt.templates.contextType.javadoc_comment", "JavaDoc Comment");
			put("ro.evvono.vlogdt.templates.preferencePage.name", "Code Templates");
			// VHDL specific
			put("ro.evvono.vhdldt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.vhdldt.templates.contextType.unit", "Unit");
			put("ro.evvono.vhdldt.templates.contextType.member", "Member");
			put("ro.evvono.vhdldt.templates.contextType.action", "Action");
			put("ro.evvono.vhdldt.templates.contextType.file_content", "File Content");
			// E specific
			put("ro.evvono.edt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.edt.templates.contextType.statement", "Statement");
			put("ro.evvono.edt.templates.contextType.struct_member", "Struct Member");
			put("ro.evvono.edt.templates.contextType.action", "Action");
			put("ro.evvono.edt.templates.contextType.file_content", "File Content");
			put("ro.evvono.edt.templates.preferencePage.name", "Code Templates");
			// SLN specifics
			put("ro.evvono.slndt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.slndt.templates.contextType.statement", "Statement");
			put("ro.evvono.slndt.templates.contextType.struct_member", "Struct Member");
			put("ro.evvono.slndt.templates.contextType.action", "Action");
			put("ro.evvono.slndt.templates.contextType.file_content", "File Content");
			put("ro.evvono.slndt.templates.preferencePage.name", "Code Templates");
			// MSDL specifics
			put("ro.evvono.msdldt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.msdldt.templates.contextType.statement", "Statement");
			put("ro.evvono.msdldt.templates.contextType.struct_member", "Struct Member");
			put("ro.evvono.msdldt.templates.contextType.action", "Action");
			put("ro.evvono.msdldt.templates.contextType.file_content", "File Content");
			put("ro.evvono.msdldt.templates.preferencePage.name", "Code Templates");
			// PSS specifics
			put("ro.evvono.pssdt.templates.contextType.unknown", "Any Context");
			put("ro.evvono.pssdt.templates.contextType.statement", "Statement");
			put("ro.evvono.pssdt.templates.contextType.struct_member", "Struct Member");
			put("ro.evvono.pssdt.templates.contextType.action", "Action");
			put("ro.evvono.pssdt.templates.contextType.file_content", "File Content");
			put("ro.evvono.pssdt.templates.preferencePage.name", "Code Templates");

		}
	};

	/**
	 * Maps a full nature id to the file name holding that nature's project-level templates; keys
	 * must match those returned by getNatureFromLanguageKind and getNatureFromContextId.
	 */
	public static final Map<String, String> fProjectTemplatesFilesMap = new HashMap<String, String>() {

		private static final long serialVersionUID = 1L;

		{
			put("ro.evvono.edt.enature", "edt_code_templates.xml");
			put("ro.evvono.slndt.slnnature", "slndt_code_templates.xml");
			put("ro.evvono.msdldt.msdlnature", "msdldt_code_templates.xml");
			put("ro.evvono.pssdt.pssnature", "pssdt_code_templates.xml");
			put("ro.evvono.vlogdt.VlogNature", "vlog_code_templates.xml");
			put("ro.evvono.vhdldt.VhdlNature", "vhdl_code_templates.xml");

		}
	};
	
	/**
	 * Formats the template pattern with the indentation of the line at offset, for use as inserted
	 * text. Any failure is logged and the raw, untrimmed pattern is returned.
	 */
	public static String formatReplacementString(Supplier<DVTSourceViewerConfiguration> createConfig, Template template, DVTEditor viewer, int offset) {

		String pattern = template.getPattern();
		try {
			IDocument document = viewer.getDocument();

			int line = document.getLineOfOffset(offset);
			String indent = DVTDocumentCommon.getIndentOfLine(document, line, offset);

			if (indent == null) {
				indent = "";
			}
			// The pattern is trimmed before formatting so leading or trailing blank lines do not
			// pick up indentation.
			String replacementString = pattern.trim();
			String result = Utils.formatString(createConfig, replacementString, document, indent, true);
			// An empty or null formatter result falls back to the trimmed pattern, so the template
			// text is never lost.
			if (result == null || result.isEmpty()) {
				result = replacementString;
			}
			result = result.trim();

			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return pattern;
	}
	
	/**
	 * Converts a language kind into a nature full identifier.
	 *
	 * @param lang - the language kind
	 * @return a full nature identifier, or empty if no nature matches the
	 *         language kind
	 */
	public static String getNatureFromLanguageKind(LanguageKind lang) {
		switch (lang) {
		case E:
			return "ro.evvono.edt.enature";
		case SLN:
			return "ro.evvono.slndt.slnnature";
		case MSDL:
			return "ro.evvono.msdldt.msdlnature";
		case PSS:
			return "ro.evvono.pssdt.pssnature";
		case VLOG:
			return "ro.evvono.vlogdt.VlogNature";
		case VHDL:
			return "ro.evvono.vhdldt.VhdlNature";
		default:
			break;
		
		}
		
		return "";
	}
	
	/**
	 * Returns the full context id of the given nature whose nice name equals niceContextId, or
	 * empty if the nature is unsupported or no entry matches.
	 */
	public static String getFullContextId(String fullNatureId, String niceContextId) {

		String shortName = getNatureShortName(fullNatureId);

		if (shortName.isEmpty()) {
			return "";
		}

		// Several natures share the same nice names ("Any Context", "Statement", "Action"), so the
		// nature prefix is what picks the right entry; within one nature each nice name must stay
		// unique, or the returned key depends on HashMap iteration order.
		for (Map.Entry<String, String> entry : fFullContextIdToNiceContextIdMap.entrySet()) {

			String contextId = entry.getKey();

			// The prefix test uses "ro.evvono." plus the short name with no trailing dot, so a short
			// name that is a prefix of another would also match its entries; all six current short
			// names are distinct enough that none is a prefix of another.
			if (contextId.startsWith("ro.evvono." + shortName) && entry.getValue().equals(niceContextId)) {
				return contextId;
			}
		}

		return "";
	}
	
	public static String getNatureShortName(String fullName) {

		// Only the six listed natures are accepted, so the map lookup below never returns null and
		// callers can test the result with isEmpty(); a nature added to the map must also be added
		// here.
		if (fullName.equals("ro.evvono.edt.enature") || fullName.equals("ro.evvono.slndt.slnnature")
				|| fullName.equals("ro.evvono.msdldt.msdlnature") || fullName.equals("ro.evvono.pssdt.pssnature")
				|| fullName.equals("ro.evvono.vlogdt.VlogNature") || fullName.equals("ro.evvono.vhdldt.VhdlNature")) {
			return fNaturesFullToShortNameMap.get(fullName);
		} else {
			return "";
		}
	}
	
	/**
	 * Parses the supplied full context identifier to discover which nature it
	 * belongs to.
	 *
	 * @param contextId - a full context identifier
	 * @return the nature full identifier, or empty if the context id does not
	 *         match any supported context
	 */
	public static String getNatureFromContextId(String contextId) {

		// A context id matching none of the prefixes yields an empty nature, which has no entry in
		// fProjectTemplatesFilesMap.
		if (contextId.startsWith("ro.evvono.edt.templates.contextType")) {
			return "ro.evvono.edt.enature";
		}

		if (contextId.startsWith("ro.evvono.slndt.templates.contextType")) {
			return "ro.evvono.slndt.slnnature";
		}

		if (contextId.startsWith("ro.evvono.msdldt.templates.contextType")) {
			return "ro.evvono.msdldt.msdlnature";
		}

		if (contextId.startsWith("ro.evvono.pssdt.templates.contextType")) {
			return "ro.evvono.pssdt.pssnature";
		}

		if (contextId.startsWith("ro.evvono.vhdldt.templates.contextType")) {
			return "ro.evvono.vhdldt.VhdlNature";
		}
		
		if (contextId.startsWith("ro.evvono.vlogdt.templates.contextType")) {
			return "ro.evvono.vlogdt.VlogNature";
		}
		
		return "";
	}
	
	/**
	 * Sets the new template as project or global template, according to the info
	 * in the supplied wrapper
	 *
	 * @param customTemplate - the template wrapper to add
	 */
	public static void addTemplate(CustomTemplate customTemplate) {

		IProject project = customTemplate.getProject();

		if (project == null) {
			// global templates
			TemplatesViewUtils.addTemplateToStore(customTemplate);
		} else {
			String natureId = getNatureFromContextId(customTemplate.getContextTypeId());
			// project templates
			List<Template> templates = getProjectTemplates(project, natureId);
			// The list from getProjectTemplates is a fixed-size Arrays.asList view, so it is
			// copied before appending. A template that already exists is appended again, not
			// replaced, and the whole file is rewritten.
			LinkedList<Template> newTemplates = new LinkedList<>();
			newTemplates.addAll(templates);
			newTemplates.add(customTemplate);
			String templatesFileShortName = fProjectTemplatesFilesMap.get(natureId);
			ro.evvono.dvt.utils.Utils.setProjectTemplates(project, templatesFileShortName, newTemplates.toArray(new Template[0]));
		}
	}
	
	/**
	 * Searches this template wrapper in the store (global or a project templates
	 * file) and deletes it.
	 *
	 * @param customTemplate - the template wrapper to delete
	 */
	public static void deleteTemplate(CustomTemplate customTemplate) {

		IProject project = customTemplate.getProject();

		if (project != null) {
			// delete from project templates
			String natureId = getNatureFromContextId(customTemplate.getContextTypeId());
			List<Template> templates = getProjectTemplates(project, natureId);

			// Every stored template that matches the wrapper is dropped, so duplicates are all
			// removed at once.
			List<Template> tmp = new LinkedList<Template>();

			for (Template t : templates) {
				if (!TemplatesViewUtils.matchingTemplates(t, customTemplate)) {
					tmp.add(t);
				}
			}
			
			ro.evvono.dvt.utils.Utils.setProjectTemplates(project, fProjectTemplatesFilesMap.get(natureId), tmp.toArray(new Template[0]));
			
		} else {
			TemplatesViewUtils.deleteTemplateFromStore(customTemplate);
		}
	}
	
	/**
	 * Gets the templates that are defined at project level for the given nature.
	 */
	public static List<Template> getProjectTemplates(IProject project, String nature) {
		Template[] templates = ro.evvono.dvt.utils.Utils.getProjectTemplates(project, fProjectTemplatesFilesMap.get(nature));
		// The returned list is fixed-size; callers must copy it before adding or removing
		// elements.
		return Arrays.asList(templates);
	}
	
}
