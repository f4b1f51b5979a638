/*
 * Parses a filters XML file with SAX into GUIFilter objects, one per filter element, returned in
 * document order. load sets up a non-namespace-aware factory with external entities and external
 * DTD loading turned off, then passes the file to an inner handler that fills the returned list.
 * The handler tracks the open filter, the open set section and a text buffer. Start tags create
 * filters and sets and check their nesting; end tags store the collected text and close sections.
 * Bad nesting or a bad value stops the parse with a SAXParseException at the current location,
 * while an unknown element only adds a note to the messages list.
 */
package ro.evvono.dvt.ui.guifilters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IProject;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeLanguage;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeName;
import ro.evvono.dvt.ui.guifilters.GUIFilter.FilterKind;
import ro.evvono.dvt.ui.guifilters.GUIFilter.FilterType;
import ro.evvono.dvt.ui.guifilters.ViewSet.ViewName;

/**
 * Reads the GUI (content) filters of a filters file:
 *
 * <pre>
 * &lt;filters&gt;
 *   &lt;filter name="..." type="USER_DEFINED" kind="HIDE"&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;views match="true"&gt;&lt;view name="OUTLINE"/&gt;...&lt;/views&gt;
 *     &lt;paths match="true" match_through_macro="false"&gt;
 *       &lt;path&gt;/abs/file.sv&lt;/path&gt; &lt;path_pattern&gt;*&#47;uvm*&lt;/path_pattern&gt; &lt;top_file_pattern&gt;*&#47;uvm_pkg.sv&lt;/top_file_pattern&gt;
 *     &lt;/paths&gt;
 *     &lt;element_types match="true"&gt;&lt;element_type name="CLASS" language="SV"/&gt;...&lt;/element_types&gt;
 *     &lt;element_texts match="true"&gt;&lt;pattern&gt;uvm_*&lt;/pattern&gt;...&lt;/element_texts&gt;
 *     &lt;precompiled match="true"/&gt;
 *   &lt;/filter&gt;
 * &lt;/filters&gt;
 * </pre>
 *
 * A filter without views applies to all views; an element type without a language applies to all
 * languages. "match" defaults to true; match="false" inverts that part of the filter. The type
 * defaults to USER_DEFINED and the kind to HIDE.
 */
public class DVTGUIFiltersXMLParser {

	private static final String TAG_FILTERS = "filters";
	private static final String TAG_FILTER = "filter";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_VIEWS = "views";
	private static final String TAG_VIEW = "view";
	private static final String TAG_PATHS = "paths";
	private static final String TAG_PATH = "path";
	private static final String TAG_PATH_PATTERN = "path_pattern";
	private static final String TAG_TOP_FILE_PATTERN = "top_file_pattern";
	private static final String TAG_ELEMENT_TYPES = "element_types";
	private static final String TAG_ELEMENT_TYPE = "element_type";
	private static final String TAG_ELEMENT_TEXTS = "element_texts";
	private static final String TAG_PATTERN = "pattern";
	private static final String TAG_PRECOMPILED = "precompiled";

	private final IProject fProject;

	private final File fFile;

	/**
	 * Never cleared, so notes add up over repeated load calls on the same parser.
	 */
	private final List<String> fMessages = new ArrayList<>();

	private DVTGUIFiltersXMLParser(IProject project, File file) {
		fProject = project;
		fFile = file;
	}

	public static DVTGUIFiltersXMLParser newParser(IProject project, File file) {
		return new DVTGUIFiltersXMLParser(project, file);
	}

	/**
	 * @return the filters of the file, in the order they are defined
	 * @throws SAXParseException
	 *             for a file that is not well formed or has a wrong element or attribute value
	 */
	public List<GUIFilter> load() throws Exception {
		List<GUIFilter> filters = new ArrayList<>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		// With these features off, the parse does not fetch other files or URLs named in the
		// document; a factory that does not recognise a feature makes setFeature throw, and load
		// passes that exception on.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();
		// The handler appends each filter when its end tag is read; if parsing throws partway, the
		// partial list is not returned.
		saxParser.parse(fFile, new FiltersHandler(filters));
		return filters;
	}

	/**
	 * @return notes to print on the build console of the project (parts of the file that were
	 *         skipped)
	 */
	public List<String> getMessages() {
		// This is the same list the handler appends to, not a copy.
		return fMessages;
	}

	private class FiltersHandler extends DefaultHandler {

		private final List<GUIFilter> fFilters;

		private Locator fLocator;

		/**
		 * True only between the start and end of filters, so a filter outside it is rejected.
		 */
		private boolean fInFilters;

		/**
		 * Set between a filter's start and end tags; each child element checks for it, so the end
		 * handlers can use it without a null test.
		 */
		private GUIFilter fCurrentFilter;

