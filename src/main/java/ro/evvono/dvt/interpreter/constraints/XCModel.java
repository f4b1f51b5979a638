/*
 * Turns the fields and constraint blocks of a randomized object into variables and constraints of
 * the solver model that this class extends, and writes solved values back afterwards.
 * collectClassTypeFields walks class and struct fields to mark their values as random.
 * collectConstraints declares each field through declareField, which recurses into class handles,
 * array items, packed arrays and struct or union members, or else creates one leaf variable. It
 * then collects each enabled constraint block in its own evaluation scope. Leaf variables are
 * cached by VariableName in creation order, and solved names are kept by unique id in
 * randVariableNames. The readable-text map must be set through setCspToReadableTextMap before
 * constraints are recorded or array items are expanded.
 */
package ro.evvono.dvt.interpreter.constraints;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.solver.Solver;
import ro.evvono.dvt.csp.solver.string.IStringMapping;
import ro.evvono.dvt.csp.variables.IDomain;
import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.ReifBoolVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XEvalScopeWithParserPath;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.DummyField;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConstraintElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalConverter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.dvt.utils.VlogBitVector;

public class XCModel extends Model {

  /**
   * Readable form of one constraint, kept as the value in cspToReadableTextMap with the source
   * line and parser path of its constraint block. The text is lazy and is only built when toString
   * is called.
   */
  public static class Text {
    public LazyString lazyText;
    public int line;
    public ParserPath parserPath;

    public Text(LazyString text, int line, ParserPath parserPath) {
      lazyText = text;
      this.line = line;
      this.parserPath = parserPath;
    }

    @Override
    public String toString() {
      return lazyText.toString();
    }
  }

  /**
   * Key for a field selected by name inside one object. Equality uses both the name and the unique
   * values id of the owning holder, so same-named fields of two objects are different keys.
   */
  static class XCRandomField {

    private String name;
    private int uniqueId;

    private XCRandomField(String name, int uniqueId) {
      this.name = name;
      this.uniqueId = uniqueId;
    }

    @Override
    public int hashCode() {
      // Combines uniqueId and name with the usual factor of 31, in step with equals. A null name
      // adds 0.
      final int prime = 31;
      int result = 1;
      result = prime * result + uniqueId;
      result = prime * result + (name == null ? 0 : name.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      XCRandomField other = (XCRandomField) obj;
      if (uniqueId != other.uniqueId) return false;
      if (name == null) {
        if (other.name != null) return false;
      } else if (!name.equals(other.name)) return false;
      return true;
    }
  }

  /**
   * Scope pushed on the active thread while one constraint block is collected. It evaluates in the
   * owning object with an empty argument list. Its parser path comes from the constraint
   * declaration, so messages raised inside the block point at that declaration.
   */
  public static class XConstraintEvalScope extends XEvalScopeWithParserPath {

    public XConstraintEvalScope(HidOperatorWrapper constraintOperator,
        IELParamValue evaluator,
        IHidEvaluationGuardian guardian) {
      super(constraintOperator.hidObject,
          evaluator,
          null,
          guardian,
          ListContainer.emptyContainer());
      setParserPath(constraintOperator.path);
    }

    /**
     * Writes the inherited lineNumber field directly, so a caller can move the reported line as it
     * walks the block.
     */
    public void setLineNumber(int lineNumber) {
      this.lineNumber = lineNumber;
    }
  }

  /**
   * List of segments of a variable name. The segments are organized in the following way: struct:
   * "top.member" top: a variable. member: a field of the 'top' object. array: "top.list[3]" top: a
   * variable. list: a field of 'top' which is an array [3] index 3 of the list
   */
  public static class VariableName {

    /**
     * When built from a list, the name keeps that list itself rather than a copy. This is why
     * getParentVariableName returns a view backed by this name's list, while append and the copy
     * constructor work on a new list.
     */
    private List<String> segments;

    public VariableName() {
      segments = new ArrayList<>();
    }

    public VariableName(String segment) {
      segments = new ArrayList<>(1);
      segments.add(segment);
    }

    public VariableName(List<String> otherSegments) {
      segments = otherSegments;
    }

    public VariableName(VariableName variableName) {
      segments = new ArrayList<>(variableName.segments);
    }

    /**
     * Mutates this name in place and returns it for chaining; use append when the original name
     * must stay unchanged.
     */
    public VariableName add(String segment) {
      segments.add(segment);
      return this;
    }

    /**
     * The name must hold at least one segment; an empty list makes the removal throw.
     */
    public void removeLast() {
      segments.remove(segments.size() - 1);
    }

    @Override
    public String toString() {
      return XUtils.getName(segments);
    }

    /**
     * Needs at least one segment. The result is a subList view over this name's segments and is
     * not a copy.
     */
    public VariableName getParentVariableName() {
      return new VariableName(segments.subList(0, segments.size() - 1));
    }

    /**
     * Hash and equality depend only on the segment list, so names built by from, append or the
     * list constructor with the same segments find the same leafVariables entry.
     */
    @Override
    public int hashCode() {
      return Objects.hashCode(segments);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      VariableName other = (VariableName) obj;
      return Objects.equals(segments, other.segments);
    }

    /**
     * Compares against the last segment; the argument must not be null and the name must not be
     * empty.
     */
    public boolean lastSegmentEquals(String segment) {
      return segment.equals(lastSegment());
    }

    public String lastSegment() {
      return segments.get(segments.size() - 1);
    }

    /**
     * Splits a dotted, indexed name into segments, keeping each bracket as its own segment. For
     * example, "top.list[3].x" gives "top", "list", "[3]", "x": the dot ends "top", the '[' ends
     * "list" and starts "[", then ']' closes "[3]", the next dot finds an empty buffer, and "x" is
     * flushed at the end. Repeated dots add no empty segments, and "a[1][2]" gives "a", "[1]",
     * "[2]".
     */
    public static VariableName from(String name) {
      VariableName result = new VariableName();
      StringBuilder current = new StringBuilder();
      for (char c : name.toCharArray()) {
        if (c == '.') {
          if (current.length() > 0) result.add(current.toString());
          current.setLength(0);
        } else if (c == '[') {
          if (current.length() > 0) result.add(current.toString());
          current.setLength(0);
          current.append(c);
        } else if (c == ']') {
          current.append(c);
          result.add(current.toString());
          current.setLength(0);
        } else {
          current.append(c);
        }
      }
      if (current.length() > 0) {
        result.add(current.toString());
      }

      return result;
    }

    /**
     * Copies the segments first, so this name is left unchanged.
     */
    public VariableName append(String segment) {
      return new VariableName(this).add(segment);
    }

    public boolean isEmpty() {
      return segments.isEmpty();
    }
  }

  /**
   * When this marker is in randomFields, isRandCandidate answers false for every field not listed
   * explicitly, instead of falling back to the scope's rand mode.
   */
  public static final XCRandomField NULL_ELEMENT = new XCRandomField("null", -1);
  /**
   * Shared {-1, -1} result of getSelect meaning no usable select. Callers test only the first
   * element against -1.
   */
  private static final int[] NO_SELECT = { -1, -1 };

  /**
   * Insertion order is kept, so updateValues visits variables in the order they were created. A
   * select name may map to its parent's XCValue when the select covers every bit of the parent.
   */
  private final Map<VariableName, XCValue> leafVariables = new LinkedHashMap<>();
  /**
   * Explicit name-and-object keys. In isRandCandidate they take priority over the declared rand or
   * randc mode.
   */
  private final Set<XCRandomField> randomFields = new HashSet<>();
  private final Map<Integer, VariableName> randVariableNames;
  /**
   * Membership is by reference (identity map), not by equals, so two equal but distinct holders
   * are tracked separately.
   */
  private final Set<IELParamValue> randomValueHolders = Collections.newSetFromMap(new IdentityHashMap<>());
  /**
   * Null until setCspToReadableTextMap is called; addCspToReadableTextMap and the foreach expander
   * use it as is.
   */
  private Map<AbstractConstraint, Text> cspToReadableTextMap;

