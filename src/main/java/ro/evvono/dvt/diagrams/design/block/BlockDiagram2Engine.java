/*
 * Builds a drawing of a hardware design block from a design element, or from the design that an
 * instance element instantiates. makeBlockDiagram2 turns the regular parameters and local ports
 * into Element records sorted by declaration index, checks for cancellation once, and hands both
 * lists to makeScene. makeScene sizes everything from character counts times the em width of one
 * fixed label font, places a grey parameter block above a vanilla port block, and adds DLabel and
 * DPin groups around the block edges. The returned DBlockScene reports the bounds computed up
 * front rather than deriving them from its children.
 */
package ro.evvono.dvt.diagrams.design.block;

import com.google.common.base.Objects;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.primitive.DHeadClosedArrow;
import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DOval;
import ro.evvono.dvt.draw.obj.primitive.DPolygon;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;

public enum BlockDiagram2Engine {

  INSTANCE;

  public static final RGB BLACK = ColorFactory.getInstance().getRGB(0, 0, 0);
  public static final RGB WHITE = ColorFactory.getInstance().getRGB(255, 255, 255);
  public static final RGB GREY = ColorFactory.getInstance().getRGB(200, 200, 200);
  public static final RGB DARK_GREY = ColorFactory.getInstance().getRGB(100, 100, 100);
  public static final RGB VANILLA = ColorFactory.getInstance().getRGB(255, 243, 176);
  public static final RGB DEEP_BLUE = ColorFactory.getInstance().getRGB(36, 114, 164);

  private static final String FONT_NAME = "Ubuntu Mono";
  private static final int LABEL_FONT_SIZE = 13;
  private static final FontData LABEL_FONT_DATA = FontFactory.getInstance().getFontData(FONT_NAME , LABEL_FONT_SIZE, SWT.NORMAL);
  private static final Point LABEL_FONT_EM_SIZE = FontFactory.getInstance().emSize(LABEL_FONT_DATA);
  private static final int Y_PAD = 10;
  private static final int X_PAD = 10;
  private static final int SPACING = 10;
  /**
   * Row geometry derives from the font's em size; with an em of 8x16, a row is 24 high, the text
   * sits 4 below the row top, and the pin wire sits 12 below it and is 20 long.
   */
  private static final int LABEL_H = (int) (LABEL_FONT_EM_SIZE.y * 1.5f);
  private static final int LABEL_Y_OFF = (LABEL_H - LABEL_FONT_EM_SIZE.y) / 2;
  private static final int LABEL_X_PAD = LABEL_FONT_EM_SIZE.x;
  private static final int PIN_W = (int) (LABEL_FONT_EM_SIZE.x * 2.5f);
  private static final int PIN_Y_OFF = (LABEL_H) / 2;

  /**
   * LEFT is used only for "in" and "input" directions; every other direction, including an empty
   * one, lands on RIGHT.
   */
  private static enum Side { LEFT, RIGHT }
  private static enum Pin { SIMPLE, IO, CLOCK, NEG }

  /**
   * Normalized view of one parameter or port; index drives the sort order, and side, isBus and pin
   * choose where and how makeScene draws the row.
   */
  private static class Element {

    /**
     * Case-sensitive name tests: a clock name starts with clk_ or clock_ or ends with _clk or
     * _clock; a negated name ends with _n or _b.
     */
    private final static Pattern CLOCK_PATTERN = Pattern.compile("(^cl(oc)?k_.*)|(.*_cl(oc)?k$)");
    private final static Pattern NEG_PATTERN = Pattern.compile(".*_[nb]$");
    private final int index;
    private final String name;
    private final String type;
    private final String range;
    private final Side side;
    private final boolean isBus;
    private final Pin pin;

