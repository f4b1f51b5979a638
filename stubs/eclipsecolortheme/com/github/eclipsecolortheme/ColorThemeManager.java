// Stand-in for the Eclipse Color Theme plug-in (com.github.eclipsecolortheme), not served by a registry: only the members DVT calls.
package com.github.eclipsecolortheme;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.github.eclipsecolortheme.mapper.GenericMapper;

/**
 * The known color themes and the mappers that apply them to plug-in preferences. Themes are the
 * ones contributed to "com.github.eclipsecolortheme.theme" (attribute "file") and the ones
 * imported from theme files (kept in the theme preferences); mappers are the built-in one of the
 * text editors and the ones contributed to "com.github.eclipsecolortheme.mapper" (attributes
 * "pluginId" and "xml").
 */
public class ColorThemeManager {

	public static final String EDITORS_PLUGIN_ID = "org.eclipse.ui.editors";

	private static final String THEME_EXTENSION_POINT = "com.github.eclipsecolortheme.theme";

	private static final String MAPPER_EXTENSION_POINT = "com.github.eclipsecolortheme.mapper";

	/** Preference holding the ids of the imported themes, separated by ';'. */
	private static final String IMPORTED_THEMES = "importedThemeIds";

	/** Prefix of the preference holding the XML of an imported theme. */
	private static final String IMPORTED_THEME_PREFIX = "importedColorTheme.";

	private final Map<String, ColorTheme> fThemes = new LinkedHashMap<>();

	private final Map<String, GenericMapper> fMappers = new LinkedHashMap<>();

	public ColorThemeManager() {
		readMappers();
		readContributedThemes();
		readImportedThemes();
	}

	public Set<ColorTheme> getThemes() {
		Set<ColorTheme> themes = new TreeSet<>(Comparator.comparing(ColorTheme::getName, String.CASE_INSENSITIVE_ORDER));
		themes.addAll(fThemes.values());
		return themes;
	}

	public ColorTheme getTheme(String name) {
		return name == null ? null : fThemes.get(name);
	}

	/**
	 * @return the background of the theme, or null for an unknown theme or one without background
	 */
	public Color getThemeBackground(String name) {
		ColorTheme theme = getTheme(name);
		if (theme == null) {
			return null;
		}
		ColorThemeSetting background = theme.getEntries().get("background");
		return background != null ? background.getColor() : null;
	}

	/**
	 * @return the mapper of the plug-in, or null when there is none
	 */
	public GenericMapper getEditorMapper(String pluginId) {
		return fMappers.get(pluginId);
	}

	/**
	 * Writes the colors of the theme to every mapped plug-in; an unknown theme (such as "Default")
	 * puts back their default colors.
	 */
	public void applyTheme(String name) {
		ColorTheme theme = getTheme(name);
		for (GenericMapper mapper : fMappers.values()) {
			if (theme == null) {
				mapper.clear();
			} else {
				Map<String, Map<String, String>> mappings = theme.getMappings();
				mapper.map(theme.getEntries(), mappings == null ? null : mappings.get(mapper.getPluginId()));
			}
		}
	}

	/**
	 * Reads a theme file and keeps it among the imported themes.
	 *
	 * @return the imported theme
	 */
	public ColorTheme saveTheme(InputStream input) throws IOException, ParserConfigurationException, SAXException {
		String xml = new String(input.readAllBytes(), StandardCharsets.UTF_8);
		ColorTheme theme = parseTheme(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "imported");
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(IMPORTED_THEME_PREFIX + theme.getId(), xml);
		String ids = store.getString(IMPORTED_THEMES);
		if (!(";" + ids + ";").contains(";" + theme.getId() + ";")) {
			store.setValue(IMPORTED_THEMES, ids.isEmpty() ? theme.getId() : ids + ";" + theme.getId());
		}
		fThemes.put(theme.getName(), theme);
		return theme;
	}