  public XCModel(BooleanSupplier isCanceled, IStringMapping stringVariableMapping) {
    super(isCanceled, stringVariableMapping);

    // Use this map to remember the rand/randc final names which are
    // - coming from the values of rand/randc fields
    // - coming from the values of the counters constraints
    randVariableNames = new Int2ObjectOpenHashMap<>();
  }

  /**
   * Records both the holder and its original, so isRand matches either the wrapper or the value it
   * was derived from.
   */
  public void addRandomField(IELParamValue fieldValue) {
    IELParamValue original = XUtils.getOriginal(fieldValue, true);
    randomValueHolders.add(fieldValue);
    randomValueHolders.add(original);
  }

  /**
   * Non-array values reached through a select proxy are not registered; the given name is simply
   * returned. Everything else is stored under the unique id of its original. This call passes true
   * to getUniqueId, whereas getRandomFieldName passes false.
   */
  public VariableName setRandomFieldName(IELParamValue fieldValue,
      VariableName variableName,
      XValueHolderFactory factory) {
    if (!(fieldValue instanceof XArrayValueHolder)) {
      XSelectProxy selectProxy = XUtils.getSelectProxy(fieldValue);
      if (selectProxy != null) {
        return variableName;
      }
    }

    // The name is registered under the unique id of the 'original' value
    fieldValue = XUtils.getOriginal(fieldValue, false);

    int uniqueId = factory.getUniqueId(fieldValue, true);
    randVariableNames.put(uniqueId, variableName);

    return variableName;
  }

  /**
   * Looks the name up under the unique id of the original value. On a miss it either logs an error
   * and returns a placeholder name so the caller can continue, or returns null. Callers that
   * append to the result with isReportError false need the value to have been named first.
   */
  public VariableName getRandomFieldName(IELParamValue fieldValue, boolean isReportError, XValueHolderFactory factory) {
    fieldValue = XUtils.getOriginal(fieldValue, false);
    int uniqueId = factory.getUniqueId(fieldValue, false);
    VariableName variableName = randVariableNames.get(uniqueId);
    if (variableName == null) {
      if (isReportError) {
        factory.logError("Fail to get variable name");
        return new VariableName("<fail_to_get_var_name>");
      }

      return null;
    }

    return variableName;
  }

  /**
   * Registers a field selected by name in the given object; isRandCandidate compares against the
   * same name and uniqueValuesId pair.
   */
  public void addRandomField(String name, XValueHolder scopeHolder) {
    randomFields.add(new XCRandomField(name, scopeHolder.uniqueValuesId()));
  }

  public void addNullRandomField() {
    randomFields.add(NULL_ELEMENT);
  }

  /**
   * Checks run in a fixed order: an explicit name-and-object match returns true; otherwise the
   * NULL_ELEMENT marker returns false; otherwise the scope's rand mode decides, defaulting to
   * whether the element is declared rand or randc. For example, with only ("x", 5) registered,
   * field "y" in object 5 falls through to getRandMode.
   */
  public boolean isRandCandidate(IRfNamedElement element, XValueHolder scope) {
    if (element == null) {
      return false;
    }

    // Skips building a lookup key when nothing was registered explicitly.
    if (!randomFields.isEmpty()) {
      XCRandomField randomField = new XCRandomField(element.getName(), scope.uniqueValuesId());
      if (randomFields.contains(randomField)) {
        return true;
      }
    }

    if (randomFields.contains(NULL_ELEMENT)) {
      return false;
    }

    return scope.getRandMode(element.getName(), element.isRand() || element.isRandc());
  }

  /**
   * A set that holds only NULL_VALUE means no value counts as random. Otherwise the value is
   * checked first and then its original, and either one being an unsuccessful evaluation gives
   * false.
   */
  public boolean isRand(IELParamValue value) {
    if (randomValueHolders.contains(IELParamValue.NULL_VALUE)
        && randomValueHolders.size() == 1) {
      return false;
    }

    if (ELUtils.isUnsuccessfulEval(value)) {
      return false;
    }

    if (randomValueHolders.contains(value)) {
      return true;
    }

    IELParamValue original = XUtils.getOriginal(value, true);
    if (ELUtils.isUnsuccessfulEval(original)) {
      return false;
    }
    if (randomValueHolders.contains(original)) {
      return true;
    }

    return false;
  }

  /**
   * Returns the cached leaf variable for the name, or creates and caches a new one. A name ending
   * in "size" or "sum" is linked to the matching array holder from the scope.
   */
  public XCValue createVariable(VariableName variableName,
      ELParamValueScope valueAndScope,
      boolean isRand,
      IHidEvaluationGuardian guardian) {
    XCValue result = getLeafVariable(variableName);
    if (result == null) {
      XArrayValueHolder arrayValueHolder = null;

      if ("size".equals(variableName.lastSegment())) {
        arrayValueHolder = valueAndScope.getArrayValueHolder("size");
      } else if ("sum".equals(variableName.lastSegment())) {
        arrayValueHolder = valueAndScope.getArrayValueHolder("sum");
      }

      result = XCValue.createVariable(this, variableName, valueAndScope, arrayValueHolder, isRand, guardian);
      putLeafVariable(variableName, result);
    }

    IntVariable intVar = result.getIntVar();
    // Runs for cached variables too. An unsigned, non-enum value turns a signed variable unsigned
    // and replaces its domain with the full unsigned range of its bit width, dropping any earlier
    // narrowing.
    if (!valueAndScope.value.hasSign() && intVar.isSigned() && !result.isEnum()) {
      intVar.setSigned(false);
      intVar.setDomain(new IntDomain(false, intVar.nofBits()));
    }
    return result;
  }

  /**
   * A class handle becomes a cached 32-bit constant: 0 for a null handle, otherwise its
   * uniqueValuesId. Handles to the same object therefore compare equal as numbers. Any other value
   * is turned into a constant by XCValue.
   */
  public XCValue createConstant(IELParamValue value, IHidEvaluationGuardian guardian) {
    if (value instanceof XValueHolder && XValueHolderFactory.xIsClass(value.getNamedElement())) {
      if (value.isNull()) {
        return createVariable(getCachedConstant(true, 32, BigInteger.ZERO), false, null);
      } else {
        // Use references for the same object if the value is a class valueHolder
        BigInteger uniqueId = BigInteger.valueOf(((XValueHolder) value).uniqueValuesId());
        XCValue result = createVariable(getCachedConstant(true, 32, uniqueId), false, null);
        return result;
      }
    }

    return XCValue.createConstant(this, null, ELParamValueScope.of(value), guardian);
  }

  /**
   * Wraps an existing solver variable and attaches the operator that produced it. The result is
   * not stored in leafVariables.
   */
  public XCValue createVariable(IntVariable intVar, boolean isRand, IHidOperator hidOperator) {
    XCValue xCValue = XCValue.createVariable(intVar, isRand);
    xCValue.setHidOperator(hidOperator);
    return xCValue;
  }

  /**
   * @param variableName random select value variable parent name. It can have name, struct or
   *                     array structure.
   * @param selectVariableName name of the selected variable
   */
  public XCValue createSelectVariable(VariableName variableName,
      ELParamValueScope value,
      VariableName selectVariableName,
      ELParamValueScope selectValue,
      boolean isRand,
      IHidEvaluationGuardian guardian) {
    // Cached by select name. internalCreateSelectVariable may already have stored the parent
    // variable under this name, and the same result is then stored again.
    XCValue result = getLeafVariable(selectVariableName);
    if (result == null) {
      result = internalCreateSelectVariable(variableName,
          value,
          selectVariableName,
          selectValue,
          isRand,
          guardian);

      putLeafVariable(selectVariableName, result);
    }

    return result;
  }