    /**
     * Null direction, type and range become empty strings, so only a null name is rejected.
     */
    public Element(int index, String name, String direction, String type, String range) {
      if (name == null) throw new IllegalArgumentException();
      
      if (direction == null) direction = "";
      if (type == null) type = "";
      if (range == null) range = "";
      
      // A bare range is wrapped in brackets, so "7:0" becomes "[7:0]" and can then be removed from
      // the type text below.
      if (!range.isEmpty() && !range.startsWith("[")) {
        range = new StringBuilder("[").append(range).append("]").toString();
      }
      
      // For example, type "wire [7:0]" with range "[7:0]" loses the range and "wire" and trims to
      // empty, which falls back to "logic".
      type = type.replace(range, "").replace("wire", "").replace("var", "").trim();
      
      if (type.isEmpty()) {
        type = "logic";
      }
      
      this.index = index;
      this.name = name;
      this.range = range;
      this.type = type;
      // The direction comparison ignores case, so "IN" and "Input" also put the element on the
      // left.
      this.side = (Objects.equal(direction.toLowerCase(), "in") || Objects.equal(direction.toLowerCase(), "input")) ? Side.LEFT : Side.RIGHT;
      this.isBus = !(range.isEmpty());
      
      // The checks are ordered: an inout port is always IO even if its name looks like a clock,
      // and a name such as clk_n is CLOCK rather than NEG because the clock test runs first.
      if (Objects.equal(direction.toLowerCase(), "inout")) {
        this.pin = Pin.IO;
      } else if (CLOCK_PATTERN.matcher(name).matches()) {
        this.pin = Pin.CLOCK;
      } else if (NEG_PATTERN.matcher(name).matches()) {
        this.pin = Pin.NEG;
      } else {
        this.pin = Pin.SIMPLE;
      }
    }
    
    /**
     * Parameters use this form: no type or range, always on the left, drawn as a plain pin.
     */
    public Element(int index, String name) {
      if (name == null) throw new IllegalArgumentException();
      
      this.index = index;
      this.name = name;
      this.type = "";
      this.range = "";
      this.side = Side.LEFT;
      this.isBus = false;
      this.pin = Pin.SIMPLE;
    }
    
    
  }
  
  /**
   * Throws IllegalArgumentException when the element is neither a design nor an instance, or when
   * an instance yields no design.
   */
  public DGroup makeBlockDiagram2(IRfNamedElement namedElement, DProgressMonitor monitor) throws DCanceledException {
    IRfDesignElement designElement = getDesignElement(namedElement);
    if (designElement == null) {
      throw new IllegalArgumentException();
    }
    List<Element> paramElements = getParamElements(designElement);
    List<Element> portElements = getPortElements(designElement);
    
    // Cancellation is checked once, after both lists are collected and before the scene is built.
    monitor.checkCanceled();

    return makeScene(designElement.getName(), paramElements, portElements);
  }

  private IRfDesignElement getDesignElement(IRfNamedElement namedElement) {
    IRfDesignElement designElement = null;
    if (namedElement instanceof IRfDesignElement) {
      designElement = (IRfDesignElement) namedElement;
    }

    // Tested after the design check, so an element that is both kinds resolves to its instantiated
    // design.
    if (namedElement instanceof IRfInstanceElement) {
      designElement = ((IRfInstanceElement) namedElement).getInstantiatedDesign();
    }
    return designElement;
  }
  
  private List<Element> getPortElements(IRfDesignElement designElement) {
    List<? extends IRfPortElement> localPorts = designElement.getLocalPorts();

    // A null port list gives an empty port block, which makeScene then skips drawing.
    if (localPorts == null) {
      return Collections.emptyList();
    }

    List<Element> portElements = new LinkedList<>();
    for (IRfPortElement localPort : localPorts) {
      String type = localPort.getAssociatedTypeName(true);
      String range = "";
      // A type such as "logic[3:0]" is split into type "logic" and range "[3:0]"; only a type
      // without a bracket takes its range from the port itself.
      if (type != null && type.contains("[")) {
        int idx = type.indexOf('[');
        range = type.substring(idx);
        type = type.substring(0, idx);
      } else {
        range = localPort.getRange();
      }
      portElements.add(new Element(localPort.getDeclarationIndex(),
          localPort.getName(), localPort.getDirectionString(), type, range));
    }

    // Ports are returned in declaration order, which fixes the top-to-bottom row order within each
    // side.
    portElements.sort((o1, o2) -> Integer.compare(o1.index, o2.index));
    return portElements;
  }
  