	/**
	 * Forgets the imported themes.
	 */
	public void clearImportedThemes() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		for (String id : store.getString(IMPORTED_THEMES).split(";")) {
			if (!id.isEmpty()) {
				store.setToDefault(IMPORTED_THEME_PREFIX + id);
			}
		}
		store.setToDefault(IMPORTED_THEMES);
		fThemes.values().removeIf(theme -> "imported".equals(theme.getSource()));
	}

	/**
	 * Reads a theme file: a "colorTheme" root with "id" and "name" attributes, whose children are
	 * the entries ("background", "foreground", "keyword"...) with a "color" attribute ("#rrggbb"),
	 * and "mapping" children ("pluginId", "pluginKey",
	 * "themeKey") for plug-in keys the theme maps itself.
	 */
	static ColorTheme parseTheme(InputStream input, String source) throws IOException, ParserConfigurationException, SAXException {
		Element root = parse(input).getDocumentElement();
		if (!"colorTheme".equals(root.getTagName())) {
			throw new SAXException("Not a color theme: the root element is " + root.getTagName());
		}
		String name = root.getAttribute("name");
		String id = root.hasAttribute("id") ? root.getAttribute("id") : name;
		if (name.isEmpty()) {
			throw new SAXException("The color theme has no name");
		}
		ColorTheme theme = new ColorTheme(id, name, source);
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element element = (Element) node;
			if ("mapping".equals(element.getTagName())) {
				theme.putMapping(element.getAttribute("pluginId"), element.getAttribute("pluginKey"), element.getAttribute("themeKey"));
			} else if (element.hasAttribute("color")) {
				try {
					theme.putEntry(element.getTagName(), new ColorThemeSetting(new Color(element.getAttribute("color"))));
				} catch (IllegalArgumentException e) {
					throw new SAXException("Bad color of " + element.getTagName() + ": " + element.getAttribute("color"), e);
				}
			}
		}
		return theme;
	}

	private static Document parse(InputStream input) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setErrorHandler(null);
		return builder.parse(input);
	}

	private void readMappers() {
		Map<String, String> editors = new LinkedHashMap<>();
		editors.put("AbstractTextEditor.Color.Background", "background");
		editors.put("AbstractTextEditor.Color.Foreground", "foreground");
		editors.put("AbstractTextEditor.Color.SelectionBackground", "selectionBackground");
		editors.put("AbstractTextEditor.Color.SelectionForeground", "selectionForeground");
		editors.put("lineNumberColor", "lineNumber");
		editors.put("currentLineColor", "currentLine");
		fMappers.put(EDITORS_PLUGIN_ID, new GenericMapper(EDITORS_PLUGIN_ID, editors));
		if (Platform.getExtensionRegistry() == null) {
			return;
		}
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(MAPPER_EXTENSION_POINT)) {
			String pluginId = element.getAttribute("pluginId");
			URL url = resource(element, element.getAttribute("xml"));
			if (pluginId == null || url == null) {
				continue;
			}
			try (InputStream input = url.openStream()) {
				Map<String, String> mappings = new LinkedHashMap<>();
				NodeList nodes = parse(input).getElementsByTagName("mapping");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element mapping = (Element) nodes.item(i);
					mappings.put(mapping.getAttribute("pluginKey"), mapping.getAttribute("themeKey"));
				}
				fMappers.put(pluginId, new GenericMapper(pluginId, mappings));
			} catch (IOException | ParserConfigurationException | SAXException e) {
				Platform.getLog(ColorThemeManager.class).error("Cannot read the color theme mapping of " + pluginId, e);
			}
		}
	}

	private void readContributedThemes() {
		if (Platform.getExtensionRegistry() == null) {
			return;
		}
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(THEME_EXTENSION_POINT)) {
			URL url = resource(element, element.getAttribute("file"));
			if (url == null) {
				continue;
			}
			try (InputStream input = url.openStream()) {
				ColorTheme theme = parseTheme(input, "contributed");
				fThemes.put(theme.getName(), theme);
			} catch (IOException | ParserConfigurationException | SAXException e) {
				Platform.getLog(ColorThemeManager.class).error("Cannot read the color theme " + url, e);
			}
		}
	}

	private void readImportedThemes() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		for (String id : store.getString(IMPORTED_THEMES).split(";")) {
			String xml = id.isEmpty() ? "" : store.getString(IMPORTED_THEME_PREFIX + id);
			if (xml.isEmpty()) {
				continue;
			}
			try {
				ColorTheme theme = parseTheme(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "imported");
				fThemes.put(theme.getName(), theme);
			} catch (IOException | ParserConfigurationException | SAXException e) {
				Platform.getLog(ColorThemeManager.class).error("Cannot read the imported color theme " + id, e);
			}
		}
	}

	private static URL resource(IConfigurationElement element, String path) {
		if (path == null) {
			return null;
		}
		Bundle bundle = Platform.getBundle(element.getContributor().getName());
		return bundle != null ? bundle.getEntry(path) : null;
	}
}
