package ro.evvono.dvt.wizards.specador;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.specador.api.annotations.PreferenceTag;
import ro.evvono.dvt.specador.api.annotations.PreferenceTagAnnotation;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLErrorHandler;

/**
 * Reads and writes Specador preference files of version 7:
 * <pre>
 * &lt;spechtml version="7"&gt;
 *   &lt;title&gt;API Specification&lt;/title&gt;
 *   &lt;filter-path&gt;tests&lt;/filter-path&gt;
 *   &lt;filter-path&gt;sim&lt;/filter-path&gt;
 * &lt;/spechtml&gt;
 * </pre>
 * Each model field marked with a {@link PreferenceTag} is one element named after the tag; list,
 * set and path valued preferences repeat the element once per value.
 */
public class SpecadorXMLParser7 extends SpecadorXMLParser {

	private static final String VERSION = "7"; //$NON-NLS-1$

	public SpecadorXMLParser7(File file) {
		super(file);
	}

	/**
	 * @return the version written in the files this parser saves
	 */
	protected String getVersion() {
		return VERSION;
	}

	/**
	 * Sets the preferences found in the file; the others keep their values. Preferences read from
	 * a file outside the project are marked read-only.
	 */
	@Override
	public void load(SpecadorModel data, boolean projectLevelFile) throws Exception {
		// With a missing file or no spechtml element, the model is left as it was.
		Element root = readRoot();
		if (root == null) {
			return;
		}
		for (Field field : preferenceFields()) {
			PreferenceTag tag = field.getAnnotation(PreferenceTagAnnotation.class).tag();
			List<String> values = childTexts(root, tag.getTagName());
			// A tag that is absent keeps the current value. A tag that is present but empty gives
			// [""].
			if (values.isEmpty()) {
				continue;
			}
			try {
				setField(data, field, tag, values);
				// This runs only after setField succeeds, so a rejected value never marks the
				// preference read-only.
				if (!projectLevelFile) {
					tag.setReadOnly(true);
				}
			} catch (IllegalArgumentException e) {
				DVTLogger.INSTANCE.logError("Invalid value for the Specador preference '" + tag.getTagName() + "': "
						+ values);
			}
		}
	}