  /**
   * Builds the variable for a part select such as v[7:4] and links it to the parent variable's
   * bits. Array holders, values with no select proxy, and selects whose bounds cannot be computed
   * return the plain variable created first.
   */
  public XCValue internalCreateSelectVariable(VariableName variableName,
      ELParamValueScope valueAndScope,
      VariableName selectVariableName,
      ELParamValueScope selectValue,
      boolean isRand,
      IHidEvaluationGuardian guardian) {
    XCValue selectXCValue = createVariable(selectVariableName, selectValue, isRand, guardian);
    if (valueAndScope.value instanceof XArrayValueHolder) {
      return selectXCValue;
    }

    XSelectProxy selectProxy = selectValue.value.getSelectProxy();
    if (selectProxy == null) {
      return selectXCValue;
    }

    // Only the last select of the chain is used; in a[2][7:4] that is [7:4].
    int lastIndex = selectProxy.computedSelects.size() - 1;
    int[] lastSelect = getSelect(lastIndex, selectProxy);
    if (lastSelect[0] == -1) {
      return selectXCValue;
    }
    // Bounds are put in order so that [7:4] and [4:7] both give lb 4, ub 7 and nofItems 4.
    int lb = Math.min(lastSelect[0], lastSelect[1]);
    int ub = Math.max(lastSelect[0], lastSelect[1]);

    int nofItems = ub - lb + 1;

    // Sizes come from the original, unselected number. If its first dimension has 4 items over 32
    // bits, each item is 8 bits, and a select [2:1] covers 2 items, or 16 bits.
    DVTNumber number = XUtils.getOriginal(valueAndScope.value, false).getDVTNumber();
    int arraySize = ((VlogBitVector) number).getFirstDimensionSize();

    int arrayNofBits = number.getSize();
    int[] packed = number.getPacked();
    boolean isPacked = packed != null && packed.length > 0;
    // An ascending last pair of packed bounds, such as [0:7], marks the range as reversed for
    // rangeEq.
    boolean isReversed = packed != null
        && isPacked
        && packed[packed.length - 2] < packed[packed.length - 1];

    int itemNofBits = arrayNofBits / arraySize;
    int rangeNofBits = nofItems * itemNofBits;

    // The select variable covers only the bits of the selected range
    IntVariable selectIntVar = selectXCValue.getIntVar();
    // A select of an unpacked value is marked non-random; the variable is made unsigned and
    // exactly as wide as the selected bits.
    selectIntVar.setNonRandom(!isPacked);
    selectIntVar.setSigned(false);
    selectIntVar.setNofBits(rangeNofBits);

    // The parent variable is looked up or created under the parent name, so several selects of one
    // value share it.
    XCValue xCValue = getLeafVariable(variableName);
    if (xCValue == null) {
      xCValue = XCValue.createVariable(this, variableName, valueAndScope, null, isRand, guardian);
      putLeafVariable(variableName, xCValue);
    }

    IntVariable intVar = xCValue.getIntVar();

    // When the select covers every bit of the parent, the two domains are intersected and the
    // result is given to both. Unless the value is a packed struct member with an enum type, the
    // select variable is then removed from the solver, and the select name aliases the parent
    // XCValue.
    if (rangeNofBits == intVar.nofBits()) {
      IDomain domain = selectIntVar.getDomain().intersect(intVar.getDomain());
      intVar.setDomain(domain);
      selectIntVar.setDomain(domain);
      if (!(selectValue.value instanceof ParamValueNumber.PackedStructMember) ||
          selectValue.value.getEnumTypeWrapper() == null) {
        removeVariable(selectIntVar);
        putLeafVariable(selectVariableName, xCValue);
        return xCValue;
      }
    }

    // A struct parent is marked non-random.
    if (number instanceof VlogBitVector && ((VlogBitVector) number).isStruct(false)) {
      intVar.setNonRandom(true);
    }

    // Otherwise the selected bit range of the parent is extracted with rangeEq and made equal to
    // the select variable. That equality is flagged with setIgnore(true).
    XCValue rangeXCValue = rangeEq(xCValue, lb * itemNofBits, rangeNofBits, isReversed);
    rangeXCValue.getIntVar().eq(selectIntVar).setIgnore(true);

    selectXCValue.setNoValueUpdate(true);

    return selectXCValue;
  }

  /**
   * Builds a variable equal to a bit range of xCValue: (value >> lsb) & ((1 << rangeNofBits) - 1).
   * lsb is made relative to the variable's own lsb first. Example: lsb 8, width 4 on a 16-bit
   * variable gives (v >> 8) & 0xF with 4 bits. A reversed (ascending) range counts its indices
   * from the msb, so lsb 0, width 4 on an 8-bit [0:7] variable gives (v >> 4) & 0xF.
   */
  public XCValue rangeEq(XCValue xCValue, int lsb, int rangeNofBits, boolean isReversed) {
    // The lsb is made relative to the variable's own lsb, so a variable declared [15:8] with lsb 8
    // requested gives a shift of 0.
    lsb -= xCValue.getLsb();
    if (isReversed) {
      lsb = xCValue.getIntVar().nofBits() - lsb - rangeNofBits;
    }
    IntVariable lsbVar = getCachedConstant(true, 32, BigInteger.valueOf(lsb));
    // A zero shift reuses the variable itself instead of adding a shift operation to the model.
    IntVariable shiftedVar = lsb == 0 ? xCValue.getIntVar() : xCValue.getIntVar().sr(lsbVar);
    shiftedVar.setNofBits(xCValue.getIntVar().nofBits() - lsb);

    // The shifted value is clamped to the range its reduced bit width can hold, keeping its
    // signedness.
    IDomain umdomain = new IntDomain(shiftedVar.isSigned(), shiftedVar.nofBits());

    IDomain domain = shiftedVar.getDomain().intersect(umdomain);
    shiftedVar.setDomain(domain);

    BigInteger bitsMask = VlogBitVector.getPowerOfTwoMask(rangeNofBits);

    // The mask constant is unsigned and exactly rangeNofBits wide, and the result is clamped to
    // that unsigned range.
    IntVariable maskedVar = shiftedVar.and(getCachedConstant(false, rangeNofBits, bitsMask));
    maskedVar.setNofBits(rangeNofBits);

    IDomain umdomain1 = new IntDomain(false, maskedVar.nofBits());

    IDomain domain1 = maskedVar.getDomain().intersect(umdomain1);
    maskedVar.setDomain(domain1);

    return XCValue.createVariable(maskedVar, xCValue.isRand());
  }

  /**
   * Returns the bounds of select i as {left, right} in source order, or NO_SELECT when there is no
   * proxy, no select, no computed values, or an undefined bound. A single index [5] gives {5, 5}.
   * An indexed select [4 +: 3] gives {6, 4} (4 + 3 - 1 and 4), and [7 -: 3] gives {7, 5}.
   */
  public static int[] getSelect(int i, XSelectProxy selectProxy) {
    if (selectProxy == null) {
      return NO_SELECT;
    }

    ListContainer<XComputedSelect> computedSelects = selectProxy.computedSelects;
    if (computedSelects == null || computedSelects.isEmpty()) {
      return NO_SELECT;
    }

    final XComputedSelect select = computedSelects.get(i);
    if (select.computedValues != null
        && select.computedValues.length == 0) {
      return NO_SELECT;
    }

    IELParamValue ub = select.computedValues[0];
    if (DVTNumber.isUndefined(ub.getDVTNumber())) {
      return NO_SELECT;
    }

    IELParamValue lb = ub;
    if (select.computedValues.length > 1) {
      lb = select.computedValues[1];
      if (DVTNumber.isUndefined(lb.getDVTNumber())) {
        return NO_SELECT;
      }
    }

    int ubInt = ub.intValue();
    int lbInt = lb.intValue();

    if (select.isPlusIndexPartSelect) {
      return new int[] { ubInt + lbInt - 1, ubInt };
    }

    if (select.isMinusIndexPartSelect) {
      return new int[] { ubInt, ubInt - lbInt + 1 };
    }

    return new int[] { ubInt, lbInt };
  }

