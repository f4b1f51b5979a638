/*
 * Builds the action side of the model: atomic programs wrap a fan-in, implications guard a program
 * with a formula, and sequence and parallel nodes group programs in order. Construction goes
 * through p, putInSequence and putInParallel, which reject null arguments but drop null entries
 * among the grouped programs. CONTINUE and BREAK are shared singletons with no marker. Each node's
 * marker comes from its content: a group uses its last member, and an implication prefers its
 * consequence and falls back to its guard.
 */
package ro.evvono.dvt.logic.form.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import ro.evvono.dvt.model.reflection.GoToInfo;

@SuppressWarnings("javadoc")
public abstract class LFProgram implements ILFProgram, ILFMarkerHolder {

  public static LFAtomicProgram p(LFFanIn fan) {
    Objects.requireNonNull(fan);
    return new LFAtomicProgram(fan);
  }

  /**
   * Also reached through LFFormula.imply; both the guard and the consequence must be non-null.
   */
  public static LFImplication p(LFFormula antec, LFProgram conseq) {
    Objects.requireNonNull(antec);
    Objects.requireNonNull(conseq);
    return new LFImplication(antec, conseq);
  }

  /**
   * Grouping does not flatten: a.putInSequence(b).putInSequence(c) nests the two-element sequence
   * of a and b inside a new sequence with c.
   */
  public LFSequenceProgram putInSequence(LFProgram... others) {
    Objects.requireNonNull(others);
    return new LFSequenceProgram(this, others);
  }

  public LFParallelProgram putInParallel(LFProgram... others) {
    Objects.requireNonNull(others);
    return new LFParallelProgram(this, others);
  }

  public static final LFProgram CONTINUE = new LFProgram() {

    @Override
    public LFProgramKind getProgramKind() {
      return LFProgramKind.CONTINUE;
    }

    @Override
    public GoToInfo getMarker() {
      return null;
    }

    @Override
    public String toString() {
      return "CONTINUE";
    }
  };

  public static final LFProgram BREAK = new LFProgram() {

    @Override
    public LFProgramKind getProgramKind() {
      return LFProgramKind.BREAK;
    }

    @Override
    public GoToInfo getMarker() {
      return null;
    }

    @Override
    public String toString() {
      return "BREAK";
    }
  };

  public static class LFAtomicProgram extends LFProgram {

    public final LFFanIn fan;

    public LFAtomicProgram(LFFanIn fan) {
      this.fan = fan;
    }

    @Override
    public LFProgramKind getProgramKind() {
      return LFProgramKind.ATOMIC;
    }

    @Override
    public GoToInfo getMarker() {
      // Delegates to the fan-in, so a marker set on the fan after construction is visible here.
      return this.fan.getMarker();
    }

    @Override
    public String toString() {
      return "[" + fan.toString() + "]";
    }
  }

  public static class LFSequenceProgram extends LFProgram {

    /**
     * Public and mutable; holds the receiver first, then the non-null others in order.
     */
    public final List<LFProgram> content = new ArrayList<>();

    public LFSequenceProgram(LFProgram me, LFProgram[] others) {
      this.content.add(me);
      for (LFProgram other : others) {
        if (other != null) {
          this.content.add(other);
        }
      }
    }

    @Override
    public LFProgramKind getProgramKind() {
      return LFProgramKind.SEQUENCE;
    }

    @Override
    public GoToInfo getMarker() {
      // Last member's marker. The list is never empty since the receiver is always present, but
      // the marker is null when that member has none, as with BREAK.
      return this.content.get(content.size() - 1).getMarker();
    }

    @Override
    public String toString() {
      StringJoiner sj = new StringJoiner(" , ");
      for (LFProgram prog : content) {
        sj.add(prog.toString());
      }
      return "AND[" + sj + "]";
    }
  }

  /**
   * Reuses the sequence's storage and marker rule, changing only the kind and the OR label; since
   * a parallel node is also an LFSequenceProgram, telling the two apart needs getProgramKind.
   */
  public static class LFParallelProgram extends LFSequenceProgram {

    public LFParallelProgram(LFProgram me, LFProgram[] others) {
      super(me, others);
    }

    @Override
    public LFProgramKind getProgramKind() {
      return LFProgramKind.PARALLEL;
    }

    @Override
    public String toString() {
      StringJoiner sj = new StringJoiner(" , ");
      for (LFProgram prog : content) {
        sj.add(prog.toString());
      }
      return "OR[" + sj + "]";
    }
  }

  public static class LFImplication extends LFProgram {

    public final LFFormula antec;
    public final LFProgram conseq;

    private LFImplication(LFFormula antec, LFProgram conseq) {
      this.antec = antec;
      this.conseq = conseq;
    }

    @Override
    public LFProgramKind getProgramKind() {
      return LFProgramKind.IMPLICATION;
    }

    @Override
    public GoToInfo getMarker() {
      GoToInfo marker = conseq.getMarker();
      // The consequence's marker wins. An implication whose consequence is CONTINUE reports the
      // guard formula's marker instead.
      return marker == null ? this.antec.getMarker() : marker;
    }

    @Override
    public String toString() {
      return "[" + antec + " ?; " + conseq + "]";
    }
  }
}