  /**
   * Only field elements that report themselves as regular parameters are kept, each as a left-side
   * plain element.
   */
  private List<Element> getParamElements(IRfDesignElement designElement) {
    List<Element> paramElements = designElement.getLocalParameters().stream()
        .filter(p -> (p instanceof IRfFieldElement) && ((IRfFieldElement) p).isRegularParameter())
        .map(p -> new Element(p.getDeclarationIndex(), p.getName()))
        .sorted((o1, o2) -> Integer.compare(o1.index, o2.index))
        .collect(Collectors.toList());
    return paramElements;
  }

  /**
   * Carries fixed bounds so the scene size is the padded layout size computed in makeScene, not
   * the extent of the drawn children.
   */
  private static class DBlockScene extends DGroup {
    private final Rectangle bounds;
    public DBlockScene(Rectangle bounds) {
      super("scene");
      this.bounds = bounds;
    }

    @Override
    public Rectangle getBounds() {
      return bounds;
    }
  }
  
  /**
   * With rtl true the wire runs from x leftwards by PIN_W, used on the block's left edge; with rtl
   * false it runs rightwards from the right edge.
   */
  private static class DPin extends DGroup {
    public DPin(boolean rtl, boolean isBus, Pin pin, int x, int y) {
      // The block-side end is shortened for IO and NEG pins and the far end only for IO pins,
      // leaving room for the arrows and circle drawn on top.
      addChild(createWire(rtl, isBus, pin != Pin.SIMPLE && pin != Pin.CLOCK, pin == Pin.IO, x, y));
      
      if (pin == Pin.IO) {
        addChild(createArrow(rtl, 1, isBus, x, y));
        addChild(createArrow(rtl, -1, isBus, x + PIN_W, y));
      } else if (pin == Pin.CLOCK) {
        addChild(createTriangle(rtl, x, y));
      } else if (pin == Pin.NEG) {
        addChild(createCircle(rtl, x, y));
      }
    }
    
    /**
     * White triangle whose tip is at x and whose base lies 6 units inside the block, drawn at the
     * block edge for clock pins.
     */
    private DPolygon createTriangle(boolean rtl, int x, int y) {
      int off = rtl ? 6 : -6;
      DHeadClosedArrow triangle = new DHeadClosedArrow(8, x + off, y, x, y);
      triangle.setFillColor(WHITE);
      return triangle;
    }
    
    /**
     * The circle is passed an x shifted 4 units away from the block, on the wire side of the edge.
     */
    private DOval createCircle(boolean rtl, int x, int y) {
      int off = rtl ? 4 : -4;
      DOval circle = new DOval(6, x - off, y);
      circle.setFillColor(WHITE);
      return circle;
    }
    
    /**
     * The dir argument, 1 or -1, flips the arrow; IO pins draw one at each end of the wire, and
     * bus pins get larger heads.
     */
    private DPolygon createArrow(boolean rtl, int dir, boolean isBus, int x, int y) { 
      int off = rtl ? -PIN_W : 0;
      int size = isBus ? 6 : 4;
      DHeadClosedArrow arrow = new DHeadClosedArrow(size, x + off + dir, y, x + off + dir * 6, y);
      arrow.setFillColor(BLACK);
      return arrow;
    }
    