  /**
   * Writes solved values back after solving. Arrays of every variable are initialized before any
   * value is updated, and each written value is then reported as accessed. With extra debug info
   * enabled, the per-variable text is gathered and logged as one warning at the end.
   */
  public void updateValues(IHidEvaluationGuardian guardian) {
    if (leafVariables.isEmpty()) {
      guardian.logWarning("Check only randomize call (no rand variable found)");
      return;
    }

    for (XCValue xCValue : leafVariables.values()) {
      xCValue.initArrays(this, guardian);
    }

    XValueHolderFactory factory = guardian.getFactory();

    StringBuilder extraInfoText = null;
    if (factory.isAddExtraDebugInfo()) {
      extraInfoText = new StringBuilder();
      extraInfoText.append("\n");
    }

    for (XCValue xCValue : leafVariables.values()) {
      xCValue.updateValue(extraInfoText, guardian);
      IELParamValue value = xCValue.getValue();
      if (value != null) {
        guardian.callbackValueAccessed(value.getElement(), true, xCValue.getScope());
      }
    }

    if (extraInfoText != null) {
      factory.logWarning(extraInfoText.toString());
    }
  }

  /**
   * Same two passes as updateValues, but only for variables the solver has already fixed. It adds
   * no debug text and reports no access; the foreach expander calls it before reading the size.
   */
  public void partialUpdateValues(IHidEvaluationGuardian guardian) {
    for (XCValue xCValue : leafVariables.values()) {
      IntVariable intVar = xCValue.getIntVar();
      if (intVar.isInstantiated()) {
        xCValue.initArrays(this, guardian);
      }
    }

    for (XCValue xCValue : leafVariables.values()) {
      IntVariable intVar = xCValue.getIntVar();
      if (intVar.isInstantiated()) {
        xCValue.updateValue(null, guardian);
      }
    }
  }

  public XCValue getLeafVariable(VariableName variableName) {
    return leafVariables.get(variableName);
  }

  /**
   * Overwrites any variable already stored under the name.
   */
  public void putLeafVariable(VariableName variableName, XCValue result) {
    leafVariables.put(variableName, result);
  }

  /**
   * A hid with no parent access never names a list sum; otherwise the value scope decides.
   */
  public boolean isRandListSumVariable(String name, ELParamValueScope value, Hid parentHid) {
    if (parentHid.getParentAccess() == null) {
      return false;
    }

    return value.isRandListSumVariable(this, name);
  }

  /**
   * A hid with no parent access never names a list size; otherwise the value scope decides.
   */
  public boolean isRandListSizeVariable(String name, ELParamValueScope value, Hid parentHid) {
    if (parentHid.getParentAccess() == null) {
      return false;
    }

    return value.isRandListSizeVariable(this, name);
  }

  /**
   * Returns the "<array>.sum" leaf variable if one was created, else null. The array must already
   * have a registered name, because the lookup result is appended to without a null check.
   */
  public XCValue getListSumVariableIfExists(XArrayValueHolder arrayValueHolder, IHidEvaluationGuardian guardian) {
    VariableName variableName = getRandomFieldName(arrayValueHolder, false, guardian.getFactory());
    VariableName sumVariableName = variableName.append("sum");

    XCValue sumXCValue = getLeafVariable(sumVariableName);
    return sumXCValue;
  }

  /**
   * Creates and names the "<array>.sum" variable on first use. For fixed-size arrays it also posts
   * sum == a[0] + a[1] + ... over the items already declared as "<array>[i]"; size 3 gives ((a[0]
   * + a[1]) + a[2]). An interrupted solver stops the loop, and only the items added so far are
   * included.
   */
  public XCValue getListSumVariable(XArrayValueHolder arrayValueHolder,
      BitVectorContext sumSizeContext,
      IHidEvaluationGuardian guardian) {
    VariableName variableName = getRandomFieldName(arrayValueHolder, false, guardian.getFactory());
    VariableName sumVariableName = variableName.append("sum");
    XCValue sumXCValue = getLeafVariable(sumVariableName);
    if (sumXCValue == null) {
      IELParamValue sumValue = XUtils.getValue(arrayValueHolder.getSumValue(sumSizeContext, guardian));
      setRandomFieldName(sumValue, sumVariableName, guardian.getFactory());
      sumXCValue = createVariable(sumVariableName, ELParamValueScope.of(sumValue, arrayValueHolder), true, guardian);
      putLeafVariable(sumVariableName, sumXCValue);
    }

    if (arrayValueHolder != null && arrayValueHolder.isFixedSizeArray()) {
      int computedSize = arrayValueHolder.size();
      IntVariable sumConstraint = null;
      for (int i = 0; i < computedSize && !getSolver().isInterrupted(); i++) {
        VariableName itemName = variableName.append(DVTStringUtil.appendString("[", i, "]"));
        XCValue itemXCValue = getLeafVariable(itemName);
        if (sumXCValue != null) {
          if (sumConstraint == null) {
            sumConstraint = itemXCValue.getIntVar();
          } else {
            sumConstraint = sumConstraint.add(itemXCValue.getIntVar());
          }
        }
      }

      if (sumXCValue != null) {
        sumXCValue.getIntVar().eq(sumConstraint).post();
      }

      return sumXCValue;
    }

    return sumXCValue;
  }

  /**
   * Creates the "<array>.size" variable, named by a copy of the name, and keeps its domain from 0
   * up to its current upper bound.
   */
  public XCValue getListSizeVariable(XArrayValueHolder arrayValueHolder, IHidEvaluationGuardian guardian) {
    VariableName variableName = getRandomFieldName(arrayValueHolder, false, guardian.getFactory());

    VariableName sizeVariableName = variableName.append("size");
    IELParamValue sizeValue = XUtils.getValue(arrayValueHolder.getSizeValue(guardian));
    setRandomFieldName(sizeValue, new VariableName(sizeVariableName), guardian.getFactory());
    XCValue sizeXCValue = createVariable(sizeVariableName, ELParamValueScope.of(sizeValue, arrayValueHolder), true,
        guardian);
    IntVariable sizeIntVar = sizeXCValue.getIntVar();

    sizeIntVar.setDomain(new IntDomain(BigInteger.ZERO, sizeIntVar.getDomain().getUpperBound()));
    // When the upper bound needs more than 14 bits (16384 or more), the candidate is the array's
    // current size if the domain holds it, otherwise the lower bound; smaller domains get a random
    // pick. For example, with a domain of [0, 2^31 - 1] and 5 current items, the candidate is 5.
    sizeIntVar.setRandomCandidateDelegate((domain, searchStrategy, random, store) -> {
      if (domain.getUpperBound().bitLength() > 14) {
        BigInteger size = BigInteger.valueOf(arrayValueHolder.size());
        return domain.contains(size) ? size : domain.getLowerBound();
      }

      return domain.randomCandidate(searchStrategy, random);
    });

    return sizeXCValue;
  }

