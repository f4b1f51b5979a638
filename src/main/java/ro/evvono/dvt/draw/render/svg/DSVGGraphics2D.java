/*
 * Extends Batik's SVGGraphics2D with text and rectangle calls that build SVG elements by hand and
 * can carry an id. It also adds streaming that writes the CSS for the fonts used. drawString
 * records each font family it draws with. stream later asks FontFactory for CSS covering just
 * those families and either embeds it in a defs element of the root or writes it to a separate
 * writer. Drawing calls build up the DOM, so stream belongs after all drawing.
 */
package ro.evvono.dvt.draw.render.svg;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.CDATASection;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.evvono.dvt.draw.utils.FontFactory;

/**
 * Extends the functionality of the {@link SVGGraphics2D} object in order to handle font types
 */
public class DSVGGraphics2D extends SVGGraphics2D {

  /**
   * Creates a default context over a fresh DOM document whose root element is svg, and sets the
   * comment text the context carries into the output.
   */
  private static SVGGeneratorContext createSVGGeneratorContext() {
    SVGGeneratorContext context = SVGGeneratorContext
        .createDefault(GenericDOMImplementation.getDOMImplementation()
                                    .createDocument(null, "svg", null));
    context.setComment("Generated using Acme Docs/Renderer");
    return context;
  }

  /**
   * Family names from every drawString call; being a set, each family is requested from
   * FontFactory once.
   */
  private final Set<String> usedFontFamilies;

  public DSVGGraphics2D() {
    // The false argument keeps text as text elements rather than turning glyphs into shapes.
    super(createSVGGeneratorContext(), false);

    usedFontFamilies = new HashSet<>();
  }

  public void drawString(String s, int x, int y, int width, int height, Font font, String rectangleID) {
    usedFontFamilies.add(font.getName());

    Element text = getDOMFactory().createElementNS("http://www.w3.org/2000/svg", "text");


    text.setAttributeNS(null, "x", generatorCtx.doubleString(x));
    text.setAttributeNS(null, "y", generatorCtx.doubleString(y));
    // The font size is one pixel less than the box height: a height of 14 gives 13px.
    text.setAttributeNS(null, "font-size", String.valueOf(height-1) + "px");
    
    // textLength with spacingAndGlyphs stretches or squeezes the glyphs to exactly the given
    // width, so the text keeps its laid-out width even if the viewer substitutes a font.
    text.setAttributeNS(null, "textLength", String.valueOf(width) + "px");
    text.setAttributeNS(null, "lengthAdjust", "spacingAndGlyphs");

    if (rectangleID != null) {
      text.setAttributeNS(null, TEXT_RECTANGLE_ID, rectangleID);
    }

    // setup the font, manually
    Map<String, String> fontAttributes = domTreeManager.getGraphicContextConverter().getFontConverter()
        .toSVG(font, gc.getFontRenderContext())
        .getAttributeMap(null);
    for (Map.Entry<String, String> fontAttribute : fontAttributes.entrySet()) {
      if ("font-size".equals(fontAttribute.getKey())) {// do not replace the font-size used by the height calculation
        continue;
      }
      text.setAttributeNS(null, fontAttribute.getKey(), fontAttribute.getValue());
    }

    // Keeps runs of spaces in the string instead of letting them collapse.
    text.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
    text.appendChild(getDOMFactory().createTextNode(s));
    domGroupManager.addElement(text, (short) 16);
    
  }

  public void fillRect(int x, int y, int width, int height, String url, String rectangleID) {
    Rectangle rect = new Rectangle(x, y, width, height);
    // Batik's shape converter builds the element, and the URL and id are then added on top of it.
    Element svgShape = shapeConverter.toSVG(rect);
    if (url != null) {
      svgShape.setAttributeNS("http://www.w3.org/1999/xlink", "href", url);
    }
    if(rectangleID != null) {
      svgShape.setAttributeNS("http://www.w3.org/1999/xlink", "id", rectangleID);
    }
    
    domGroupManager.addElement(svgShape, (short) 16);
  }
  
  
  public void stream(Writer writer, Writer fontWriter) throws IOException {
    Element root = getRoot();

    // A null font writer means fonts are embedded: the CSS goes into a style element, wrapped in
    // CDATA so its characters need no escaping, inside a defs element appended to the root.
    if (fontWriter == null) {
      Element defs = getDOMFactory().createElementNS("http://www.w3.org/2000/svg", "defs");
      defs.setAttributeNS(null, "type", "fontDefs");
      Element style = getDOMFactory().createElementNS("http://www.w3.org/2000/svg", "style");
      style.setAttributeNS(null, "type", "text/css");

      CDATASection cdata = getDOMFactory().createCDATASection(
          FontFactory.getInstance().getCSSFonts(usedFontFamilies));
      style.appendChild(cdata);

      defs.appendChild(style);
      root.appendChild(defs);
    } else {
      fontWriter.append(FontFactory.getInstance().getCSSFonts(usedFontFamilies));
    }
    
    stream(root, writer);
  }

  /**
   * Stream out the current SVG document. This does *not* write the DTD used.
   */
  public void stream(Element svgRoot, Writer writer) throws SVGGraphics2DIOException {
    // The parent and next sibling are saved because appending the root to the fragment detaches it
    // from its place.
    Node rootParent = svgRoot.getParentNode();
    Node nextSibling = svgRoot.getNextSibling();

    try {
      // The namespaces are declared explicitly so the written text is standalone SVG, with xlink
      // available for the href attributes.
      svgRoot.setAttributeNS("http://www.w3.org/2000/xmlns/",
          "xmlns", "http://www.w3.org/2000/svg");
      svgRoot.setAttributeNS("http://www.w3.org/2000/xmlns/",
          "xmlns:xlink", "http://www.w3.org/1999/xlink");
      DocumentFragment svgDocument = svgRoot.getOwnerDocument()
                                            .createDocumentFragment();
      svgDocument.appendChild(svgRoot);
      DXmlWriter.writeXml(svgDocument, writer, false);
      writer.flush();
    } catch (SVGGraphics2DIOException e) {
      // Errors go to the context's error handler instead of propagating, and an IOException is
      // wrapped first.
      generatorCtx.getErrorHandler().handleError(e);
    } catch (IOException e) {
      generatorCtx.getErrorHandler()
                  .handleError(new SVGGraphics2DIOException(e));
    } finally {
      // put the root back where it was before streaming
      if (rootParent != null) {
        if (nextSibling == null) {
          rootParent.appendChild(svgRoot);
        } else {
          rootParent.insertBefore(svgRoot, nextSibling);
        }
      }
    }

  }

  /**
   * The attribute name under which drawString stores the rectangle id on text elements.
   */
  private final String TEXT_RECTANGLE_ID = "rectid";
}
