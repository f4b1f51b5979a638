/*
 * Checks that DVTGUIFiltersXMLParser reads a content filters file into GUIFilter objects, and that
 * a DVTGUIFilterMatcher built over them hides an element only when the view, path, text and type
 * parts given in a filter all fit it. A part can be inverted with match="false", and a filter may
 * name no views, or a type with no language. A wrong value raises a SAXParseException carrying its
 * line, while an unknown element is skipped and recorded as a message.
 */
package ro.evvono.dvt.ui.guifilters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher.GUIFilterResult;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeLanguage;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeName;
import ro.evvono.dvt.ui.guifilters.ViewSet.ViewName;

class DVTGUIFiltersXMLParserTest {

	@TempDir
	Path dir;

	private List<GUIFilter> load(String filters) throws Exception {
		Path file = dir.resolve("content_filters.xml");
		Files.writeString(file, "<?xml version=\"1.0\"?>\n<filters>\n" + filters + "</filters>\n");
		return DVTGUIFiltersXMLParser.newParser(null, file.toFile()).load();
	}

	/** A matcher for one element, as the views build it, over the filters read from the file. */
	private static GUIFilterResult match(List<GUIFilter> filters, ViewName view, String path, String text, ElementType type) {
		// An anonymous subclass gives an instance whose fields are set the way the views set them,
		// with the text and the type supplied by lambdas.
		DVTGUIFilterMatcher matcher = new DVTGUIFilterMatcher() {
		};
		matcher.fFilters = filters;
		matcher.fViewName = view;
		matcher.fParserPath = path;
		matcher.fTextProvider = () -> text;
		matcher.fTypeProvider = () -> type;
		return matcher.matches();
	}

	@Test
	void filtersReadFromFileHideTheMatchingElements() throws Exception {
		// View names are read regardless of case, since both "outline" and "TYPES" are recognized.
		List<GUIFilter> filters = load("<filter name=\"uvm\">\n"
				+ "  <views><view name=\"outline\"/><view name=\"TYPES\"/></views>\n"
				+ "  <paths><path_pattern>*/uvm/*</path_pattern></paths>\n"
				+ "  <element_texts><pattern>uvm_*</pattern></element_texts>\n"
				+ "</filter>\n");

		assertEquals(1, filters.size());
		assertEquals(GUIFilter.FilterType.USER_DEFINED, filters.get(0).getType());
		// The outline view, a path under uvm and a text starting with uvm_ all fit, so the element
		// is hidden with the user-defined result, which is the filter type when none is given.
		assertEquals(GUIFilterResult.USER_DEFINED, match(filters, ViewName.OUTLINE, "/lib/uvm/a.sv", "uvm_comp", null));
		// CHECKS is not among the filter's views.
		assertEquals(GUIFilterResult.NOT_FILTERED, match(filters, ViewName.CHECKS, "/lib/uvm/a.sv", "uvm_comp", null));
		assertEquals(GUIFilterResult.NOT_FILTERED, match(filters, ViewName.TYPES, "/src/a.sv", "uvm_comp", null));
		// The text does not start with uvm_.
		assertEquals(GUIFilterResult.NOT_FILTERED, match(filters, ViewName.TYPES, "/lib/uvm/a.sv", "my_comp", null));
	}

	@Test
	void invertedPartsAndLanguageLessTypesApplyToAllViewsAndLanguages() throws Exception {
		// No views are named, the path part is inverted, and the type names no language.
		List<GUIFilter> filters = load("<filter name=\"only src\" type=\"predefined\">\n"
				+ "  <paths match=\"false\"><path>/src/top.sv</path></paths>\n"
				+ "  <element_types><element_type name=\"class\"/></element_types>\n"
				+ "</filter>\n");

		ElementType vhdlClass = new ElementType(ElementTypeName.CLASS, ElementTypeLanguage.VHDL);
		// A class outside /src/top.sv is hidden as predefined, even though it is a VHDL element.
		assertEquals(GUIFilterResult.PREDEFINED, match(filters, ViewName.CHECKS, "/lib/x.vhd", null, vhdlClass));
		// The inverted path part excludes the listed file.
		assertEquals(GUIFilterResult.NOT_FILTERED, match(filters, ViewName.CHECKS, "/src/top.sv", null, vhdlClass));
		assertEquals(GUIFilterResult.NOT_FILTERED,
				match(filters, ViewName.CHECKS, "/lib/x.vhd", null, new ElementType(ElementTypeName.MODULE, ElementTypeLanguage.SV)));
	}

	@Test
	void wrongValuesAreReportedWithTheirLine() throws Exception {
		SAXParseException e = assertThrows(SAXParseException.class,
				() -> load("<filter name=\"x\">\n  <views><view name=\"NO_SUCH_VIEW\"/></views>\n</filter>\n"));
		assertEquals(4, e.getLineNumber());
		// A view placed directly under filters, outside any filter, is also an error.
		assertThrows(SAXParseException.class, () -> load("<view name=\"OUTLINE\"/>\n"));
	}

	@Test
	void unknownElementsAreSkippedWithAMessage() throws Exception {
		Path file = dir.resolve("f.xml");
		Files.writeString(file, "<filters><filter name=\"a\"><colour/></filter></filters>");
		DVTGUIFiltersXMLParser parser = DVTGUIFiltersXMLParser.newParser(null, new File(file.toString()));
		// The unknown colour element is skipped: the filter still loads, and one message is
		// recorded.
		assertEquals(1, parser.load().size());
		assertEquals(1, parser.getMessages().size());
	}
}