  /**
   * Registers a foreach expander that, once the size variable is known, declares the array items
   * and ties them to the sum variable if one exists.
   */
  public static void setDefaultForeachExpander(XCModel model,
      XCValue sizeXCValue,
      XArrayValueHolder arrayValueHolder,
      IHidEvaluationGuardian guardian) {
    Model.IForeachExpander expander = new Model.IForeachExpander() {

      @Override
      public void expand() {
        try {
          // Values already fixed are written back first, so the size variable read below has a
          // concrete value.
          model.partialUpdateValues(guardian);
          XCValue sumXCValue = model.getListSumVariableIfExists(arrayValueHolder, guardian);
          VariableName variableName = model.getRandomFieldName(arrayValueHolder, true, guardian.getFactory());
          // intValueExact throws for sizes outside the int range; the catch below logs that case
          // and the array is not expanded.
          int computedSize = getVariable().value().intValueExact();
          List<XCValue> subVariables = new ArrayList<>(computedSize);
          if (guardian.getFactory().isAddExtraDebugInfo()) {
            guardian
                .logWarning(new StringBuilder().append("Computed array size ")
                    .append(getVariable().getName())
                    .append(" is ")
                    .append(computedSize)
                    .append(" (id:0001)")
                    .toString());
          }

          Solver solver = model.getSolver();

          // One-element holder so the lambda can extend the running sum across items.
          IntVariable[] sumConstraint = new IntVariable[1];

          // Returning false from the callback stops the iteration, which happens on interruption
          // or when an item's variable cannot be found.
          arrayValueHolder.foreach((indexValue, itemValue) -> {
            if (solver.isInterrupted()) {
              return false;
            }

            String itemFieldName = DVTStringUtil.appendString("[", indexValue.toStringRadix(10), "]");
            VariableName itemName = variableName.append(itemFieldName);
            XCValue itemXCValue = model.getLeafVariable(itemName);
            // Items already declared are reused. A new item is created through a select proxy on
            // its index, with the LHS flag on during creation and restored afterwards even if
            // creation throws.
            if (itemXCValue == null) {
              XComputedSelect computedSelects = new XComputedSelect(null, indexValue);
              XSelectProxy selectProxy = new XSelectProxy(arrayValueHolder, computedSelects, null, guardian);

              boolean prevLHS = guardian.setLHS(true);
              IELParamValue arrayItem;
              try {
                arrayItem = arrayValueHolder.createXValueHolderSelectProxy(selectProxy,
                    false,
                    true,
                    false,
                    LanguageKind.VLOG);
              } finally {
                guardian.setLHS(prevLHS);
              }

              boolean isNullHandle = arrayItem instanceof XValueHolder && ((XValueHolder) arrayItem).isNull();
              boolean isEmptyArray = arrayItem instanceof XArrayValueHolder &&
                  ((XArrayValueHolder) arrayItem).size() == 0;
              if (isNullHandle || isEmptyArray) {// The 'null' and empty array elements do not get evaluated
                return true;
              }

              IRfFieldElement itemElementField = arrayValueHolder.getItemElementField(itemFieldName);
              // Declared under "<array>[i]" with the item as its own evaluator, which adds its
              // variables to subVariables and may add them to leafVariables.
              model.declareField(new VariableName(itemName),
                  arrayItem,
                  null,
                  model.cspToReadableTextMap,
                  itemElementField,
                  ELParamValueScope.of(arrayItem, arrayValueHolder),
                  subVariables,
                  guardian);

              // Object items add no leaf variable of their own and never contribute to the sum.
              if (arrayItem instanceof XValueHolder) {
                return true;
              }

              itemXCValue = model.getLeafVariable(itemName);
              if (itemXCValue == null) {
                guardian.logError(new StringBuilder().append("Fail to find array item element '")
                    .append(itemName)
                    .append("'")
                    .toString());
                return false;
              }
            }

            if (sumXCValue == null || itemXCValue == null) {
              return true;
            }

            if (solver.isInterrupted()) {
              return false;
            }

            // Builds the sum left to right as item variables are found: (a[0] + a[1]) + a[2].
            if (sumConstraint[0] == null) {
              sumConstraint[0] = itemXCValue.getIntVar();
            } else {
              sumConstraint[0] = sumConstraint[0].add(itemXCValue.getIntVar());
            }

            return true;
          });

          if (sumXCValue != null) {
            sumXCValue.getIntVar().eq(sumConstraint[0]).post();
          }
        } catch (Exception e) {
          DVTLogger.INSTANCE.logError(e);
        }

      }

      @Override
      public Variable getVariable() {
        return sizeXCValue.getIntVar();
      }

    };

    model.addForeachExpander(expander);
  }

  /**
   * Requires setCspToReadableTextMap to have been called first.
   */
  public void addCspToReadableTextMap(AbstractConstraint constraint, Text text) {
    cspToReadableTextMap.put(constraint, text);
  }

  /**
   * Returns the map it was given, so a caller can set it and keep using it in one expression.
   */
  public Map<AbstractConstraint, Text> setCspToReadableTextMap(Map<AbstractConstraint, Text> cspToReadableTextMap) {
    this.cspToReadableTextMap = cspToReadableTextMap;
    return cspToReadableTextMap;
  }

  public boolean hasLeafVariables() {
    return !leafVariables.isEmpty();
  }

  /**
   * Only class and struct holders that declare fields are walked. Every visited field value is
   * registered as random, and each non-null class handle reached is appended to classTypeFields
   * before its own fields are walked, giving a depth-first list.
   */
  public void collectClassTypeFields(IELParamValue evaluator,
      List<XValueHolder> classTypeFields,
      IHidEvaluationGuardian guardian) {
    if (!(evaluator instanceof XValueHolder)) {
      return;
    }

    XValueHolder valueHolder = (XValueHolder) evaluator;
    if (!valueHolder.isClass() && !valueHolder.isStruct(false)) {
      return;
    }

    IRfNamedElement namedElement = evaluator.getNamedElement();
    List<? extends IRfFieldElement> fields = namedElement.xGetDeclaredFields();
    if (fields == null || fields.isEmpty()) {
      return;
    }

    for (IRfFieldElement rfField : fields) {
      collectClassFieldType(evaluator, rfField, classTypeFields, guardian);
    }
  }

  /**
   * Fields that are not random candidates are skipped. The rest are evaluated in the object
   * through a hid built for the field with a dummy occurrence, and a failed evaluation is logged
   * and skipped.
   */
  public void collectClassFieldType(IELParamValue evaluator,
      IRfFieldElement rfField,
      List<XValueHolder> classTypeFields,
      IHidEvaluationGuardian guardian) {

    if (!isRandCandidate(rfField, (XValueHolder) evaluator)) {
      return;
    }

    Hid hid = HidUtils.makeStandInHid(rfField.getName(), rfField, HidOccurrence.DUMMY_OCCURRENCE, 0);
    ELParamValueScope fieldValueScope = evaluator.getValue(hid, evaluator, null, false, guardian);
    if (ELUtils.isUnsuccessfulEval(fieldValueScope)) {
      guardian.logError(new StringBuilder().append("Fail to evaluate field '").append(rfField).append("'").toString());
      return;
    }
    collectClassFieldType(evaluator, rfField, fieldValueScope, classTypeFields, guardian);
  }

  private void collectClassFieldType(IELParamValue evaluator,
      IRfFieldElement rfField,
      ELParamValueScope fieldValueScope,
      List<XValueHolder> classTypeFields,
      IHidEvaluationGuardian guardian) {
    IELParamValue fieldValue = XUtils.getValue(fieldValueScope);
    if (fieldValue instanceof XArrayValueHolder) {
      XArrayValueHolder arrayHolder = (XArrayValueHolder) fieldValue;
      // Items are visited unless the array is dynamic, has no maximum size and is a random
      // candidate, which is the case where declareField clears its contents.
      if (!arrayHolder.isDynamicArray() ||
          arrayHolder.hasMaxSize() ||
          !isRandCandidate(rfField, (XValueHolder) evaluator)) {
        collectClassFieldTypeInArray(arrayHolder, evaluator, rfField, classTypeFields, guardian);
      }
    }

    addRandomField(fieldValue);

    // A null handle ends the walk; a struct is walked without being added to classTypeFields.
    if (fieldValue instanceof XValueHolder && fieldValue.isClass()) {
      XValueHolder classValue = (XValueHolder) fieldValue;
      if (classValue.isNull()) {
        return;
      }

      classTypeFields.add(classValue);
      collectClassTypeFields(classValue, classTypeFields, guardian);
    } else if (fieldValue instanceof XValueHolder && fieldValue.isStruct(false)) {
      XValueHolder structValue = (XValueHolder) fieldValue;
      collectClassTypeFields(structValue, classTypeFields, guardian);
    }
  }