	/**
	 * Writes the preferences that differ from those of the reference model (the values that come
	 * from outside the project); with no reference model every preference is written.
	 */
	@Override
	public void save(SpecadorModel data, SpecadorModel refData) throws Exception {
		Document document = newBuilder().newDocument();
		Element root = document.createElement(TAG_SPECHTML);
		root.setAttribute(ATTR_VERSION, getVersion());
		document.appendChild(root);
		// Elements are written in the order getFields returns, which Java leaves unspecified.
		for (Field field : preferenceFields()) {
			PreferenceTag tag = field.getAnnotation(PreferenceTagAnnotation.class).tag();
			List<String> values = fieldTexts(field.get(data));
			// Values are compared as ordered text lists. For example, ["a","b"] against ["b","a"]
			// counts as changed and is written.
			if (refData != null && values.equals(fieldTexts(field.get(refData)))) {
				continue;
			}
			// An empty collection writes no element, and load then leaves that preference as it
			// was.
			for (String value : values) {
				Element element = document.createElement(tag.getTagName());
				element.setTextContent(value);
				root.appendChild(element);
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		// The key is namespaced, so a transformer that does not know it ignores it instead of
		// throwing.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		// Replaces the whole file with the preferences written above.
		transformer.transform(new DOMSource(document), new StreamResult(getFile()));
	}

	/**
	 * @return whether the file sets the preference to the value, whatever its case
	 */
	public boolean containsPreference(String tagName, String value) {
		try {
			Element root = readRoot();
			if (root == null) {
				return false;
			}
			for (String text : childTexts(root, tagName)) {
				// Every occurrence is checked, whereas load keeps only the last one for
				// single-valued preferences.
				if (text.equalsIgnoreCase(value)) {
					return true;
				}
			}
		} catch (Exception e) {
			// Read or parse errors are logged and give false.
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	private Element readRoot() throws Exception {
		File file = getFile();
		if (file == null || !file.exists()) {
			return null;
		}
		Document document = newBuilder().parse(file);
		NodeList roots = document.getElementsByTagName(TAG_SPECHTML);
		// Takes the first spechtml element anywhere in the document, not necessarily the document
		// root.
		return roots.getLength() > 0 ? (Element) roots.item(0) : null;
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// No external DTD or entity is loaded, so a file is parsed from its own content alone. A
		// parser without one of these features throws from setFeature.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		return builder;
	}

	private static List<String> childTexts(Element root, String tagName) {
		List<String> texts = new ArrayList<>();
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Only direct children count; deeper elements with the same name are ignored. Texts
			// are trimmed.
			if (child instanceof Element && tagName.equals(((Element) child).getTagName())) {
				texts.add(child.getTextContent().trim());
			}
		}
		return texts;
	}

	/**
	 * @return the public fields of the model that hold a preference (section headers left out)
	 */
	private static List<Field> preferenceFields() {
		List<Field> fields = new ArrayList<>();
		for (Field field : SpecadorModel.class.getFields()) {
			PreferenceTagAnnotation annotation = field.getAnnotation(PreferenceTagAnnotation.class);
			// Static fields are skipped, and so are annotated fields with an empty tag.
			if (annotation != null && !annotation.tag().isEmpty() && !Modifier.isStatic(field.getModifiers())) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * @return the value as written in the file: one text for a single value, one per element for
	 *         collections and the keys of path maps
	 */
	private static List<String> fieldTexts(Object value) {
		if (value == null) {
			return Collections.emptyList();
		}
		if (value instanceof Map<?, ?>) {
			// Only the keys of a map are saved; on load they are rebuilt through addPath.
			value = ((Map<?, ?>) value).keySet();
		}
		if (value instanceof Collection<?>) {
			List<String> texts = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				// A null item is written as "".
				texts.add(Objects.toString(item, ""));
			}
			return texts;
		}
		return Collections.singletonList(value.toString());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void setField(SpecadorModel data, Field field, PreferenceTag tag, List<String> values)
			throws IllegalAccessException {
		Class<?> type = field.getType();
		// A single-valued preference takes the last occurrence. For example, with two title
		// elements the second one wins.
		String value = values.get(values.size() - 1);
		if (Map.class.isAssignableFrom(type)) {
			Map<?, ?> map = (Map<?, ?>) field.get(data);
			if (map != null) {
				map.clear();
			}
			for (String path : values) {
				data.addPath(path, tag);
			}
		} else if (Collection.class.isAssignableFrom(type)) {
			Collection<String> collection = (Collection<String>) field.get(data);
			if (collection == null) {
				// A LinkedHashSet keeps the file order and drops duplicates.
				collection = List.class.isAssignableFrom(type) ? new ArrayList<>() : new LinkedHashSet<>();
				field.set(data, collection);
			}
			collection.clear();
			collection.addAll(values);
		} else if (type == boolean.class || type == Boolean.class) {
			// Anything other than "true", in any case, gives false and never throws.
			field.set(data, Boolean.parseBoolean(value));
		} else if (type == int.class || type == Integer.class) {
			field.set(data, Integer.parseInt(value));
		} else if (type.isEnum()) {
			// The constant name is tried first, then toString, both ignoring case. If neither
			// matches, IllegalArgumentException is thrown and load logs it.
			for (Object constant : type.getEnumConstants()) {
				if (((Enum) constant).name().equalsIgnoreCase(value)) {
					field.set(data, constant);
					return;
				}
			}
			for (Object constant : type.getEnumConstants()) {
				if (constant.toString().equalsIgnoreCase(value)) {
					field.set(data, constant);
					return;
				}
			}
			throw new IllegalArgumentException(value);
		} else if (type == String.class) {
			// Fields of any other type are left unchanged.
			field.set(data, value);
		}
	}
}
