/*
 * Builds the KIELER styles for netlist diagram elements (gates, placeholder gates, labels, edges
 * and ports) and attaches each finished rendering to its graph element. Each render method gets a
 * base rendering from NLRendering and falls back to NLDefaultRendering. Every style value (color,
 * alpha, width, line style, font) goes through the same two-step lookup in the getXOrDefault
 * helpers. Coloring filters from the bundle's config can replace some colors. getFontData reads
 * the font styles that renderLabel wrote back out of a label, to build SWT FontData.
 */
package ro.evvono.dvt.diagrams.netlist.rendering;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KLabel;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KFontName;
import de.cau.cs.kieler.core.krendering.KFontSize;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KStyle;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.diagrams.klay.rendering.KLayStyleFactory;
import ro.evvono.dvt.diagrams.netlist.NLDiagramImporter;
import ro.evvono.dvt.diagrams.netlist.model.NLAbstractBase;
import ro.evvono.dvt.diagrams.netlist.model.NLConnection;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.INLFilter;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.model.reflection.NotNull;

public interface NLRenderingUtils
{
  /**
   * Shared factory that every render method uses to create its style objects.
   */
  KLayStyleFactory STYLE_FACTORY = KLayStyleFactory.INSTANCE;

  /**
   * Appends the gate styles in a fixed order: background, foreground, line width, line style,
   * selection background, selection foreground, selection line width. The rendering is added to
   * the node only after all its styles are present.
   */
  static void renderGate(KNode node, NLGate gate, NLDiagramImporter.Bundle bundle)
  {
    KRendering gateRendering = getGateRenderingOrDefault(gate);
    // If neither rendering source gives a rendering, the node gets no rendering and no styles.
    if (gateRendering == null) {
      return;
    }
    RGB customBackgroundRGB = null;
    // The block coloring filter is asked only when the config reports filters. A matching filter's
    // color is used only for the background, and the alpha still comes from the normal lookup.
    if (bundle.config.hasFilters()) {
      INLFilter filter = bundle.config.getFilterSet().getBlockColoringFilter(gate);
      if (filter != null) {
        customBackgroundRGB = filter.getColor();
      }
    }
    // hierarchy level
    int hLevel = NLUtils.getHLevel(gate);

    EList<KStyle> styles = gateRendering.getStyles();
    // A filter color is not used as given. It goes through depthRGB with the maximum depth and
    // this gate's level, so filtered gates also change with depth. Otherwise the BACKGROUND color
    // comes from the rendering lookup.
    KColor bgColor =
        customBackgroundRGB != null ? KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().depthRGB(customBackgroundRGB, bundle.maxHDepth, hLevel))
            : getColorOrDefault(bundle.config, gate, INLRendering.RenderingLayer.BACKGROUND, hLevel, bundle.maxHDepth);
    int bgAlpha = getAlphaOrDefault(gate, INLRendering.RenderingLayer.BACKGROUND, hLevel, bundle.maxHDepth);
    styles.add(STYLE_FACTORY.createBackground(bgColor, bgAlpha));

    KColor fgColor = getColorOrDefault(bundle.config, gate, INLRendering.RenderingLayer.FOREGROUND, hLevel, bundle.maxHDepth);
    int fgAlpha = getAlphaOrDefault(gate, INLRendering.RenderingLayer.FOREGROUND, hLevel, bundle.maxHDepth);
    styles.add(STYLE_FACTORY.createForeground(fgColor, fgAlpha));

    // The unselected outline width comes from the FOREGROUND layer, and the selected width from
    // FOREGROUND_SELECTION further down.
    float lineWidth = getLineWidthOrDefault(INLRendering.RenderingLayer.FOREGROUND, gate);
    styles.add(STYLE_FACTORY.createLineWidth(lineWidth));

    LineStyle lineStyle = getLineStyleOrDefault(gate);
    styles.add(STYLE_FACTORY.createLineStyle(lineStyle));