  /**
   * Walks array items that are non-null object holders, naming each one "field[key]" to look up
   * its field element. The containing object stays the evaluator. Plain numbers are not visited.
   */
  private void collectClassFieldTypeInArray(XArrayValueHolder arrayValueHolder,
      IELParamValue evaluator,
      IRfFieldElement rfFieldParent,
      List<XValueHolder> classTypeFields,
      IHidEvaluationGuardian guardian) {
    arrayValueHolder.foreach((key, itemValue) -> {
      if (itemValue == null) {
        return true;
      }

      if (itemValue.isNull()) {
        return true;
      }

      if (!(itemValue instanceof XValueHolder)) {
        return true;
      }

      String itemName = DVTStringUtil.appendString(rfFieldParent.getName(), "[", key.toStringRadix(10), "]");
      IRfFieldElement itemElementField = arrayValueHolder.getItemElementField(itemName);
      collectClassFieldType(evaluator,
          itemElementField,
          ELParamValueScope.of(itemValue, arrayValueHolder),
          classTypeFields,
          guardian);
      return true;
    });
  }

  /**
   * Only class elements held by an XValueHolder are handled. Constraint blocks whose mode is off,
   * or that have no declaration, are skipped; a block with no holder in the object counts as on.
   * Each block is converted with a copied guardian. All declared fields are then declared, and
   * only after that is each block collected.
   */
  public void collectConstraints(VariableName nameSegments,
      IELParamValue evaluator,
      Map<AbstractConstraint, Text> cspToReadableTextMap,
      List<XCValue> variables,
      IHidEvaluationGuardian guardian) {
    IRfNamedElement namedElement = evaluator.getNamedElement();
    if (!(namedElement instanceof IRfClassElement)) {
      return;
    }

    if (!(evaluator instanceof XValueHolder)) {
      return;
    }

    List<HidOperatorWrapper> constraintOperators = new ArrayList<>();
    List<? extends IRfConstraintElement> constraints = namedElement.xGetDeclaredConstraints();
    if (constraints != null && !constraints.isEmpty()) {
      for (IRfConstraintElement constraint : constraints) {
        IELParamValue constraintHolder = evaluator.getValueDirectly(constraint.getName());
        if (constraintHolder != null) {
          // The holder found for a constraint name is assumed to be an XValueHolder.
          boolean isConstraintModeOn = ((XValueHolder) constraintHolder).isConstraintModeOn();
          if (!isConstraintModeOn) {
            continue;
          }
        }

        IRfDefElement declaration = constraint.getDeclaration();
        if (declaration == null) {
          continue;
        }

        IHidOperator constraintOperator = HidEvalConverter.INSTANCE.convertConstraint(constraint,
            guardian.copy(),
            null);
        if (constraintOperator != null) {
          constraintOperators
              .add(HidOperatorWrapper.of((HidOperator) constraintOperator, declaration.getParserPath()));
        }
      }
    }

    List<? extends IRfFieldElement> fields = namedElement.xGetDeclaredFields();
    if (fields != null && !fields.isEmpty()) {
      for (IRfFieldElement rfField : fields) {
        declareField(nameSegments.append(rfField.getName()),
            evaluator,
            null,
            false,
            cspToReadableTextMap,
            rfField,
            variables,
            guardian);
      }
    }

    // Each constraint is collected inside its own evaluation scope
    XThread activeThread = guardian.getActiveThread();
    // The scope is popped in the finally block, so blocks that yield no value or throw still leave
    // the thread's scope stack balanced.
    for (HidOperatorWrapper constraintOperator : constraintOperators) {
      try {
        XEvalScope dummyEvalScope = new XConstraintEvalScope(constraintOperator, evaluator, guardian);
        activeThread.pushEvalScope(dummyEvalScope);
        XCValue operatorXCValue =
            constraintOperator.hidObject.collectConstraints(this, nameSegments, evaluator, null, guardian.copy());
        if (operatorXCValue == null) {
          continue;
        }

        collectCspConstraints(cspToReadableTextMap, constraintOperator, operatorXCValue);
      } finally {
        activeThread.popEvalScope();
      }
    }
  }

  /**
   * With isRand true, as for members of a packed struct, the candidate check is skipped. Otherwise
   * non-candidates return null and no variable is declared.
   */
  public List<XCValue> declareField(VariableName nameSegments,
      IELParamValue evaluator,
      IHidEvaluator structScope,
      boolean isRand,
      Map<AbstractConstraint, Text> cspToReadableTextMap,
      IRfFieldElement rfField,
      List<XCValue> variables,
      IHidEvaluationGuardian guardian) {
    if (!isRand && !isRandCandidate(rfField, (XValueHolder) evaluator)) {
      return null;
    }

    Hid hid = HidUtils.makeStandInHid(rfField.getName(), rfField, HidOccurrence.DUMMY_OCCURRENCE, 0);
    ELParamValueScope fieldValueScope = evaluator.getValue(hid, evaluator, null, false, guardian);
    if (ELUtils.isUnsuccessfulEval(fieldValueScope)) {
      guardian.logError(new StringBuilder().append("Fail to evaluate field '").append(rfField).append("'").toString());
      return null;
    }
    return declareField(nameSegments,
        evaluator,
        structScope,
        cspToReadableTextMap,
        rfField,
        fieldValueScope,
        variables,
        guardian);
  }