    private DLine createWire(boolean rtl, boolean isBus, boolean trimClose, boolean trimFar,  int x, int y) {
      int off = rtl ? -PIN_W : 0;
      // The shortened end depends on direction: for rtl the block side is the line's end point,
      // otherwise its start point.
      int trimStart = (rtl && trimFar) || (!rtl && trimClose) ? 3 : 0;
      int trimEnd = (rtl && trimClose) || (!rtl && trimFar) ? -3 : 0;
      int width = isBus ? 3 : 1;
      DLine line = new DLine(new int[] {x + off + trimStart, y, x + off + PIN_W + trimEnd, y});
      line.setLineCap(SWT.CAP_SQUARE);
      line.setLineWidth(width);
      return line;
    }
  }
  
  private static class DLabel extends DGroup {
    public DLabel(String label, RGB color, boolean rtl, int x, int y) {
      DText text = null;
      // Right-aligned text is measured with the label font so it ends LABEL_X_PAD before x;
      // left-aligned text starts LABEL_X_PAD after x.
      if (rtl) {
        Point textSize = FontFactory.getInstance().stringExtent(label, LABEL_FONT_DATA);
        text = new DText(label, x - LABEL_X_PAD - textSize.x, y, LABEL_FONT_DATA); 
      } else {
        text = new DText(label, x + LABEL_X_PAD, y, LABEL_FONT_DATA);  
      }
      
      text.setTextColor(color);
      addChild(text);
    }
  }
  
  /**
   * Shared look of both blocks: fill and border colours vary, while the 3-wide mitered border is
   * the same.
   */
  private DRectangle createBlock(int x, int y, int width, int height, RGB color, RGB borderColor) {
    DRectangle rectangle = new DRectangle(x, y, width, height);
    rectangle.setFillColor(color);
    rectangle.setLineAutoScale(true);
    rectangle.setLineWidth(3);
    rectangle.setLineColor(borderColor);
    rectangle.setLineJoin(SWT.JOIN_MITER);
    return rectangle;
  }

