/*
 * Parses the file with a DOM builder that loads no external DTD or entities, then walks the root's
 * child elements once. The first component element becomes the top of the tree, and each
 * connection element links two ports collected so far. readComponent recurses through nested
 * components, records every port and vif in a map keyed by path, and tracks the deepest level in a
 * one-slot array shared down the recursion. Because connections look up ports in that map, a
 * connection is kept only if it comes after the component that holds both of its ports.
 */
package ro.evvono.dvt.diagrams.ch.model;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;

/**
 * Reads a component hierarchy file (.chd) into the component hierarchy model:
 * <pre>
 * &lt;chd&gt;
 *   &lt;component path="uvm_test_top" name="uvm_test_top" type="base_test" svtype="base_test" top-type="base_test"&gt;
 *     &lt;port path="uvm_test_top.env.ap" name="ap" type="uvm_analysis_port" svtype="uvm_analysis_port#(item)" kind="port"/&gt;
 *     &lt;vif path="uvm_test_top.vif" name="vif" svtype="virtual my_if"/&gt;
 *     &lt;component ...&gt;...&lt;/component&gt;
 *   &lt;/component&gt;
 *   &lt;connection source="uvm_test_top.env.ap" destination="uvm_test_top.sb.imp"/&gt;
 * &lt;/chd&gt;
 * </pre>
 * Ports are found by their path; a connection naming an unknown port is left out.
 */
public final class CHXMLParser {

	private static final String TAG_COMPONENT = "component"; //$NON-NLS-1$
	private static final String TAG_PORT = "port"; //$NON-NLS-1$
	private static final String TAG_VIF = "vif"; //$NON-NLS-1$
	private static final String TAG_CONNECTION = "connection"; //$NON-NLS-1$

	private CHXMLParser() {
	}

	/**
	 * @return the model of the file, or {@link CHRoot#DUMMY_ROOT} when it holds no component
	 */
	public static CHRoot parse(File file, CHDiagram input, DProgressMonitor monitor) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External DTDs and external entities are turned off, so parsing reads only the given
		// file.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setExpandEntityReferences(false);
		Document document = factory.newDocumentBuilder().parse(file);

		LanguageKind lang = input.getLanguageKind();
		IProject project = input.getProject();
		Map<String, CHPort> ports = new HashMap<>();
		// A one-slot array lets the recursive readComponent raise the shared maximum, since an int
		// argument would be passed by value.
		int[] maxDepth = { 0 };
		CHUVMComponent top = null;
		List<CHConnection> connections = new ArrayList<>();
		for (Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element element = (Element) node;
			// Only the first top-level component is read; any later one is skipped, and its ports
			// never enter the map.
			if (TAG_COMPONENT.equals(element.getTagName()) && top == null) {
				top = readComponent(element, null, lang, project, ports, 1, maxDepth, monitor);
			} else if (TAG_CONNECTION.equals(element.getTagName())) {
				CHPort source = ports.get(element.getAttribute("source")); //$NON-NLS-1$
				CHPort destination = ports.get(element.getAttribute("destination")); //$NON-NLS-1$
				// A connection whose source or destination path is missing or unknown is dropped
				// without notice; a kept one is recorded on both ports and in the list.
				if (source != null && destination != null) {
					CHConnection connection = new CHConnection(source, destination, lang, project);
					source.addConnection(connection);
					destination.addConnection(connection);
					connections.add(connection);
				}
			}
		}
		// For example, a root holding only connection elements, or no elements at all, yields the
		// dummy root.
		if (top == null) {
			return CHRoot.DUMMY_ROOT;
		}
		// Depth counts levels from 1: a lone top component gives 1, and a top with one level of
		// children gives 2.
		CHRoot root = new CHRoot(top, new CHDesign(), connections, maxDepth[0], lang);
		root.setCustomDepth(input.getDepth());
		return root;
	}

	private static CHUVMComponent readComponent(Element element, CHContainer parent, LanguageKind lang,
			IProject project, Map<String, CHPort> ports, int depth, int[] maxDepth, DProgressMonitor monitor)
			throws DCanceledException {
		// Cancellation is checked once per component, so a cancel during a deep or wide file stops
		// it with DCanceledException.
		monitor.checkCanceled();
		maxDepth[0] = Math.max(maxDepth[0], depth);
		// DOM getAttribute returns "" for an absent attribute, so missing attributes become empty
		// strings and not null.
		CHUVMComponent component = new CHUVMComponent(element.getAttribute("path"), element.getAttribute("name"), //$NON-NLS-1$ //$NON-NLS-2$
				element.getAttribute("type"), element.getAttribute("svtype"), parent, lang, //$NON-NLS-1$ //$NON-NLS-2$
				element.getAttribute("top-type"), project, null); //$NON-NLS-1$
		component.setDepth(depth);
		if (parent != null) {
			parent.addChild(component);
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element child = (Element) node;
			String path = child.getAttribute("path"); //$NON-NLS-1$
			if (TAG_COMPONENT.equals(child.getTagName())) {
				readComponent(child, component, lang, project, ports, depth + 1, maxDepth, monitor);
			} else if (TAG_PORT.equals(child.getTagName())) {
				String type = child.getAttribute("type"); //$NON-NLS-1$
				// Here an absent kind is passed as null, unlike the other attributes, so
				// fromString can tell a missing kind from an empty one.
				String kind = child.hasAttribute("kind") ? child.getAttribute("kind") : null; //$NON-NLS-1$ //$NON-NLS-2$
				CHPort port = new CHUVMPort(path, child.getAttribute("name"), type, child.getAttribute("svtype"), //$NON-NLS-1$ //$NON-NLS-2$
						CHPort.Kind.fromString(kind, type), CHPort.DirectionKind.fromString(type), component, project,
						lang);
				component.addPort(port);
				// If a path repeats, the later port replaces the earlier one in the map and
				// connections bind to it, although both are still added to their components.
				ports.put(path, port);
			} else if (TAG_VIF.equals(child.getTagName())) {
				CHPort vif = new CHVif(path, child.getAttribute("name"), child.getAttribute("svtype"), component, //$NON-NLS-1$ //$NON-NLS-2$
						project, lang);
				component.addPort(vif);
				// Vifs share the port map, so a connection may end at a vif.
				ports.put(path, vif);
			}
		}
		return component;
	}
}