		/** The set of the filter being read (views, paths, element types or texts), or null */
		private String fCurrentSet;

		/** The text of the element being read, or null outside texts */
		private StringBuilder fText;

		FiltersHandler(List<GUIFilter> filters) {
			fFilters = filters;
		}

		@Override
		public void setDocumentLocator(Locator locator) {
			fLocator = locator;
		}

		/**
		 * Reports 0 when the parser supplied no locator.
		 */
		private int line() {
			return fLocator == null ? 0 : fLocator.getLineNumber();
		}

		/**
		 * The exception carries the locator's position; thrown from startElement, it ends the
		 * parse and propagates out of load.
		 */
		private SAXParseException error(String message) {
			return new SAXParseException(message, fLocator);
		}

		/**
		 * A missing or blank attribute gives true for "match" and false for any other name, such
		 * as match_through_macro; "TRUE" is accepted in any case, but "yes" throws.
		 */
		private boolean match(Attributes attributes, String name) throws SAXException {
			String value = attributes.getValue(name);
			if (value == null || value.trim().isEmpty()) {
				return name.equals("match");
			}
			if (!value.trim().equalsIgnoreCase("true") && !value.trim().equalsIgnoreCase("false")) {
				throw error("Invalid " + name + " '" + value + "', expected true or false");
			}
			return Boolean.parseBoolean(value.trim());
		}

		/**
		 * parentValue is the object built by the enclosing element; null means the element opened
		 * outside it.
		 */
		private void expectIn(String qName, String parent, Object parentValue) throws SAXException {
			if (parentValue == null) {
				throw error("<" + qName + "> must be placed inside <" + parent + ">");
			}
		}