  /**
   * block1Elem holds the parameters and block2Elem the ports; each block's height is its taller
   * side's row count times LABEL_H.
   */
  private DGroup makeScene(String name, List<Element> block1Elem, List<Element> block2Elem) {
    int leftBlock1Labels = (int) block1Elem.stream().filter(e -> e.side == Side.LEFT).count();
    int rightBlock1Labels = block1Elem.size() - leftBlock1Labels;
    
    int leftBlock2Labels = (int) block2Elem.stream().filter(e -> e.side == Side.LEFT).count();
    int rightBlock2Labels = block2Elem.size() - leftBlock2Labels;
    
    int maxBlock1Labels = Math.max(leftBlock1Labels, rightBlock1Labels);
    int maxBlock2Labels = Math.max(leftBlock2Labels, rightBlock2Labels);
    
    // Widths are character counts times the em width, which assumes every glyph of the label font
    // is one em wide.
    int maxBlock1NameW = block1Elem.stream().mapToInt(e -> e.name.length()).max().orElse(0) * LABEL_FONT_EM_SIZE.x;
    int maxBlock2NameW = block2Elem.stream().mapToInt(e -> e.name.length()).max().orElse(0) * LABEL_FONT_EM_SIZE.x;
    int maxTypeW = Stream.concat(block1Elem.stream(), block2Elem.stream()).mapToInt(e -> e.type.length() + e.range.length()).max().orElse(0) * LABEL_FONT_EM_SIZE.x;

    // Ports show names on both inner edges, hence twice a padded name plus SPACING; with em 8 and
    // a longest port name of 5, that is (8+40+8)*2+10 = 122 unless a parameter name needs more.
    int blockW = Math.max((LABEL_X_PAD + maxBlock2NameW + LABEL_X_PAD) * 2 + SPACING, LABEL_X_PAD + maxBlock1NameW + LABEL_X_PAD);
    // The gap between the blocks exists only when both are drawn.
    int blockYSpacing = (!block1Elem.isEmpty() && !block2Elem.isEmpty()) ? SPACING : 0;
    // Each outer side reserves a 10-unit margin, padding, the widest type-plus-range text and one
    // pin length, so type labels on either side fit.
    int sceneW = (Y_PAD + LABEL_X_PAD + maxTypeW + LABEL_X_PAD + PIN_W) * 2 + blockW;
    int sceneH = Y_PAD + (maxBlock1Labels + maxBlock2Labels) * LABEL_H + blockYSpacing + Y_PAD;
    
    // Centring the block: blockX1 is its left edge and blockX2 its right edge.
    int blockX1 = (sceneW - blockW) / 2;
    int blockX2 = (sceneW + blockW) / 2;
    int block1Y1 = Y_PAD;
    int block1H = maxBlock1Labels * LABEL_H;
    int block2Y1 = block1Y1 + block1H + blockYSpacing;
    int block2H = maxBlock2Labels * LABEL_H;
    
    DBlockScene scene = new DBlockScene(new Rectangle(0, 0, sceneW, sceneH));
    
    // Parameter elements are always LEFT, so only left-side rows are drawn here, with no type or
    // range labels.
    if (!block1Elem.isEmpty()) {
      scene.addChild(createBlock(blockX1, block1Y1, blockW,block1H, GREY, DARK_GREY));    
      // A mutable counter is needed because lambda bodies cannot assign to local variables; it
      // gives each row its vertical slot.
      AtomicInteger index = new AtomicInteger();
      block1Elem.stream()
            .filter(e -> e.side == Side.LEFT)
            .forEach(e -> {
              int elemY = block1Y1 + index.get() * LABEL_H;
              scene.addChild(new DLabel(e.name, BLACK, false, blockX1, elemY + LABEL_Y_OFF));
              scene.addChild(new DPin(true, e.isBus, e.pin, blockX1, elemY + PIN_Y_OFF));
              index.incrementAndGet();
            });
    }
    
    if (!block2Elem.isEmpty()) {
      scene.addChild(createBlock(blockX1, block2Y1, blockW, block2H, VANILLA, BLACK));
      
      AtomicInteger index = new AtomicInteger();
      index.set(0);
      // Left ports show the name inside the block and the pin outside it, with type and range
      // right-aligned beyond the pin.
      block2Elem.stream()
            .filter(e -> e.side == Side.LEFT)
            .forEach(e -> {
              int elemY = block2Y1 + index.get() * LABEL_H;
              scene.addChild(new DLabel(e.name, BLACK, false, blockX1, elemY + LABEL_Y_OFF));
              scene.addChild(new DPin(true, e.isBus, e.pin, blockX1, elemY + PIN_Y_OFF));
              // Range is drawn first against the pin, then type is shifted further left by the
              // range's width in ems so the row reads "type range".
              scene.addChild(new DLabel(e.range, DEEP_BLUE, true, blockX1 - PIN_W, elemY + LABEL_Y_OFF));
              scene.addChild(new DLabel(e.type, DARK_GREY, true, blockX1 - PIN_W - e.range.length() * LABEL_FONT_EM_SIZE.x, elemY + LABEL_Y_OFF));
              index.incrementAndGet();
            });
      
      // The counter restarts so right-side rows start at the block top, level with the first
      // left-side row.
      index.set(0);
      block2Elem.stream()
            .filter(e -> e.side == Side.RIGHT)
            .forEach(e -> {
              int elemY = block2Y1 + index.get() * LABEL_H;
              // Right ports mirror the left: name right-aligned inside the edge, then pin, type
              // and range going rightwards.
              scene.addChild(new DLabel(e.name, BLACK, true, blockX2, elemY + LABEL_Y_OFF));
              scene.addChild(new DPin(false, e.isBus, e.pin, blockX2, elemY + PIN_Y_OFF));
              scene.addChild(new DLabel(e.type, DARK_GREY, false, blockX2 + PIN_W, elemY + LABEL_Y_OFF));
              scene.addChild(new DLabel(e.range, DEEP_BLUE, false, blockX2 + PIN_W + e.type.length() * LABEL_FONT_EM_SIZE.x, elemY + LABEL_Y_OFF));
              index.incrementAndGet();
            });
    }
    
    return scene;
  } 
}