  /**
   * Dispatches on the field value's shape and returns the variables that stand for the field, or
   * null when it has none of its own. Every variable created along the way is also added to
   * variables.
   */
  private List<XCValue> declareField(VariableName nameSegments,
      IELParamValue evaluator,
      IHidEvaluator structScope,
      Map<AbstractConstraint, Text> cspToReadableTextMap,
      IRfFieldElement rfField,
      ELParamValueScope fieldValueScope,
      List<XCValue> variables,
      IHidEvaluationGuardian guardian) {

    IELParamValue fieldValue = XUtils.getValue(fieldValueScope);

    // A dynamic array with no maximum size that is a random candidate is emptied first, so its
    // current items are not declared here.
    if (fieldValue instanceof XArrayValueHolder) {
      XArrayValueHolder arrayValue = (XArrayValueHolder) fieldValue;
      if (arrayValue.isDynamicArray() &&
          !arrayValue.hasMaxSize() &&
          isRandCandidate(rfField, (XValueHolder) evaluator)) {
        arrayValue.clear();
      }
    }

    XValueHolderFactory factory = guardian.getFactory();

    // A packed struct member is evaluated in the struct's scope, is given its enum type when the
    // member type is an enum, and is named by its select text relative to the parent name.
    if (fieldValue instanceof ParamValueNumber.PackedStructMember) {
      fieldValueScope.scope = structScope;
      IRfNamedElement elementType = factory.xGetAssociatedType(rfField, structScope);
      if (XValueHolder.isEnum(elementType)) {
        ELEnumTypeWrapper enumType = factory.getEnumType(elementType);
        if (enumType != null) {
          ((ParamValueNumber.PackedStructMember) fieldValue).setEnumTypeWrapper(enumType);
        }
      }

      XSelectProxy rawSelectProxy = ((ParamValueNumber.PackedStructMember) fieldValue).getRawSelectProxy();
      if (rawSelectProxy != null) {
        nameSegments = rawSelectProxy.lastSelectText(nameSegments.getParentVariableName());
      }
    }

    // The value is marked random and named before dispatch, so later lookups by unique id find it.
    addRandomField(fieldValue);
    VariableName variableName = setRandomFieldName(fieldValue, nameSegments, factory);

    if (fieldValue instanceof XValueHolder && fieldValue.isClass()) {
      XValueHolder classValue = (XValueHolder) fieldValue;
      if (classValue.isNull()) {
        return null;
      }

      // A class handle contributes no variables of its own. Its fields and constraints are
      // collected recursively under this name, and its variables go into the shared variables
      // list.
      collectConstraints(nameSegments, classValue, cspToReadableTextMap, variables, guardian);
      return null;
    } else if (fieldValue instanceof XArrayValueHolder) {
      XArrayValueHolder arrayValue = (XArrayValueHolder) fieldValue;
      return createArrayItemVariables(arrayValue,
          nameSegments,
          evaluator,
          rfField,
          cspToReadableTextMap,
          variables,
          guardian);
    } else if (fieldValue.isStruct(false)) {
      if (fieldValue instanceof ParamValueNumber) {
        int[] packed = fieldValue.getDVTNumber().getPacked();
        // A packed value with more than one pair of bounds is a multi-dimensional packed array of
        // structs, so each item is declared separately. The field type is taken as a list type to
        // find the item type.
        if (packed.length > 2) {
          IRfNamedElement elementType = factory.xGetAssociatedType(rfField, evaluator);
          IRfNamedElement itemElementType = ((IRfListType) elementType).getAssociatedBaseType();
          List<XCValue> subVariables = new ArrayList<>();
          createPackedArrayItems(nameSegments,
              fieldValueScope,
              evaluator,
              fieldValue,
              itemElementType,
              rfField.isRand(),
              subVariables,
              guardian);

          variables.addAll(subVariables);
          return subVariables;
        }
      }

      return createStructMemberVariables(nameSegments,
          fieldValueScope,
          evaluator,
          rfField,
          false,
          cspToReadableTextMap,
          variables,
          guardian);
    } else if (fieldValue.isUnion()) {
      return createStructMemberVariables(nameSegments,
          fieldValueScope,
          evaluator,
          rfField,
          true,
          cspToReadableTextMap,
          variables,
          guardian);
    }

    XCValue variable;
    if (fieldValue instanceof ParamValueNumber.PackedStructMember &&
        ((ParamValueNumber.PackedStructMember) fieldValue).getRawSelectProxy() != null) {
      // This handles the case of nested packed struct members
      // It is necessary to compute the right select proxy text before building the variable
      XSelectProxy rawSelectProxy = ((ParamValueNumber.PackedStructMember) fieldValue).getRawSelectProxy();
      IELParamValue valueBeforeSelect = rawSelectProxy.getValueBeforeSelect();
      XSelectProxy parentProxy = rawSelectProxy.getParentSelectProxy(valueBeforeSelect);
      if (parentProxy != null) {
        valueBeforeSelect = XValueHolderFactory.createSelectProxyValue(valueBeforeSelect,
            parentProxy,
            false,
            true,
            LanguageKind.VLOG);
      }

      VariableName parentVariableName = nameSegments.getParentVariableName();
      VariableName selectVariableName = rawSelectProxy.lastSelectText(parentVariableName);
      variable = createSelectVariable(parentVariableName,
          ELParamValueScope.of(valueBeforeSelect, fieldValueScope.scope),
          selectVariableName,
          fieldValueScope,
          true,
          guardian);
    } else {
      variable = createVariable(variableName, fieldValueScope, true, guardian);
    }

    variables.add(variable);

    // randc fields are registered with the factory
    if (rfField.isRandc()) {
      // The randc variable is registered with the factory under its solver variable name.
      String rancVarName = variable.getIntVar().getName();
      factory.addRandcVariable(rancVarName, this, variable);
    }

    return Collections.singletonList(variable);
  }

  /**
   * Walks every index of the first packed dimension. Items that still have more than one dimension
   * recurse with the index appended to the name; the rest are declared as struct members. For
   * example, bounds [1:0] in front of more dimensions give "m[0]" and "m[1]", each expanded
   * further.
   */
  private void createPackedArrayItems(VariableName nameSegments,
      ELParamValueScope fieldValueScope,
      IELParamValue evaluator,
      IELParamValue value,
      IRfNamedElement itemElementType,
      boolean isRand,
      List<XCValue> variables,
      IHidEvaluationGuardian guardian) {
    int[] packed = value.getDVTNumber().getPacked();
    if (packed.length <= 2) {
      return;
    }

    for (int index = Math.min(packed[0], packed[1]); index <= Math.max(packed[0], packed[1]); index++) {
      VlogBitVector indexBitVector = VlogBitVector.createConstant(index);
      IELParamValue key = ParamValueNumber.of(indexBitVector);

      XComputedSelect computedSelect = new XComputedSelect(null, key);
      XSelectProxy selectProxy = new XSelectProxy(value, computedSelect, null, guardian);
      IELParamValue itemValue = XValueHolderFactory.createSelectProxyValue(value,
          selectProxy,
          false,
          true,
          LanguageKind.VLOG);
      int[] itemPacked = itemValue.getDVTNumber().getPacked();
      String fieldName = DVTStringUtil.appendString("[", index, "]");
      if (itemPacked.length > 2) {
        createPackedArrayItems(nameSegments.append(fieldName),
            fieldValueScope,
            evaluator,
            itemValue,
            itemElementType,
            isRand,
            variables,
            guardian);
      } else {
        // The item field reports the rand flag of the enclosing field, so every leaf item follows
        // it.
        IRfFieldElement itemElementField = new DummyField(fieldName, IRfFieldElement.VLOG_FIELD, -1, null, itemElementType) {

          @Override
          public boolean isRand() {
            return isRand;
          }
        };

        IELParamValue newItemValue = ParamValueNumber.of(itemValue.getDVTNumber(),
            itemElementField,
            itemValue.getEnumTypeWrapper());
        // The rebuilt item keeps the select proxy and original of the selected value, so naming
        // and isRand treat it as a select of the packed value.
        newItemValue.setSelectProxy(itemValue.getSelectProxy());
        newItemValue.setOriginal(itemValue.getOriginal());

        createStructMemberVariables(nameSegments.append(fieldName),
            ELParamValueScope.of(newItemValue, fieldValueScope.scope),
            evaluator,
            (IRfFieldElement) newItemValue.getElement(),
            false,
            cspToReadableTextMap,
            variables,
            guardian);
      }
    }
  }

