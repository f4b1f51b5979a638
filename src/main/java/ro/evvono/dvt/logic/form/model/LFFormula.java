/*
 * Builds guard formulas over hid expressions as a tree: f wraps an expression as an atomic leaf,
 * and() makes a conjunction node and not() a negation node. EMPTY and FILTERED_FORMULA are shared
 * sentinels compared by identity; not() returns them unchanged and cancels double negation.
 * collectExprHids walks the tree, flattening each atomic expression into hids appended to the
 * caller's collection. A conjunction takes its last operand's marker, while a negation uses only
 * its own set marker and looks at its operand's only when printing.
 */
package ro.evvono.dvt.logic.form.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.logic.form.utils.LFUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

@SuppressWarnings("javadoc")
public abstract class LFFormula implements ILFFormula, ILFMarkerHolder {

  /**
   * Default does nothing, so the sentinels and string formulas contribute no hids.
   */
  public void collectExprHids(Collection<IHid> collected, Set<HidFlatteningOption> options) {

  }

  /**
   * Ignored by default; among the shown formulas only LFNotFormula stores a marker.
   */
  public void setMarker(GoToInfo marker) {
  }

  /**
   * Both arguments are required; a null throws NullPointerException before any node is made.
   */
  public static final LFFormula f(IHidObject expr, GoToInfo fileMarker) {
    Objects.requireNonNull(expr);
    Objects.requireNonNull(fileMarker);
    return new LFAtomicFormula(expr, fileMarker);
  }

  /**
   * Null entries inside others are dropped by the constructor, so a.and(b, null) yields a
   * conjunction of a and b; nested conjunctions are not flattened.
   */
  public LFFormula and(LFFormula... others) {
    Objects.requireNonNull(others);
    return new LFAndFormula(this, others);
  }

  /**
   * Double negation cancels: f.not().not() returns f itself. The two sentinels are returned as
   * they are.
   */
  public LFFormula not() {
    if (this instanceof LFNotFormula) {
      return ((LFNotFormula) this).getExpr();
    }
    if (this == EMPTY) {
      return EMPTY;
    }
    if (this == FILTERED_FORMULA) {
      return FILTERED_FORMULA;
    }
    return new LFNotFormula(this);
  }

  /**
   * Shorthand for LFProgram.p(this, prog), which rejects a null prog.
   */
  public LFProgram.LFImplication imply(LFProgram prog) {
    return LFProgram.p(this, prog);
  }

  public static final LFFormula EMPTY = new LFFormula() {
    @Override
    public LFFormulaKind getFormulaKind() {
      return LFFormulaKind.EMPTY;
    }

    @Override
    public GoToInfo getMarker() {
      return null;
    }

    @Override
    public String toString() {
      return "EMPTY";
    }
  };

  /**
   * Second sentinel sharing the EMPTY kind, so only an identity check tells it apart from EMPTY.
   */
  public static final LFFormula FILTERED_FORMULA = new LFFormula() {

    @Override
    public GoToInfo getMarker() {
      return null;
    }

    @Override
    public LFFormulaKind getFormulaKind() {
      return LFFormulaKind.EMPTY;
    }

    @Override
    public String toString() {
      return "Filtered by hide conditions related preferences";
    }
  };

  public static class LFAtomicFormula extends LFFormula {

    private final IHidObject expr;
    private final GoToInfo fileMarker;

    private LFAtomicFormula(IHidObject expr, GoToInfo fileMarker) {
      this.expr = expr;
      this.fileMarker = fileMarker;
    }

    @Override
    public void collectExprHids(Collection<IHid> collected, Set<HidFlatteningOption> options) {
      // Flattens the single wrapped expression using the given options and appends all resulting
      // hids.
      collected.addAll(HidUtils.flattenToHids(getExpr(), options));
    }

    @Override
    public LFFormulaKind getFormulaKind() {
      return LFFormulaKind.ATOMIC;
    }

    @Override
    public GoToInfo getMarker() {
      return fileMarker;
    }

    public IHidObject getExpr() {
      return expr;
    }

    @Override
    public String toString() {
      return new StringBuilder("(") //
          .append(LFUtils.getLabelText(expr)) //
          .append(")") //
          .toString();
    }
  }

  public static class LFAndFormula extends LFFormula {

    /**
     * Operands in call order: the receiver first, then the non-null others.
     */
    private final List<LFFormula> expr = new ArrayList<>();

    private LFAndFormula(LFFormula me, LFFormula[] others) {
      this.expr.add(me);
      for (LFFormula other : others) {
        if (other != null) {
          this.expr.add(other);
        }
      }
    }

    @Override
    public void collectExprHids(Collection<IHid> collected, Set<HidFlatteningOption> options) {
      for (LFFormula other : this.expr) {
        other.collectExprHids(collected, options);
      }
    }

    @Override
    public LFFormulaKind getFormulaKind() {
      return LFFormulaKind.AND;
    }

    @Override
    public GoToInfo getMarker() {
      // Uses the last operand's marker; the list is never empty because the receiver is always
      // added first.
      return this.expr.get(expr.size() - 1).getMarker();
    }

    public List<LFFormula> getExpr() {
      return expr;
    }

    @Override
    public String toString() {
      GoToInfo marker = getMarker();
      LanguageKind languageKind = marker != null ? marker.languageKind : null;

      // Chooses the separator from the marker's language: VHDL prints " and ", while any other
      // language or a missing marker prints " && ". For example, atoms a and b under VHDL print as
      // "((a) and (b))".
      StringJoiner sj = new StringJoiner(languageKind == LanguageKind.VHDL ? " and " : " && ");
      for (LFFormula formula : expr) {
        sj.add(formula.toString());
      }
      return new StringBuilder("(") //
          .append(sj) //
          .append(")") //
          .toString();
    }
  }

  public static class LFNotFormula extends LFFormula {

    private final LFFormula expr;
    /**
     * Set only through setMarker and stays null otherwise.
     */
    private GoToInfo fileMarker;

    private LFNotFormula(LFFormula me) {
      this.expr = me;
    }

    @Override
    public void collectExprHids(Collection<IHid> collected, Set<HidFlatteningOption> options) {
      this.expr.collectExprHids(collected, options);
    }

    @Override
    public LFFormulaKind getFormulaKind() {
      return LFFormulaKind.NOT;
    }

    @Override
    public GoToInfo getMarker() {
      return fileMarker;
    }

    @Override
    public void setMarker(GoToInfo marker) {
      this.fileMarker = marker;
    }

    public LFFormula getExpr() {
      return expr;
    }

    @Override
    public String toString() {
      // Falls back to the operand's marker only to pick VHDL "not " versus "!" when no own marker
      // is set; getMarker itself does not fall back.
      GoToInfo marker = getMarker();
      if (marker == null) {
        marker = expr.getMarker();
      }
      LanguageKind languageKind = marker != null ? marker.languageKind : null;

      return new StringBuilder(languageKind == LanguageKind.VHDL ? "not " : "!") //
          .append(this.expr) //
          .toString();
    }
  }
}
