/*
 * Static helpers for the logic-form model: type tests, builders for sequences, parallels,
 * implications and conjunctions, fan-in extraction and normalization. Normalization turns a
 * program tree into a flat list of atomic programs and implications, folding nested antecedents
 * and sequence break guards into the conditions of the members that follow. The fan-in helpers
 * accept only normalized programs. mapFanInSignals resolves each program's fan-in center and
 * border into a map of named elements.
 */
package ro.evvono.dvt.logic.form.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.ILFFormula;
import ro.evvono.dvt.logic.form.model.ILFProgram;
import ro.evvono.dvt.logic.form.model.LFFanIn;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFAndFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFAtomicFormula;
import ro.evvono.dvt.logic.form.model.LFFormula.LFNotFormula;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFAtomicProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFImplication;
import ro.evvono.dvt.logic.form.model.LFProgram.LFParallelProgram;
import ro.evvono.dvt.logic.form.model.LFProgram.LFSequenceProgram;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public final class LFUtils {
	/**
	 * Rejects the EMPTY and FILTERED_FORMULA markers, so placeholders are dropped before an
	 * antecedent is built.
	 */
	private static final Predicate<LFFormula> NON_EMPTY_FORMULA = formula -> !isEmptyFormula(formula);

	private LFUtils() {
		/*do nothing*/
	}

	public static final boolean isProgram(Object obj) {
		return obj instanceof ILFProgram;
	}

	/**
	 * True only for atomic programs and the BREAK and CONTINUE singletons; the singletons are
	 * compared by identity.
	 */
	public static final boolean isSimpleProgram(Object obj) {
		if (!isAtomicProgram(obj) && !isBreakProgram(obj) && !isContinueProgram(obj)) {
			return false;
		}
		return true;
	}

	public static final boolean isAtomicProgram(Object obj) {
		return obj instanceof LFAtomicProgram;
	}

	public static final boolean isBreakProgram(Object obj) {
		if (LFProgram.BREAK != obj) {
			return false;
		}
		return true;
	}

	public static final boolean isContinueProgram(Object obj) {
		if (LFProgram.CONTINUE != obj) {
			return false;
		}
		return true;
	}

	public static final boolean isImplication(Object obj) {
		return obj instanceof LFImplication;
	}

	public static final boolean isBreakImplication(LFImplication obj) {
		return isBreakProgram(obj.conseq);
	}

	public static final boolean isFormula(Object obj) {
		return obj instanceof ILFFormula;
	}

	/**
	 * A single negation is unwrapped once, so not(atomic) counts as simple but not(not(atomic))
	 * does not.
	 */
	public static final boolean isSimpleFormula(Object obj) {
		Object formula = obj;
		if (obj instanceof LFNotFormula) {
			formula = ((LFNotFormula) obj).getExpr();
		}
		if (!(formula instanceof LFAtomicFormula)) {
			return false;
		}
		return true;
	}

	public static final boolean isEmptyFormula(Object obj) {
		if (LFFormula.EMPTY != obj && LFFormula.FILTERED_FORMULA != obj) {
			return false;
		}
		return true;
	}

	/**
	 * Normalized means a leaf (break, continue or atomic) or an implication whose consequence is
	 * such a leaf. Null, sequences and parallels are not normalized.
	 */
	public static final boolean isNormalized(LFProgram program) {
		if (program == null) {
			return false;
		}
		switch (program.getProgramKind()) {
		case BREAK:
		case CONTINUE:
		case ATOMIC:
			return true;
		case IMPLICATION:
			return LFUtils.isSimpleProgram(((LFImplication) program).conseq);
		default:
			return false;
		}
	}

	/**
	 * Null or empty gives null and a single element is returned as is; otherwise the first program
	 * is put in sequence with the rest.
	 */
	public static final LFProgram makeSequence(List<LFProgram> progs) {
		if (progs == null || progs.isEmpty()) {
			return null;
		} else {
			if (progs.size() == 1) {
				return progs.get(0);
			}
			return LFUtils.makeSequence(progs.get(0), progs.subList(1, progs.size()).toArray(new LFProgram[0]));
		}
	}

	/**
	 * A follower array holding only one null counts as having no followers. Nulls in longer arrays
	 * are passed on to putInSequence unchanged.
	 */
	public static final LFProgram makeSequence(LFProgram first, LFProgram... progs) {
		if (first == null) {
			return null;
		}
		if (progs == null || progs.length == 0 || progs.length == 1 && progs[0] == null) {
			return first;
		} else {
			return first.putInSequence(progs);
		}
	}

	public static LFProgram makeParallel(List<LFProgram> progs) {
		if (progs == null || progs.isEmpty()) {
			return null;
		} else {
			if (progs.size() == 1) {
				return progs.get(0);
			}
			return LFUtils.makeParallel(progs.get(0), progs.subList(1, progs.size()).toArray(new LFProgram[0]));
		}
	}

	public static final LFProgram makeParallel(LFProgram first, LFProgram... progs) {
		if (first == null) {
			return null;
		}
		if (progs == null || progs.length == 0 || progs.length == 1 && progs[0] == null) {
			return first;
		} else {
			return first.putInParallel(progs);
		}
	}

	/**
	 * Returns null when either side is null.
	 */
	public static final LFImplication makeImplication(LFFormula antec, LFProgram conseq) {
		if (antec == null || conseq == null) {
			return null;
		} else {
			return antec.imply(conseq);
		}
	}

	@NotNull
	public static LFFormula andFormulas(List<LFFormula> formulas) {
		if (formulas == null || formulas.isEmpty()) {
			return LFFormula.EMPTY;
		} else {
			return LFUtils.andFormulas(formulas.get(0), formulas.subList(1, formulas.size()).toArray(new LFFormula[0]));
		}
	}

	/**
	 * A null first operand is replaced by EMPTY. With no further formulas it is returned as is;
	 * otherwise all operands are combined through and().
	 */
	@NotNull
	public static final LFFormula andFormulas(LFFormula first, LFFormula... formulas) {
		if (first == null) {
			first = LFFormula.EMPTY;
		}
		if (formulas == null || formulas.length == 0) {
			return first;
		} else {
			return first.and(formulas);
		}
	}

	/**
	 * Returns a deep copy of the fan-in of an atomic program, or of an implication's atomic
	 * consequence. Anything else yields null, including break, continue and implications over
	 * them.
	 */
	public static final LFFanIn getExtendedFanInOfProgram(LFProgram prog, Set<HidFlatteningOption> options) {
		if (!isNormalized(prog)) {
			return null;
		}
		if (prog instanceof LFAtomicProgram) {
			return ((LFAtomicProgram) prog).fan.deepCopy();
		} else if (prog instanceof LFImplication) {
			LFImplication impli = (LFImplication) prog;
			if (impli.conseq instanceof LFAtomicProgram) {
				LFFanIn fan = ((LFAtomicProgram) impli.conseq).fan.deepCopy();
				// The copied border seeds the list, collectExprHids appends the antecedent's HIDs
				// to it, and the whole list, old entries included, goes to addAllToBorder.
				List<IHid> completeBorder = new ArrayList<>(fan.getBorder());
				impli.antec.collectExprHids(completeBorder, options);
				fan.addAllToBorder(completeBorder);
				return fan;
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Unlike the getter, this hands the live fan to the predicate, not a copy. A null predicate
	 * accepts any normalized program, break and continue included.
	 */
	public static final boolean checkFanInOfProgram(LFProgram prog, Predicate<LFFanIn> predicate) {
		if (!isNormalized(prog)) {
			return false;
		}
		if (predicate == null) {
			return true;
		}
		if (prog instanceof LFAtomicProgram) {
			return predicate.test(((LFAtomicProgram) prog).fan);
		} else if (prog instanceof LFImplication) {
			LFImplication impli = (LFImplication) prog;
			if (impli.conseq instanceof LFAtomicProgram) {
				return predicate.test(((LFAtomicProgram) impli.conseq).fan);
			} else {
				return false;
			}
		}
		return false;
	}

	public static final IHidObject getHidObject(LFAtomicFormula formula) {
		if (formula == null) {
			return null;
		}
		return formula.getExpr();
	}

	public static final IHidOperator getHidOperator(LFAtomicFormula formula) {
		IHidObject hidObject = LFUtils.getHidObject(formula);
		return HidUtils.isOperator(hidObject) ? (IHidOperator) hidObject : null;
	}

	/**
	 * With recursive false, only direct children are added. With recursive true, the whole tree is
	 * walked, and a node is added once includeOriginal is set for it or it is simple. For example,
	 * a recursive walk with includeOriginal false over a sequence [atomic, g->P] collects the
	 * atomic and P, but not the implication.
	 */
	public static final void flattenToPrograms(LFProgram program, Collection<LFProgram> flattened, boolean recursive, boolean includeOriginal) {
		if (program == null || flattened == null) {
			return;
		}
		if (includeOriginal) {
			flattened.add(program);
		}
		switch (program.getProgramKind()) {
		case IMPLICATION:
			LFProgram conseq = ((LFImplication) program).conseq;
			if (recursive) {
				flattenToPrograms(conseq, flattened, recursive, includeOriginal || LFUtils.isSimpleProgram(conseq));
			} else {
				flattened.add(conseq);
			}
			break;
		case PARALLEL:
			for (LFProgram prog : ((LFParallelProgram) program).content) {
				if (recursive) {
					flattenToPrograms(prog, flattened, recursive, includeOriginal || LFUtils.isSimpleProgram(prog));
				} else {
					flattened.add(prog);
				}
			}
			break;
		case SEQUENCE:
			for (LFProgram prog : ((LFSequenceProgram) program).content) {
				if (recursive) {
					flattenToPrograms(prog, flattened, recursive, includeOriginal || LFUtils.isSimpleProgram(prog));
				} else {
					flattened.add(prog);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Programs without a usable fan-in, or whose center resolves to null, are skipped, and border
	 * HIDs that resolve to null are dropped. Programs sharing a resolved center share one
	 * insertion-ordered set, so their drivers merge.
	 */
	@NotNull
	public static final Map<IRfNamedElement, Set<IRfNamedElement>> mapFanInSignals(LogicForm normalizedForm, Set<HidFlatteningOption> options,  Function<IHid, IRfNamedElement> resolver) {
		if (normalizedForm != null && resolver != null) {
			Map<IRfNamedElement, Set<IRfNamedElement>> result = new LinkedHashMap<>(10);
			for (LFProgram prog : normalizedForm.content) {
				LFFanIn fan = getExtendedFanInOfProgram(prog, options);
				if (fan == null) {
					continue;
				}
				IRfNamedElement centerResolved = resolver.apply(fan.getCenter());
				if (centerResolved == null) {
					continue;
				}
				Set<IRfNamedElement> border = result.get(centerResolved);
				if (border == null) {
					border = new LinkedHashSet<>(4);
					result.put(centerResolved, border);
				}
				for (IHid driverHid : fan.getBorder()) {
					IRfNamedElement resolved = resolver.apply(driverHid);
					if (resolved == null) {
						continue;
					}
					border.add(resolved);
				}
			}
			return result;
		}
		return Collections.emptyMap();
	}

	public static final LFFormula getFormulaFromProgram(LFProgram prog) {
		return prog instanceof LFImplication ? ((LFImplication) prog).antec : null;
	}

	/**
	 * Results are appended to the caller's list; a null program or list does nothing.
	 */
	public static final void normalizeProgram(LFProgram program, List<LFProgram> normalized) {
		if (program == null || normalized == null) {
			return;
		}
		splitIntoNormalizedPrograms(program, normalized);
	}

	/**
	 * A start program that is already normalized is emitted as is. Otherwise a FIFO queue splits
	 * sequences and parallels into members, gives each member the current antecedent, and joins
	 * stacked antecedents. Atomic programs and implications over atomic programs are emitted.
	 * Queued bare break or continue programs, and implications over them, produce nothing.
	 */
	private static final void splitIntoNormalizedPrograms(LFProgram startProgram, List<LFProgram> normalized) {
		if (isNormalized(startProgram)) {
			normalized.add(startProgram);
			return;
		}
		Queue<LFProgram> working = new ArrayDeque<>();
		working.add(startProgram);
		while (!working.isEmpty()) {
			LFProgram prog = working.poll();
			LFFormula formula = LFFormula.EMPTY;

			Collection<LFProgram> flattened = new ArrayList<>();

			switch (prog.getProgramKind()) {
			case ATOMIC:
				normalized.add(prog);
				break;
			case SEQUENCE:
			case PARALLEL:
				LFUtils.flattenToPrograms(prog, flattened, false, false);
				break;
			case IMPLICATION:
				LFImplication implication = (LFImplication) prog;
				formula = implication.antec;
				switch (implication.conseq.getProgramKind()) {
				case ATOMIC:
					normalized.add(prog);
					break;
				case PARALLEL:
				case SEQUENCE:
					// prog is rebound to the consequence, so the sequence test on break guards
					// below checks the consequence's kind.
					prog = implication.conseq;
					LFUtils.flattenToPrograms(implication.conseq, flattened, false, false);
					break;
				case IMPLICATION:
					// Stacked implications a -> (b -> P) become a∧b -> P and are queued for
					// another pass; an empty inner antecedent is not and-ed in.
					LFFormula conseqFormula = ((LFImplication) implication.conseq).antec;
					if (!LFUtils.isEmptyFormula(conseqFormula)) {
						formula = LFUtils.andFormulas(formula, conseqFormula);
					}
					working.add(newImplicationOrProgram(formula, ((LFImplication) implication.conseq).conseq));
					break;
				default:
					break;
				}
			default:
				break;
			}
			// Each member is queued under the antecedent gathered so far. A member g -> BREAK is
			// never queued; inside a sequence, g is and-ed into the antecedent of the members
			// after it. For example, the sequence [A, g->BREAK, B] queues A, then g -> B.
			for (LFProgram memberProg : flattened) {
				if (memberProg instanceof LFImplication && isBreakImplication((LFImplication) memberProg)) {
					LFFormula breakFormula = ((LFImplication) memberProg).antec;
					if (!LFUtils.isEmptyFormula(breakFormula) && prog instanceof LFSequenceProgram) {
						formula = LFUtils.andFormulas(formula, breakFormula);
					}
					continue;
				}
				working.add(newImplicationOrProgram(formula, memberProg));
			}
		}
	}

	/**
	 * Removes the empty markers from the antecedent. If nothing remains, the bare consequence is
	 * returned, so no implication with an empty condition is built.
	 */
	private static final LFProgram newImplicationOrProgram(LFFormula antec, LFProgram conseq) {
		List<LFFormula> nonEmptyFormulas = flattenFormula(antec, NON_EMPTY_FORMULA);
		return !nonEmptyFormulas.isEmpty() ? andFormulas(nonEmptyFormulas).imply(conseq) : conseq;
	}

	@NotNull
	public static final List<LFFormula> flattenFormula(LFFormula startFormula, Predicate<LFFormula> criteria) {
		if (startFormula == null) {
			return Collections.emptyList();
		}
		Queue<LFFormula> working = new ArrayDeque<LFFormula>(4);
		working.add(startFormula);
		List<LFFormula> simpleFormulas = new ArrayList<>(4);
		while (!working.isEmpty()) {
			LFFormula formula = working.poll();
			if (formula instanceof LFAndFormula) {
				working.addAll(((LFAndFormula) formula).getExpr());
				continue;
			}
			if (criteria != null) {
				if (!criteria.test(formula)) {
					continue;
				}
			}
			simpleFormulas.add(formula);
		}
		if (simpleFormulas.isEmpty()) {
			return Collections.emptyList();
		}
		// A formula without a marker is ordered before one that has a marker.
		Collections.sort(simpleFormulas, new Comparator<LFFormula>() {
			@Override
			public int compare(LFFormula o1, LFFormula o2) {
				GoToInfo marker1 = o1.getMarker();
				GoToInfo marker2 = o2.getMarker();
				if (marker1 == null) {
					return -1;
				}
				if (marker2 == null) {
					return 1;
				}
				return marker1.offset - marker2.offset;
			}
		});
		return simpleFormulas;
	}

	/**
	 * Collects the accepted programs into a new list and leaves the input list unchanged; null
	 * input gives null.
	 */
	public static final List<LFProgram> filterPrograms(List<LFProgram> progs, Predicate<? super LFProgram> pred) {
		if (progs == null) {
			return null;
		}
		return progs.stream().filter(pred).collect(Collectors.toList());
	}

	/**
	 * HIDs, accesses and implicit objects are printed whole. An operator for which hasOccurrence
	 * holds on the combined conditional and loop qualifiers prints only its left-hand value. Other
	 * operators are printed whole, and other kinds or null give an empty string.
	 */
	@NotNull
	public static final String getLabelText(IHidObject object) {
		if (object == null) {
			return "";
		}
		switch (object.getHidKind()) {
		case HID:
		case ACCESS:
		case IMPLICIT:
			return HidUtils.toStringBuilder(object, true, true, false, true, true, true).toString();
		case OPERATOR:
			IHidOperator operator = (IHidOperator) object;
			if (operator.hasOccurrence(HidQualifierCache.IS_CONDITIONAL_EXPRESSION_QUALIFIER + HidQualifierCache.IS_LOOP_EXPRESSION_QUALIFIER)) {
				return HidUtils.toStringBuilder(operator.getLHValue(), true, true, false, true, true, true).toString();
			}
			return HidUtils.toStringBuilder(operator, true, true,false, true, true, true).toString();
		default:
			return "";
		}
	}
}