  /**
   * Declares the members of a struct or union and returns the variables that stand for the whole
   * value. For a packed (numeric) value that is one whole-value variable; for an unpacked struct
   * it is every member's variables; for an unpacked union it is only those of its first field that
   * yields variables. When the type is not a struct or union, an error is logged and null is
   * returned.
   */
  private List<XCValue> createStructMemberVariables(VariableName nameSegments,
      ELParamValueScope parentValueScope,
      IELParamValue evaluator,
      IRfFieldElement rfFieldParent,
      boolean isUnion,
      Map<AbstractConstraint, Text> cspToReadableTextMap,
      List<XCValue> variables,
      IHidEvaluationGuardian guardian) {
    IRfNamedElement associatedType = null;
    XValueHolderFactory factory = guardian.getFactory();
    IELParamValue parentFieldValue = XUtils.getValue(parentValueScope);
    IHidEvaluator scope = XUtils.getScope(parentValueScope);
    if (parentFieldValue instanceof XValueHolder) {
      associatedType = parentFieldValue.getNamedElement();
    } else {
      associatedType = factory.xGetAssociatedType(rfFieldParent, parentValueScope.scope);
      associatedType = XValueHolderFactory.unwrapTypeAlias(associatedType);
      if (!(associatedType instanceof IRfCompositeTypeElement)
          || !((IRfCompositeTypeElement) associatedType).isStruct()
          && !((IRfCompositeTypeElement) associatedType).isUnion()) {
        guardian.logError(new StringBuilder().append("Fail to get the members of struct/union type field '")
            .append(rfFieldParent.getName())
            .append("' in scope of '")
            .append(scope)
            .append("'")
            .toString());
        return null;
      }
    }

    List<? extends IRfFieldElement> fields = associatedType.xGetDeclaredFields();
    if (fields == null || fields.isEmpty()) {
      return null;
    }

    boolean isPacked = parentFieldValue instanceof ParamValueNumber;

    List<XCValue> subVariables = new ArrayList<>();
    List<List<XCValue>> unionVariables = new ArrayList<>();
    // A packed value first gets one variable for all its bits under its select text; it becomes
    // group 0 for the bit ties below.
    if (isPacked) {
      VariableName variableName = nameSegments;
      if (parentFieldValue instanceof ParamValueNumber.PackedStructMember) {
        XSelectProxy rawSelectProxy = ((ParamValueNumber.PackedStructMember) parentFieldValue).getRawSelectProxy();
        VariableName parentVariableName = nameSegments.getParentVariableName();
        variableName = rawSelectProxy.selectText(parentVariableName);
      }

      XCValue structVariable = createVariable(variableName, parentValueScope, true, guardian);
      variables.add(structVariable);
      subVariables.add(structVariable);
      unionVariables.add(Collections.singletonList(structVariable));
    }

    boolean isFirstField = true;
    List<XCValue> structVariables = new ArrayList<>();

    // For a packed struct, all member variables together form one group, which is tied to the
    // whole-value variable.
    if (!isUnion && isPacked) {
      unionVariables.add(structVariables);
    }

    // Members of a packed value are declared with isRand true, so none is skipped by the candidate
    // check.
    for (IRfFieldElement rfField : fields) {
      List<XCValue> fieldVariables = declareField(nameSegments.append(rfField.getName()),
          parentFieldValue,
          parentValueScope.scope,
          isPacked,
          cspToReadableTextMap,
          rfField,
          variables,
          guardian);

      if (fieldVariables == null) {
        continue;
      }

      // Each union member forms its own group, so every member ends up tied to group 0.
      if (isUnion) {
        unionVariables.add(fieldVariables);
      } else if (isPacked) {
        structVariables.addAll(fieldVariables);
      }

      // For unions only the variables of the first field are added
      if (!isPacked && (!isUnion || isFirstField)) {
        subVariables.addAll(fieldVariables);
        isFirstField = false;
      }
    }

    // Tie the bits of the first variable group to the bits of every other group
    if (unionVariables.size() > 1) {
      // Group 0 is the whole-value variable for a packed value, or the first union member's
      // variables otherwise.
      List<XCValue> unionVariables0 = unionVariables.get(0);
      for (int i = 1; i < unionVariables.size(); i++) {
        createUnionConstraint(unionVariables0, unionVariables.get(i));
      }
    }

    return subVariables;
  }

  /**
   * Works on copies, so the callers' lists are not reordered. Both lists are reversed so that
   * matching starts from the last variable, the lowest bits of a packed group. Each step equates
   * the low bits common to both sides and carries the higher bits into the next step. For example,
   * a 16-bit S against members a, b of 8 bits each gives S & 0xFF == b, then S >> 8 == a. Matching
   * stops when either side runs out.
   */
  public void createUnionConstraint(List<XCValue> variables1, List<XCValue> variables2) {
    variables1 = new ArrayList<>(variables1);
    variables2 = new ArrayList<>(variables2);

    Collections.reverse(variables1);
    Collections.reverse(variables2);

    Iterator<XCValue> iterator1 = variables1.iterator();
    Iterator<XCValue> iterator2 = variables2.iterator();

    IntVariable r1 = null;
    IntVariable r2 = null;

    while (iterator1.hasNext() || iterator2.hasNext()) {
      IntVariable var1 = r1 != null ? r1 : iterator1.hasNext() ? iterator1.next().getIntVar() : null;
      IntVariable var2 = r2 != null ? r2 : iterator2.hasNext() ? iterator2.next().getIntVar() : null;
      if (var1 == null || var2 == null) {
        break;
      }

      int nofBits1 = var1.nofBits();
      int nofBits2 = var2.nofBits();
      int nofBits = Math.min(nofBits1, nofBits2);

      IntVariable v1 = getMasked(var1, nofBits);
      IntVariable v2 = getMasked(var2, nofBits);
      v1.eq(v2).post();

      r1 = getReminder(var1, nofBits);
      r2 = getReminder(var2, nofBits);
    }
  }

  /**
   * Returns the bits above the low nofBits as a new variable, shifted down and narrowed to the
   * remaining width with its full range as domain, or null when nothing is left above them.
   */
  private IntVariable getReminder(IntVariable intVar, int nofBits) {
    if (intVar.nofBits() <= nofBits) {
      return null;
    }

    IntVariable result =
        intVar.sr(getCachedConstant(true, 32, BigInteger.valueOf(nofBits)));
    result.setNofBits(intVar.nofBits() - nofBits);
    result.setDomain(new IntDomain(result.isSigned(), result.nofBits()));
    return result;
  }

  /**
   * A variable no wider than nofBits is returned as is; a wider one is ANDed with a mask of its
   * low nofBits.
   */
  private IntVariable getMasked(IntVariable intVar, int nofBits) {
    if (intVar.nofBits() <= nofBits) {
      return intVar;
    }

    return intVar.and(getCachedConstant(false,
        nofBits,
        VlogBitVector.getPowerOfTwoMask(nofBits)));
  }

  /**
   * Declares each non-null array item under "<name>[key]". The item's field element is looked up
   * as "field[key]", and the containing object stays the evaluator. Numeric items are rewrapped
   * with that element and point back at the item as their original. The variables of all items are
   * added to variables in one step at the end.
   */
  private List<XCValue> createArrayItemVariables(XArrayValueHolder arrayValueHolder,
      VariableName nameSegments,
      IELParamValue evaluator,
      IRfFieldElement rfFieldParent,
      Map<AbstractConstraint, Text> cspToReadableTextMap,
      List<XCValue> variables,
      IHidEvaluationGuardian guardian) {
    List<XCValue> subVariables = new ArrayList<>(arrayValueHolder.size());
    arrayValueHolder.foreach((key, itemValue) -> {
      if (itemValue == null) {
        return true;
      }

      if (itemValue.isNull()) {
        return true;
      }

      String baseItemName = DVTStringUtil.appendString("[", key.toStringRadix(10), "]");
      String itemName = DVTStringUtil.appendString(rfFieldParent.getName(), "[", key.toStringRadix(10), "]");
      IRfFieldElement itemElementField = arrayValueHolder.getItemElementField(itemName);

      IELParamValue arrayItem = itemValue;
      if (arrayItem instanceof ParamValueNumber) {
        arrayItem = ParamValueNumber.of(arrayItem.getDVTNumber(), itemElementField, null);
        arrayItem.setOriginal(itemValue);
      }

      // The item's element is swapped for the per-item field only while it is declared, and is
      // restored even if declaration throws.
      IRfNamedElement prevElement = itemValue.setElement(itemElementField);
      try {
        declareField(nameSegments.append(baseItemName),
            evaluator,
            null,
            cspToReadableTextMap,
            itemElementField,
            ELParamValueScope.of(arrayItem, evaluator),
            subVariables,
            guardian);
      } finally {
        itemValue.setElement(prevElement);
      }

      return true;
    });

    variables.addAll(subVariables);
    return subVariables;
  }

  /**
   * A reified boolean result is decomposed into its own constraint; any other result is turned
   * into the constraint value != 0 against a 1-bit zero. A readable text is recorded only when the
   * value carries the operator that produced it, and that text is built lazily, only when read.
   */
  public void collectCspConstraints(Map<AbstractConstraint, Text> cspToReadableTextMap,
      HidOperatorWrapper constraintOperator,
      XCValue xCValue) {
    IntVariable intVar = xCValue.getIntVar();

    AbstractConstraint cspConstraint;

    if (intVar instanceof ReifBoolVariable) {
      cspConstraint = ((ReifBoolVariable) intVar).decompose();
    } else {
      cspConstraint = intVar.ne(getCachedConstant(true, 1, BigInteger.ZERO));
    }

    IHidOperator hidOperator = xCValue.getHidOperator();
    if (hidOperator != null) {
      LazyString lazyConstraintText = LazyString.create(() -> HidUtils.toConstraintString(hidOperator));
      cspToReadableTextMap.put(cspConstraint,
          new Text(lazyConstraintText, hidOperator.getLine(), constraintOperator.path));
    }
  }
}