		/**
		 * fCurrentSet names the open set tag, so a view inside paths fails because fCurrentSet is
		 * "paths", and a view directly inside a filter fails because it is null.
		 */
		private void expectSet(String qName, String set) throws SAXException {
			if (!set.equals(fCurrentSet)) {
				throw error("<" + qName + "> must be placed inside <" + set + ">");
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// The factory is not namespace-aware, so qName is the tag exactly as written,
			// including any prefix.
			switch (qName) {
			case TAG_FILTERS:
				fInFilters = true;
				break;
			case TAG_FILTER:
				// A nested filter, or one before filters opens, is rejected.
				if (!fInFilters || fCurrentFilter != null) {
					throw error("<filter> must be placed directly inside <filters>");
				}
				fCurrentFilter = new GUIFilter();
				fCurrentFilter.setName(attributes.getValue("name"));
				fCurrentFilter.setType(filterType(attributes.getValue("type")));
				fCurrentFilter.setKind(filterKind(attributes.getValue("kind")));
				break;
			case TAG_DESCRIPTION:
				expectIn(qName, TAG_FILTER, fCurrentFilter);
				// A fresh buffer collects the text that characters delivers until the matching end
				// tag.
				fText = new StringBuilder();
				break;
			case TAG_VIEWS:
				expectIn(qName, TAG_FILTER, fCurrentFilter);
				ViewSet viewSet = new ViewSet();
				viewSet.setMatch(match(attributes, "match"));
				fCurrentFilter.setViewSet(viewSet);
				fCurrentSet = TAG_VIEWS;
				break;
			case TAG_VIEW:
				expectSet(qName, TAG_VIEWS);
				String viewName = attributes.getValue("name");
				ViewName view = ViewName.from(viewName);
				if (view == null) {
					throw error("Invalid view '" + viewName + "', expected one of: " + ViewName.valuesList());
				}
				fCurrentFilter.getViewSet().addView(view);
				break;
			case TAG_PATHS:
				expectIn(qName, TAG_FILTER, fCurrentFilter);
				PathSet pathSet = new PathSet();
				pathSet.setMatch(match(attributes, "match"));
				// Unlike match, match_through_macro defaults to false when missing.
				pathSet.setMatchThroughMacro(match(attributes, "match_through_macro"));
				fCurrentFilter.setPathSet(pathSet);
				fCurrentSet = TAG_PATHS;
				break;
			case TAG_PATH:
			case TAG_PATH_PATTERN:
			case TAG_TOP_FILE_PATTERN:
				expectSet(qName, TAG_PATHS);
				fText = new StringBuilder();
				break;
			case TAG_ELEMENT_TYPES:
				expectIn(qName, TAG_FILTER, fCurrentFilter);
				ElementTypeSet elementTypeSet = new ElementTypeSet();
				elementTypeSet.setMatch(match(attributes, "match"));
				fCurrentFilter.setElementTypeSet(elementTypeSet);
				fCurrentSet = TAG_ELEMENT_TYPES;
				break;
			case TAG_ELEMENT_TYPE:
				expectSet(qName, TAG_ELEMENT_TYPES);
				addElementType(attributes.getValue("name"), attributes.getValue("language"));
				break;
			case TAG_ELEMENT_TEXTS:
				expectIn(qName, TAG_FILTER, fCurrentFilter);
				ElementTextSet elementTextSet = new ElementTextSet();
				elementTextSet.setMatch(match(attributes, "match"));
				fCurrentFilter.setElementTextSet(elementTextSet);
				fCurrentSet = TAG_ELEMENT_TEXTS;
				break;
			case TAG_PATTERN:
				expectSet(qName, TAG_ELEMENT_TEXTS);
				fText = new StringBuilder();
				break;
			case TAG_PRECOMPILED:
				expectIn(qName, TAG_FILTER, fCurrentFilter);
				PrecompiledFilter precompiledFilter = new PrecompiledFilter();
				precompiledFilter.setMatch(match(attributes, "match"));
				fCurrentFilter.setPrecompiledFilter(precompiledFilter);
				break;
			default:
				// Parsing continues past an unknown element, and its children are still handled by
				// the cases above; for example, a view inside an unknown element within views
				// still counts.
				fMessages.add("Ignoring unknown element <" + qName + "> at line " + line() + " in "
						+ fFile.getAbsolutePath() + (fProject != null ? " (project " + fProject.getName() + ")" : ""));
			}
		}

		/**
		 * A missing or blank type gives USER_DEFINED; any other value must be one FilterType.from
		 * recognises, or the parse stops with the valid values listed.
		 */
		private FilterType filterType(String value) throws SAXException {
			if (value == null || value.trim().isEmpty()) {
				return FilterType.USER_DEFINED;
			}
			FilterType type = FilterType.from(value);
			if (type == null) {
				throw error("Invalid type '" + value + "', expected one of: " + FilterType.valuesList());
			}
			return type;
		}

		private FilterKind filterKind(String value) throws SAXException {
			if (value == null || value.trim().isEmpty()) {
				return FilterKind.HIDE;
			}
			FilterKind kind = FilterKind.from(value);
			if (kind == null) {
				throw error("Invalid kind '" + value + "', expected one of: " + FilterKind.valuesList());
			}
			return kind;
		}

		private void addElementType(String name, String language) throws SAXException {
			ElementTypeName typeName = ElementTypeName.from(name);
			if (typeName == null) {
				throw error("Invalid element type '" + name + "', expected one of: " + ElementTypeName.valuesList());
			}
			ElementTypeSet elementTypeSet = fCurrentFilter.getElementTypeSet();
			// Without a language, the element type applies to all languages.
			if (language == null || language.trim().isEmpty()) {
				elementTypeSet.addAllLanguagesElementType(typeName);
				return;
			}
			ElementTypeLanguage typeLanguage = ElementTypeLanguage.from(language);
			if (typeLanguage == null) {
				throw error("Invalid language '" + language + "', expected one of: " + ElementTypeLanguage.valuesList());
			}
			elementTypeSet.addElementType(new ElementType(typeName, typeLanguage));
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// Text between tags is dropped because fText is null there; SAX may deliver one text
			// in several chunks, so the chunks are appended.
			if (fText != null) {
				fText.append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// The text is trimmed, and is null for elements that opened no buffer.
			String text = fText == null ? null : fText.toString().trim();
			switch (qName) {
			case TAG_FILTERS:
				fInFilters = false;
				break;
			case TAG_FILTER:
				// Adding on the end tag keeps the list in document order.
				fFilters.add(fCurrentFilter);
				fCurrentFilter = null;
				break;
			case TAG_DESCRIPTION:
				fCurrentFilter.setDescription(text);
				break;
			case TAG_VIEWS:
			case TAG_PATHS:
			case TAG_ELEMENT_TYPES:
			case TAG_ELEMENT_TEXTS:
				// Closing the set means the next set's children are checked only against that set.
				fCurrentSet = null;
				break;
			case TAG_PATH:
				// The path set is present here, because path elements are accepted only inside
				// paths, which creates it.
				fCurrentFilter.getPathSet().addPath(text);
				break;
			case TAG_PATH_PATTERN:
				fCurrentFilter.getPathSet().addPathPattern(text);
				break;
			case TAG_TOP_FILE_PATTERN:
				fCurrentFilter.getPathSet().addPathTopFilePattern(text);
				break;
			case TAG_PATTERN:
				fCurrentFilter.getElementTextSet().addElementTextPattern(text);
				break;
			default:
				break;
			}
			// Clearing the buffer after every end tag keeps whitespace after, for example, a
			// closing path tag out of any buffer.
			fText = null;
		}
	}
}