    KColor selectionBgColor = getColorOrDefault(bundle.config, gate, INLRendering.RenderingLayer.BACKGROUND_SELECTION, hLevel, bundle.maxHDepth);
    int selectionBgAlpha = getAlphaOrDefault(gate, INLRendering.RenderingLayer.BACKGROUND_SELECTION, hLevel, bundle.maxHDepth);
    styles.add(STYLE_FACTORY.createSelectionBackground(selectionBgColor, selectionBgAlpha));

    KColor selectionFgColor = getColorOrDefault(bundle.config, gate, INLRendering.RenderingLayer.FOREGROUND_SELECTION, hLevel, bundle.maxHDepth);
    int selectionFgAlpha = getAlphaOrDefault(gate, INLRendering.RenderingLayer.FOREGROUND_SELECTION, hLevel, bundle.maxHDepth);
    styles.add(STYLE_FACTORY.createSelectionForeground(selectionFgColor, selectionFgAlpha));

    float selectionLineWidth = getLineWidthOrDefault(INLRendering.RenderingLayer.FOREGROUND_SELECTION, gate);
    styles.add(STYLE_FACTORY.createSelectionLineWidth(selectionLineWidth));

    node.getData().add(gateRendering);
  }

  static void renderDummyGate(KNode dummyNode)
  {
    // A placeholder node gets a shared rendering with no model element to look up styles for.
    KRendering gateRendering = getDummyGateRenderingOrDefault();
    if (gateRendering == null) {
      return;
    }
    EList<KStyle> styles = gateRendering.getStyles();
    // Background and foreground are both white with alpha 0, so the placeholder takes part in
    // layout but nothing of it is drawn.
    KColor bgColor = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
    int bgAlpha = 0;
    styles.add(STYLE_FACTORY.createBackground(bgColor, bgAlpha));

    KColor fgColor = KLayStyleFactory.createColorFromRGB(ColorFactory.getInstance().getRGB(255, 255, 255));
    int fgAlpha = 0;
    styles.add(STYLE_FACTORY.createForeground(fgColor, fgAlpha));

    dummyNode.getData().add(gateRendering);
  }

  /**
   * Every color and alpha lookup here passes depth 0, so label colors do not change with hierarchy
   * level. The size, name, bold and italic styles added here are the same kinds that getFontData
   * reads back.
   */
  static void renderLabel(KLabel label, NLAbstractBase elem, NLDiagramImporter.Bundle bundle)
  {
    KText labelRendering = getLabelRenderingOrDefault();
    if (labelRendering == null) {
      return;
    }
    EList<KStyle> styles = labelRendering.getStyles();
    int size = getFontSizeOrDefault(elem);
    styles.add(STYLE_FACTORY.createFontSize(size));

    String fontName = getFontNameOrDefault(elem);
    styles.add(STYLE_FACTORY.createFontName(fontName));

    // The bold and italic style objects from the lookup are added as they are, not rebuilt through
    // the factory.
    KFontBold fontBold = getFontBoldOrDefault(elem);
    styles.add(fontBold);

    KFontItalic fontItalic = getFontItalicOrDefault(elem);
    styles.add(fontItalic);

    KColor fgColor = getColorOrDefault(bundle.config, elem, INLRendering.RenderingLayer.FOREGROUND_LABEL, 0, bundle.maxHDepth);
    int fgAlpha = getAlphaOrDefault(elem, INLRendering.RenderingLayer.FOREGROUND_LABEL, 0, bundle.maxHDepth);
    styles.add(STYLE_FACTORY.createForeground(fgColor, fgAlpha));

    KColor labelBgColor = getColorOrDefault(bundle.config, elem, INLRendering.RenderingLayer.BACKGROUND_LABEL, 0, bundle.maxHDepth);
    // The label background is optional. A background style is added only when the lookup gives a
    // color; otherwise the label has no background style.
    if (labelBgColor != null) {
      int bgAlpha = getAlphaOrDefault(elem, INLRendering.RenderingLayer.BACKGROUND_LABEL, 0, bundle.maxHDepth);
      styles.add(STYLE_FACTORY.createBackground(labelBgColor, bgAlpha));
    }

    KColor selectionFgColor = getColorOrDefault(bundle.config, elem, INLRendering.RenderingLayer.LABEL_SELECTION, 0, bundle.maxHDepth);
    int selectionFgAlpha = getAlphaOrDefault(elem, INLRendering.RenderingLayer.LABEL_SELECTION, 0, bundle.maxHDepth);
    styles.add(STYLE_FACTORY.createSelectionForeground(selectionFgColor, selectionFgAlpha));

    label.getData().add(labelRendering);
  }

  static void renderEdge(KEdge edge, NLConnection nlSignal, NLDiagramImporter.Bundle bundle)
  {
    // Edges use depth 0 and maximum depth 1 in every lookup, so edge colors never depend on the
    // hierarchy.
    KRendering edgeRendering = getEdgeRenderingOrDefault(nlSignal);
    if (edgeRendering == null) {
      return;
    }
    RGB customBackgroundRGB = null;
    // Focused connections skip the coloring filter, so they keep their configured color but are
    // still drawn wider below.
    if (bundle.config.hasFilters() && !nlSignal.hasFlag(NLParameters.NLParametersFlag.IS_FOCUSED)) {
      INLFilter filter = bundle.config.getFilterSet().getConnectionColoringFilter(nlSignal);
      if (filter != null) {
        customBackgroundRGB = filter.getColor();
      }
    }

    EList<KStyle> styles = edgeRendering.getStyles();
    // A filter color is used as given for edges, with no depth adjustment, unlike gates.
    KColor fgColor = customBackgroundRGB != null ? KLayStyleFactory.createColorFromRGB(customBackgroundRGB) :
        getColorOrDefault(bundle.config, nlSignal, INLRendering.RenderingLayer.FOREGROUND, 0, 1);
    int fgAlpha = getAlphaOrDefault(nlSignal, INLRendering.RenderingLayer.FOREGROUND, 0, 1);
    styles.add(STYLE_FACTORY.createForeground(fgColor, fgAlpha));

    // The width is fixed at 2 when a filter color applies or the edge is focused. For example, a
    // focused edge whose configured width is 1 is drawn 2 wide. Selection width is unaffected.
    float lineWidth = customBackgroundRGB != null || nlSignal.hasFlag(NLParameters.NLParametersFlag.IS_FOCUSED) ?
        2f : getLineWidthOrDefault(INLRendering.RenderingLayer.FOREGROUND, nlSignal);
    styles.add(STYLE_FACTORY.createLineWidth(lineWidth));
    LineStyle lineStyle = getLineStyleOrDefault(nlSignal);
    styles.add(STYLE_FACTORY.createLineStyle(lineStyle));

    KColor selectionFgColor = getColorOrDefault(bundle.config, nlSignal, INLRendering.RenderingLayer.FOREGROUND_SELECTION, 0, 1);
    int selectionFgAlpha = getAlphaOrDefault(nlSignal, INLRendering.RenderingLayer.FOREGROUND_SELECTION, 0, 1);
    styles.add(STYLE_FACTORY.createSelectionForeground(selectionFgColor, selectionFgAlpha));

    float selectionLineWidth = getLineWidthOrDefault(INLRendering.RenderingLayer.FOREGROUND_SELECTION, nlSignal);
    styles.add(STYLE_FACTORY.createSelectionLineWidth(selectionLineWidth));

    edge.getData().add(edgeRendering);
  }

  static void renderPort(KPort port, NLPort nlPort, NLDiagramImporter.Bundle bundle)
  {
    // Ports get background, foreground and both selection colors, but no line width or line style.
    KRendering portRendering = getPortRenderingOrDefault(nlPort);
    if (portRendering == null) {
      return;
    }
    RGB customForegroundRGB = null;
    // The port filter is asked only for ports with a non-empty label and when a filter set exists.
    // This checks getFilterSet() rather than hasFilters(). A matching color replaces the
    // foreground, not the background.
    if (nlPort.getLabel() != null && !nlPort.getLabel().isEmpty() && bundle.config.getFilterSet() != null) {
      INLFilter filter = bundle.config.getFilterSet().getPortColoringFilter(nlPort);
      if (filter != null) {
        customForegroundRGB = filter.getColor();
      }
    }

    EList<KStyle> styles = portRendering.getStyles();
    KColor bgColor = getColorOrDefault(bundle.config, nlPort, INLRendering.RenderingLayer.BACKGROUND, 0, 1);
    int bgAlpha = getAlphaOrDefault(nlPort, INLRendering.RenderingLayer.BACKGROUND, 0, 1);
    styles.add(STYLE_FACTORY.createBackground(bgColor, bgAlpha));

    KColor fgColor = customForegroundRGB != null ? KLayStyleFactory.createColorFromRGB(customForegroundRGB) :
        getColorOrDefault(bundle.config, nlPort, INLRendering.RenderingLayer.FOREGROUND, 0, 1);
    int fgAlpha = getAlphaOrDefault(nlPort, INLRendering.RenderingLayer.FOREGROUND, 0, 1);
    styles.add(STYLE_FACTORY.createForeground(fgColor, fgAlpha));

    KColor selectionBgColor = getColorOrDefault(bundle.config, nlPort, INLRendering.RenderingLayer.BACKGROUND_SELECTION, 0, 1);
    int selectionBgAlpha = getAlphaOrDefault(nlPort, INLRendering.RenderingLayer.BACKGROUND_SELECTION, 0, 1);
    styles.add(STYLE_FACTORY.createSelectionBackground(selectionBgColor, selectionBgAlpha));

    KColor selectionFgColor = getColorOrDefault(bundle.config, nlPort, INLRendering.RenderingLayer.FOREGROUND_SELECTION, 0, 1);
    int selectionFgAlpha = getAlphaOrDefault(nlPort, INLRendering.RenderingLayer.FOREGROUND_SELECTION, 0, 1);
    styles.add(STYLE_FACTORY.createSelectionForeground(selectionFgColor, selectionFgAlpha));

    port.getData().add(portRendering);
  }

  /**
   * Rebuilds SWT font data from the styles on the label's text rendering. Returns null when the
   * label is null or its rendering is not a KText.
   */
  static FontData getFontData(KLabel label)
  {
    if (label == null) {
      return null;
    }
    KRendering text = label.getData(KRendering.class);
    if (!(text instanceof KText)) {
      return null;
    }
    // Values stay at these starting values when the matching style is missing: no name, size 0,
    // and style 0, which is SWT.NORMAL.
    String fontName = null;
    int fontSize = 0;
    int fontStyle = 0;
    List<KStyle> styles = text.getStyles();
    // When several styles of the same kind are present, the last size and name win. Bold and
    // italic are OR-ed in, so a bold style and an italic style together give SWT.BOLD |
    // SWT.ITALIC.
    for (KStyle style : styles) {
      if (style instanceof KFontSize) {
        fontSize = ((KFontSize) style).getSize();
      } else if (style instanceof KFontName) {
        fontName = ((KFontName) style).getName();
      } else if (style instanceof KFontBold) {
        if (((KFontBold) style).isBold()) {
          fontStyle |= SWT.BOLD;
        }
      } else if (style instanceof KFontItalic) {
        if (((KFontItalic) style).isItalic()) {
          fontStyle |= SWT.ITALIC;
        }
      }
    }
    return FontFactory.getInstance().getFontData(fontName, fontSize, fontStyle);
  }

  @NotNull
  static KRendering getGateRenderingOrDefault(NLGate gate)
  {
    // Every getXOrDefault helper follows this pattern: use the NLRendering value when it is set,
    // otherwise ask NLDefaultRendering with the same arguments.
    KRendering rendering = NLRendering.getInstance().getGateRendering(gate);
    if (rendering != null) {
      return rendering;
    }
    return NLDefaultRendering.getInstance().getGateRendering(gate);
  }

  @NotNull
  static KRendering getDummyGateRenderingOrDefault()
  {
    KRendering rendering = NLRendering.getInstance().getDummyGateRendering();
    if (rendering != null) {
      return rendering;
    }
    return NLDefaultRendering.getInstance().getDummyGateRendering();
  }

  @NotNull
  static KRendering getEdgeRenderingOrDefault(NLConnection nlSignal)
  {
    KRendering rendering = NLRendering.getInstance().getEdgeRendering(nlSignal);
    if (rendering != null) {
      return rendering;
    }
    return NLDefaultRendering.getInstance().getEdgeRendering(nlSignal);
  }

  @NotNull
  static KRendering getPortRenderingOrDefault(NLPort nlPort)
  {
    KRendering rendering = NLRendering.getInstance().getPortRendering(nlPort);
    if (rendering != null) {
      return rendering;
    }
    return NLDefaultRendering.getInstance().getPortRendering(nlPort);
  }

  @NotNull
  static KText getLabelRenderingOrDefault()
  {
    KText rendering = NLRendering.getInstance().getLabelRendering();
    if (rendering != null) {
      return rendering;
    }
    return NLDefaultRendering.getInstance().getLabelRendering();
  }

  @NotNull
  static KColor getColorOrDefault(NLConfig config, NLAbstractBase object, INLRendering.RenderingLayer layer, int currentDepth, int maxDepth)
  {
    // For colors, "set" means non-null. The default's result is returned without a further check,
    // which is why renderLabel tests the label background for null.
    KColor color = NLRendering.getInstance().getColor(config, object, layer, currentDepth, maxDepth);
    if (color != null) {
      return color;
    }
    return NLDefaultRendering.getInstance().getColor(config, object, layer, currentDepth, maxDepth);
  }

  @NotNull
  static int getAlphaOrDefault(NLAbstractBase object, INLRendering.RenderingLayer layer, int currentDepth, int maxDepth)
  {
    // For alpha, any value greater than -1 counts as set, so 0 is returned as given and only -1 or
    // lower falls back. For example, 0 stays 0, and -1 takes the default.
    int alpha = NLRendering.getInstance().getAlpha(object, layer, currentDepth, maxDepth);
    if (alpha > -1) {
      return alpha;
    }
    return NLDefaultRendering.getInstance().getAlpha(object, layer, currentDepth, maxDepth);
  }

  @NotNull
  static int getFontSizeOrDefault(NLAbstractBase object)
  {
    // A font size of 0 or more is used as given; a negative size means "not set" and falls back.
    int fontSize = NLRendering.getInstance().getFontSize(object);
    if (fontSize > -1) {
      return fontSize;
    }
    return NLDefaultRendering.getInstance().getFontSize(object);
  }

  @NotNull
  static String getFontNameOrDefault(NLAbstractBase object)
  {
    // A null font name means "not set"; an empty name would be returned as given.
    String fontName = NLRendering.getInstance().getFontName(object);
    if (fontName != null) {
      return fontName;
    }
    return NLDefaultRendering.getInstance().getFontName(object);
  }

  @NotNull
  static KFontBold getFontBoldOrDefault(NLAbstractBase object)
  {
    // A null bold style falls back to the default; a non-null one is used even if it is not bold.
    KFontBold fontBold = NLRendering.getInstance().getFontBold(object);
    if (fontBold != null) {
      return fontBold;
    }
    return NLDefaultRendering.getInstance().getFontBold(object);
  }

  @NotNull
  static KFontItalic getFontItalicOrDefault(NLAbstractBase object)
  {
    KFontItalic fontItalic = NLRendering.getInstance().getFontItalic(object);
    if (fontItalic != null) {
      return fontItalic;
    }
    return NLDefaultRendering.getInstance().getFontItalic(object);
  }

  @NotNull
  static float getLineWidthOrDefault(INLRendering.RenderingLayer layer, NLAbstractBase object)
  {
    // The check is greater than -1 on a float, so 0 and even -0.5 count as set, while -1 and lower
    // fall back.
    float lineWidth = NLRendering.getInstance().getLineWidth(layer, object);
    if (lineWidth > -1) {
      return lineWidth;
    }
    return NLDefaultRendering.getInstance().getLineWidth(layer, object);
  }

  @NotNull
  static LineStyle getLineStyleOrDefault(NLAbstractBase object)
  {
    // A null line style falls back to the default line style for the same object.
    LineStyle lineStyle = NLRendering.getInstance().getLineStyle(object);
    if (lineStyle != null) {
      return lineStyle;
    }
    return NLDefaultRendering.getInstance().getLineStyle(object);
  }
}
