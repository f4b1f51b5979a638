/*
 * Turns reflection-model scopes (methods, action blocks, waits, assertions, constraints,
 * covergroups) into trees of HID statement operators built through HidEvalCenter. Each public
 * entry point on the INSTANCE singleton checks its arguments and creates a new
 * HidEvalElementConverter for the given guardian and evaluator. The converter recurses through
 * convertScope and visitMembers. For each scope it gathers the scope's own operators with a
 * filtering visitor and then converts its children. It wraps the result in a block statement and
 * then in an if, loop, case or fork statement taken from an ActionBlockHeader. Sibling blocks
 * share ArrayDeque stacks of headers so that elsif, else and case items attach to the statement
 * opened before them. Constraints and with clauses use a separate recursive rewrite that records
 * each original-to-converted operator pair in an identity map, so converted blocks can later be
 * given their named scope.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import static ro.evvono.dvt.model.reflection.semantic.extension.HidOperator.OPERATOR_COMPARATOR;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IResultImplicitVariable;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConstraintElement;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFunctionCallElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfWaitElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.BinAssignmentStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.BlockStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.ConcurrentAssertStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.CoverpointStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.SeqBlockStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants.OperatorType;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedUtils;

public enum HidEvalConverter {
	INSTANCE;
	
	/**
	 * Describes the control construct around an action block: the qualifier picks the wrapping
	 * statement kind in internalCreateHeaderStatement. The statement field is mutable and passes
	 * the open if/elsif operator from one sibling block to the next. The forInit and forStep
	 * fields are set only for FOR loops. The filter visitor may replace parts of forInit, so that
	 * the loop initialisation stays out of the loop body.
	 */
	private static class ActionBlockHeader {
		public final BlockQualifier qualifier;
		public final IHidObject condition;
		public final boolean isCaseSensitive;
		public IHidOperator statement;
		public IHidObject forInit;
		public IHidObject forStep;
		public BlockQualifier caseQualifier;
		
		public ActionBlockHeader(BlockQualifier qualifier, IHidObject condition, boolean isCaseSensitive) {
			this.qualifier = qualifier;
			this.condition = condition;
			this.isCaseSensitive = isCaseSensitive;
		}
		
		/**
		 * True only for the three fork qualifiers. convertScope uses this to tell a plain fork
		 * block apart from a block that has another qualifier, such as IF, but also reports
		 * hasForkJoin.
		 */
		public boolean isForkJoin() {
			if(qualifier!=BlockQualifier.FORK_JOIN_NONE && qualifier!=BlockQualifier.FORK_JOIN_ANY && qualifier!=BlockQualifier.FORK_JOIN) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return qualifier+" "+condition+" ("+statement+") "+forInit+" "+forStep;
		}
	}

	/**
	 * Holds the guardian and evaluator for one conversion call. Every conversion method reads them
	 * and none of them changes them, so an instance can be reused for nested scopes within the
	 * same call.
	 */
	static class HidEvalElementConverter {
		
		/**
		 * The mask that visitMembers passes to hasBlockQualifier to decide whether a Verilog block
		 * may contain a default ("others") case item that has to be moved to the end.
		 */
		private static final long CASE_BLOCK_WITH_DEFAULT_QUALIFIER = BlockQualifier.CASE.value()
				+ BlockQualifier.CASEX.value() 
				+ BlockQualifier.CASEZ.value();

		/**
		 * Combines the loop qualifier bits. It is used after the FOREVER test in
		 * extractActionBlockHeader, so a FOREVER block never reaches the branch that reads
		 * conditions.
		 */
		private static final long LOOP_BLOCK_QUALIFIER = BlockQualifier.FOR.value()
			| BlockQualifier.FOREACH.value()
			| BlockQualifier.FOREVER.value()
			| BlockQualifier.WHILE.value()
			| BlockQualifier.REPEAT.value()
			| BlockQualifier.DO.value();

		IHidEvaluationGuardian guardian;

		private IHidEvaluator evaluator;
		
		/**
		 * @param guardian the hid evaluation guardian
		 * @param evaluator evaluator
		 */
		protected HidEvalElementConverter(IHidEvaluationGuardian guardian, IHidEvaluator evaluator) {
			this.guardian = guardian;
			this.evaluator = evaluator;
		}
		
		/**
		 * @param assertElement the r f assert element
		 * @return the i hid operator
		 */
		public IHidOperator convertConcurrentAssertion(IRfAssertExpectElement assertElement) {
			// Null input, a non-interpreter evaluator, or a conversion result that is not a
			// ConcurrentAssertStatement all give null. Immediate assertions are therefore never
			// returned from here, even when they convert.
			if(assertElement==null) {
				return null;
			}
			
			if(!evaluator.isInterpreter()) {
				guardian.logError("Fail to evaluate concurrent assert (not supported yet)");
				return null;
			}
			
			IHidOperator assertStatement = convertVlogAssert(assertElement, null);
			if(assertStatement instanceof ConcurrentAssertStatement==false) {
				return null;
			}
			
			return assertStatement;
		}
		
		/**
		 * @param namedElement the rf named element
		 * @param ifConditions the if conditions
		 * @param alwaysBlockEventControl the always block event control
		 * @param embeddedQAssertions the embedded q assertions
		 * @return the i hid operator
		 */
		public IHidOperator convertScope(IRfNamedElement namedElement, ArrayDeque<ActionBlockHeader> ifConditions, Supplier<HidOperator> alwaysBlockEventControl, //
				List<ConcurrentAssertStatement> embeddedQAssertions, ArrayDeque<ActionBlockHeader> caseItemConditions, boolean forceForkJoinConversion) {
			// The cancel check runs on each recursion, so a long nested conversion can stop
			// between scopes. Only action blocks, methods, non-ordered waits, immediate
			// assert/assume, concurrent assertions and property sequences get past isValidScope.
			// Any other member returns null, and visitMembers then tries its field and alias
			// converters.
			guardian.checkBuildCanceled();
			
			if(!isValidScope(namedElement)) {
				return null;
			}
			
			// Without the interpreter, fork blocks cannot be represented. The error is logged and
			// the whole scope returns null.
			if(!evaluator.isInterpreter() && namedElement instanceof IRfActionBlockElement && ((IRfActionBlockElement)namedElement).hasForkJoin()) {
				guardian.logError("Fail to evaluate fork block (not supported yet)");
				return null;
			}
			
			if(namedElement == null) {
				return null;
			}
			IRfDefElement declaration = namedElement.xGetDeclaration();
			if(declaration==null) {
				return null;
			}
			
			// computing marks
			ParserPath parserPath = declaration.getParserPath();
			int startOffset = declaration.getStartOffset();
			int startVirtualOffset = declaration.getStartVirtualOffset();
			int startLine = declaration.getStartLine();
			
			// In interpreter mode the declaration's parser path and start line are stored on the
			// value-holder factory before any member of this scope is converted.
			XValueHolderFactory factory = guardian.getFactory();
			if(guardian.isInterpreter() && factory!=null) {
				factory.setCurrentParserPath(parserPath);
				factory.setCurrentLineNumber(startLine);
			}
			
			// visiting rf members ...
			ArrayListContainer<IHidObject> progs = new ArrayListContainer<>(16);
			
			final IRfActionBlockElement actionBlock = namedElement instanceof IRfActionBlockElement ? (IRfActionBlockElement) namedElement : null;
			// A forced fork conversion ignores if/case/loop qualifiers and takes only the fork
			// header. Otherwise the header comes from the block's own qualifier, and it may push
			// entries onto the sibling ifConditions or caseItemConditions stacks.
			final ActionBlockHeader header = !forceForkJoinConversion ? extractActionBlockHeader(actionBlock, ifConditions, caseItemConditions) : extractForkJoinHeader(actionBlock);
						
			// This handles a block whose header is not a fork but which also carries a fork-join.
			// The block is first converted again with forceForkJoinConversion=true, which gives
			// the fork statement. That statement becomes the only child of a block statement, and
			// the original header (for example IF) then wraps that block. Fresh stacks are passed
			// so the inner call does not consume sibling headers.
			if(!forceForkJoinConversion && header!=null && !header.isForkJoin() && actionBlock!=null && actionBlock.hasForkJoin()) {
				IHidOperator prog = convertScope(actionBlock, new ArrayDeque<>(), alwaysBlockEventControl, //
						embeddedQAssertions, new ArrayDeque<>(), true);
				if(prog==null) {
					return null;
				} 
			
				progs.add(prog);
				
				IHidOperator statement = HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.SEQ_BLOCK_STATEMENT.id, startOffset, startVirtualOffset, startLine, true, progs);
				statement = internalCreateHeaderStatement(header, statement, namedElement, parserPath, startOffset, startVirtualOffset, startLine);
				
				return statement;
			}
			
			// The scope's own operators must be collected before its children. The List overload
			// of visitMembers looks in progs for an always block's event control, and only
			// visitHidHolder can have put it there.
			visitHidHolder(namedElement, header, progs);

			// visiting children
			visitMembers(namedElement, progs, alwaysBlockEventControl, embeddedQAssertions, internalNewCaseItemConditions(caseItemConditions));

			guardian.checkBuildCanceled();
			
			// A missing header means case-sensitive. Otherwise the value comes from the header,
			// which is true for Verilog blocks and fork headers and false for other languages.
			final boolean isCaseSensitive = header==null || header.isCaseSensitive;

			int progSize = progs.size();
			
			if(progSize > 1) {
				// Declaration order is restored for everything except case blocks. There the order
				// of the case items matters, and visitMembers has deliberately put the default
				// item last.
				if(header==null || (header.qualifier!=BlockQualifier.CASE && header.qualifier!=BlockQualifier.CASEZ && header.qualifier!=BlockQualifier.CASEX)) { // sort all operators to be executed in the same order as they are declared 
					Collections.sort(progs, (o1, o2) -> OPERATOR_COMPARATOR.compare((HidOperator)o1, (HidOperator)o2));
				}
				
				// Every element after the first that is sensitive to all edges and does not carry
				// the statement qualifier is replaced by the factory's edge-control transform. The
				// following element, if there is one, is passed in as well. The first element is
				// always left as it is.
				if(guardian.isInterpreter() && factory!=null) {
					for(int i=0; i<progSize; ++i) {
						HidOperator candidate = (HidOperator) progs.get(i);
						if(i==0 || candidate.hasOccurrence(HidQualifierCache.IS_STATEMENT_QUALIFIER) || !XUtils.isSensitiveAllEdgeControl(candidate)) {
							continue;
						}
						
						HidOperator eventControl = factory.transformEdgeControl(candidate, i+1 < progSize ? progs.get(i+1) : null, null, guardian);
						
						progs.set(i, eventControl);
					}
				}
				
				// Inside a fork block, each run of delay, event, wait-event or ## controls is
				// merged with the statement that follows it, so that each forked branch keeps its
				// timing. Example: with [#1, A, B] and progSize 3, the first pass groups #1, stops
				// at A and builds a block [#1, A]. The next pass starts at B with an empty group.
				// The result [[#1, A], B] has 2 elements, fewer than 3, so it replaces progs.
				if(header!=null && (header.qualifier==BlockQualifier.FORK_JOIN_NONE || header.qualifier==BlockQualifier.FORK_JOIN_ANY || header.qualifier==BlockQualifier.FORK_JOIN)) {
					ArrayListContainer<IHidObject> newProgs = new ArrayListContainer<>(progSize);

			        for(int i = 0; i < progSize; i++) {
			        	ArrayListContainer<IHidObject> grouped = new ArrayListContainer<>(2);
			        	
			        	// The inner scan stops one element before the end, so the last element is
			        	// always taken as the statement being controlled. The outer loop's
			        	// increment then moves past it.
			        	for(;i < progSize - 1; i++) {
			        		HidOperator candidate = (HidOperator) progs.get(i);
			        		
			        		if(candidate.hasQualifier(HidQualifierCache.IS_STATEMENT_QUALIFIER)) {
								break;
							} else if (candidate.hasQualifier(HidQualifierCache.IS_DELAY_CONTROL_QUALIFIER) || candidate.hasQualifier(HidQualifierCache.IS_EVENT_CONTROL_QUALIFIER)
									|| candidate.isWaitEventControl() || candidate.isPoundPound()) {
			        			grouped.add(candidate);
			        		} else {
								break;
							}
			        	}
			        	
			        	IHidOperator prog = (IHidOperator) progs.get(i);
			        	
			        	if(grouped.isEmpty()) {
			        		newProgs.add(prog);
			        	} else {
			        		grouped.add(prog);
							IHidOperator controledStatement = grouped.size()==1 ? (IHidOperator) grouped.get(0) : HidEvalCenter.INSTANCE.createStatement(null, 
									OperatorType.SEQ_BLOCK_STATEMENT.id,
									prog.getOffset(),
									prog.getVirtualOffset(),
									prog.getLine(),
									isCaseSensitive,
									grouped);
							newProgs.add(controledStatement);
			        	}
			        }
			        
			        // The list is replaced only when grouping made it shorter. If no controls were
			        // merged, the original sorted list is kept.
			        if(newProgs.size() < progSize) {
				        progs  = newProgs;
				        progSize = progs.size();
			        }
				}				
			}
			
			guardian.checkBuildCanceled();
			
			// creating statement
			IHidOperator statement = HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.SEQ_BLOCK_STATEMENT.id, startOffset, startVirtualOffset, startLine, isCaseSensitive, progs);
			statement = internalCreateHeaderStatement(header, statement, namedElement, parserPath, startOffset, startVirtualOffset, startLine);

			return statement;
		}

		/**
		 * With no header, the block statement is returned unchanged. IF returns a new if/else and
		 * stores it in header.statement. ELSIF and ELSE return null after attaching their part as
		 * the else branch of the stored statement, because the if statement is already in the
		 * parent's list. A stored statement of null also gives null for ELSIF and ELSE.
		 */
		private IHidOperator internalCreateHeaderStatement(ActionBlockHeader header, IHidOperator statement, 
				IRfNamedElement namedElement, ParserPath parserPath, int startOffset, int startVirtualOffset, int startLine) {
			if(header==null) {
				return statement;
			}
			
			// creating statement delimited by a condition
			switch(header.qualifier) {
				case IF: {
					HidOperator ifStatement = HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.IF_ELSE_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							header.condition,
							statement);
					header.statement = ifStatement;
					return ifStatement;
				}
				
				case ELSIF: {
					if(header.statement==null) {
						return null;
					}
					
					HidOperator elsifStatement = HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.IF_ELSE_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							header.condition,
							statement);
					
					// The new elsif becomes the else branch of the previous if or elsif, and it
					// then becomes the target for any later elsif or else. Example: for
					// if/elsif/else, the if gets the elsif as its else branch, and the elsif gets
					// the else body.
					header.statement.addRHValue(elsifStatement, false);
					header.statement = elsifStatement;

					return null;
				}
				
				case ELSE: {
					if(header.statement==null) {
						return null;
					}
					
					header.statement.addRHValue(statement, false);

					return null;
				}
				
				// A for loop has four parts taken from the header: initialisation, condition, step
				// and body, in the order that extractActionBlockHeader fills them.
				case FOR: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.FOR_LOOP_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							header.forInit,
							header.condition,
							header.forStep,
							statement);
				}
				
				case FOREACH: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.FOREACH_LOOP_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							header.condition,
							statement);
				}
				
				case FOREVER: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.FOREVER_LOOP_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							header.condition,
							statement);
				}
				
				case REPEAT: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.REPEAT_CONDITION.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							header.condition,
							statement);
				}
				
				case WHILE: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.WHILE_LOOP_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							header.condition,
							statement);
				}
				
				case DO: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.DO_WHILE_LOOP_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							header.condition,
							statement);
				}
				
				// All three case variants produce one CASE_STATEMENT. The variant travels in
				// header.caseQualifier so that evaluation can tell them apart.
				case CASE: 
				case CASEX:
				case CASEZ: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.CASE_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, header.caseQualifier, header.isCaseSensitive,
							header.condition,
							statement);
				}
			
				case RANDCASE: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.RANDCASE_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							statement);
				}
				
				case CASE_ITEM: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.CASE_ITEM_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							header.condition,
							statement);
				}
				
				case RANDCASE_ITEM: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.RANDCASE_ITEM_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							header.condition,
							statement);
				}
				
				case FORK_JOIN: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.FORK_JOIN_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							statement);
				}
				
				case FORK_JOIN_NONE: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.FORK_JOIN_NONE_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							statement);
				}
				
				case FORK_JOIN_ANY: {
					return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.FORK_JOIN_ANY_STATEMENT.id,//
							parserPath, startOffset, startVirtualOffset, startLine, null, header.isCaseSensitive,
							statement);
				}
				
				// Qualifiers without a mapping, such as those of a plain sequential block that
				// still produced a header, give null. The caller receives null in place of the
				// block statement.
				default: {
					return null;
				}
			}
		}
		
		/**
		 * @param namedElement the rf named element
		 * @param collector the take a rf named element and a i hid object
		 * @param alwaysBlockEventControl the always block event control
		 * @param embeddedQAssertions the embedded q assertions
		 * @param caseConditions the case conditions
		 */
		private void visitMembers(IRfNamedElement namedElement, BiConsumer<IRfNamedElement, IHidObject> collector, //
				Supplier<HidOperator> alwaysBlockEventControl, List<ConcurrentAssertStatement> embeddedQAssertions,  //
				ArrayDeque<ActionBlockHeader> caseConditions) {
			// Handles each child in declaration order through a chain of converters, and the first
			// one that gives a result passes it to the collector. Concurrent assertions are tried
			// first, then wait-order statements, then nested scopes, fields without an initial
			// value, and VHDL aliases. One ifConditions stack is created for each parent, so
			// if/elsif/else siblings at the same level share it. caseConditions is the stack the
			// caller built for this level.
			guardian.checkBuildCanceled();
			
			Collection<? extends IRfNamedElement> members = namedElement.getMembers(true, true);		
			if(members==null || members.isEmpty()) {
				return;
			}
			
			boolean hasDefaultCaseItemMember = namedElement instanceof IRfActionBlockElement //
					 && namedElement.getLanguageKind()==LanguageKind.VLOG //
					 && ((IRfActionBlockElement) namedElement).hasBlockQualifier(CASE_BLOCK_WITH_DEFAULT_QUALIFIER);
			
			IRfNamedElement defaultCaseItemMember = null;
			ArrayDeque<ActionBlockHeader> ifConditions = new ArrayDeque<>();
			
			for(IRfNamedElement member : members) {
				guardian.checkBuildCanceled();
				
				// Only the first child whose first condition is the implicit "others" is deferred.
				// It is converted after the loop so that the default case item always ends up last
				// among the children.
				if(hasDefaultCaseItemMember && defaultCaseItemMember==null && member instanceof IRfActionBlockElement) {
					final List<IHidObject> conditions =  ((IRfActionBlockElement) member).computeConditionOperator(evaluator, guardian, true);
					if(conditions!=null && !conditions.isEmpty()) {
						final IHidObject condition = conditions.get(0);
						
						if(HidUtils.isHidImplicit(condition) && ((IHidImplicit) condition).isOthers()) {
							defaultCaseItemMember = member;
							continue;
						}
					}
				}
				
				if (member instanceof IRfAssertExpectElement) {
					if (((IRfAssertExpectElement) member).isImmediateAssert() //
							|| ((IRfAssertExpectElement) member).isImmediateAssume() //
							|| ((IRfAssertExpectElement) member).isConcurrentAssertionStatement()) {
						IHidOperator prog = convertVlogAssert((IRfAssertExpectElement) member, alwaysBlockEventControl);
						if(prog!=null) {
							// A concurrent assertion found inside an always block whose event
							// control is a Verilog event control is also reported through
							// embeddedQAssertions, in addition to being collected.
							if(embeddedQAssertions!=null && prog instanceof ConcurrentAssertStatement && alwaysBlockEventControl!=null && alwaysBlockEventControl.get()!=null && alwaysBlockEventControl.get().isVlogEventControl()) {
								embeddedQAssertions.add((ConcurrentAssertStatement) prog);
							}
							collector.accept(member, prog);
							continue;
						} 
					} else if(((IRfAssertExpectElement) member).isImmediateCover()) {
						guardian.setLineNumber(((IRfAssertExpectElement) member).getLine());
						guardian.logError("Fail to evaluate immediate cover (not supported yet)");
					}
					
					// An assertion that did not convert, or an immediate cover, is skipped in
					// interpreter mode. In other modes it stops the conversion with
					// UnknownScopeEvaluationException.
					if(guardian.isInterpreter()) {
						continue;
					}
					
					throw new UnknownScopeEvaluationException("assert/assume/cover/expect/restrict", member.getOffset(), member.getLine());
				} else if(member instanceof IRfActionBlockElement) {
					// randsequence is never supported and is handled like unsupported assertions.
					// randcase is rejected only outside the interpreter, so in interpreter mode it
					// goes on to convertScope.
					if(((IRfActionBlockElement) member).hasBlockQualifier(BlockQualifier.RANDSEQUENCE)) {
						guardian.setLineNumber(member.getLine());
						guardian.logError("Fail to evaluate randsequence (not supported yet)");
						
						if(guardian.isInterpreter()) {
							continue;
						}
						
						throw new UnknownScopeEvaluationException("randsequence", member.getOffset(), member.getLine());
					} else if(!guardian.isInterpreter() && ((IRfActionBlockElement) member).hasBlockQualifier(BlockQualifier.RANDCASE)) {
						guardian.setLineNumber(member.getLine());
						guardian.logError("Fail to evaluate randcase (not supported yet)");
						throw new UnknownScopeEvaluationException("randcase", member.getOffset(), member.getLine());
					}
				}
				
				if(evaluator.isInterpreter() && member instanceof IRfWaitElement && ((IRfWaitElement)member).isWaitOrder()) {
					IHidOperator prog = convertVlogWaitOrder((IRfWaitElement) member);
					if(prog!=null) {
						collector.accept(member, prog);
						continue;
					}
					
				}
				
				IHidOperator prog;
				
				prog = convertScope(member, ifConditions, alwaysBlockEventControl, embeddedQAssertions, caseConditions, false);
				if(prog!=null) {
					collector.accept(member, prog);
					continue;
				}
				
				prog = convertFieldWithoutInitialValue(member);
				if(prog!=null) {
					collector.accept(member, prog);
					continue;
				}
								
				prog = convertVHDLFieldAlias(member);
				if(prog!=null) {
					collector.accept(member, prog);
					continue;
				}
				
				// else ignored (functions and declarations were treated)
				if(guardian.isInterpreter() //
					&& !(member instanceof IRfFunctionCallElement) //
					&& !(member instanceof IRfFieldElement) //
					&& !(member instanceof IRfActionBlockElement) //
					&& !(member instanceof IRfTypeAliasElement) //
					&& !(member instanceof IRfCompositeTypeElement) //
				) {
					String msg = new StringBuilder().append("Unsupported scope '").append(member).append("'").toString();
					guardian.logWarning(msg, member.getDeclaration());
				}
			}
			
			if(defaultCaseItemMember!=null) {
				IHidOperator prog = convertScope(defaultCaseItemMember, ifConditions, alwaysBlockEventControl, embeddedQAssertions, caseConditions, false);
				if(prog!=null) {
					collector.accept(defaultCaseItemMember, prog);
				}
			}
		}
		
		/**
		 * @param namedElement the rf named element
		 * @param progs the progs
		 * @param alwaysBlockEventControl the always block event control
		 * @param embeddedQAssertions the embedded q assertions
		 * @param caseConditions the case conditions
		 */
		private void visitMembers(IRfNamedElement namedElement, List<IHidObject> progs, Supplier<HidOperator> alwaysBlockEventControl, List<ConcurrentAssertStatement> embeddedQAssertions, ArrayDeque<ActionBlockHeader> caseConditions) {
			// For an always block, the first Verilog event-control operator already collected from
			// the block's own holder becomes the supplier handed to the children, in place of the
			// caller's supplier. It then reaches assertions nested at any depth below.
			if(namedElement instanceof IRfActionBlockElement && ((IRfActionBlockElement) namedElement).isAlways() && !progs.isEmpty()) {
				for(IHidObject prog : progs) {
					if(prog instanceof HidOperator && ((HidOperator) prog).isVlogEventControl()) {
						alwaysBlockEventControl = () -> (HidOperator) prog;
						break;
					}
				}
			}
			visitMembers(namedElement, (ignored, prog) -> progs.add(prog), alwaysBlockEventControl, embeddedQAssertions, caseConditions);
		}

		/**
		 * Builds a new stack for a block's children. It carries the last header from the parent
		 * level only when that header is a case or randcase, so case items inside the case block
		 * can pop it. Example: after a CASE header is pushed, the children get a stack holding
		 * only that header.
		 */
		private ArrayDeque<ActionBlockHeader> internalNewCaseItemConditions(ArrayDeque<ActionBlockHeader> prevCaseItemConditions) {
			final ArrayDeque<ActionBlockHeader> newCaseItemConditions = new ArrayDeque<>();
							
			if(prevCaseItemConditions!=null && !prevCaseItemConditions.isEmpty()) {
				final ActionBlockHeader lastCaseItemCondition = prevCaseItemConditions.getLast();
				if(lastCaseItemCondition.qualifier == BlockQualifier.CASE
						|| lastCaseItemCondition.qualifier == BlockQualifier.CASEX
						|| lastCaseItemCondition.qualifier == BlockQualifier.CASEZ
						|| lastCaseItemCondition.qualifier == BlockQualifier.RANDCASE) {
					newCaseItemConditions.add(lastCaseItemCondition);
				}
				
			}
			return newCaseItemConditions;
		}

		/**
		 * @param assertElement the r f assert element
		 * @param alwaysBlockEventControl the always block event control
		 * @return the i hid operator
		 */
		private IHidOperator convertVlogAssert(IRfAssertExpectElement assertElement, Supplier<HidOperator> alwaysBlockEventControl) {
			// A concurrent assertion is converted only when the guardian enables concurrent
			// assertions. Immediate assert and assume are always converted. A missing declaration
			// gives null because the statement position comes from it.
			final boolean isImmediate = assertElement.isImmediateAssert() || assertElement.isImmediateAssume();
			if(!isImmediate && !guardian.isConcurrentAssertionEnabled()) {
				return null;
			}
			
			IRfDefElement declaration = assertElement.getDeclaration();
			if(declaration == null) {
				return null;
			}
			
			// computing marks
			int startOffset = declaration.getStartOffset();
			int startVirtualOffset = declaration.getStartVirtualOffset();
			int startLine = declaration.getStartLine();
			
			// visiting children
			final IHidObject[] ifProg = new IHidObject[1];
			final IHidObject[] elseProg = new IHidObject[1];
			
			// Children tagged ASSERT_ELSE become the fail action. Any other converted child
			// becomes the pass action, and the last such child wins. No always-block supplier or
			// assertion list is passed on.
			visitMembers(assertElement, (assertMember, prog) -> {
				if(assertMember instanceof IRfActionBlockElement && ((IRfActionBlockElement) assertMember).hasBlockQualifier(BlockQualifier.ASSERT_ELSE)) {
					elseProg[0] = prog;
				} else {
					ifProg[0] = prog;
				}
				
			}, null, null, new ArrayDeque<>());
			
			// creating statement
	
			if(ifProg[0] == null && isImmediate) {
				List<IHidObject> progs = new ArrayList<IHidObject>();
				visitHidHolder(assertElement, null, progs);
				
				if(!progs.isEmpty()) {
					ifProg[0] = progs.get(0);
				}
			}
	
			if(isImmediate) {
				return HidEvalCenter.INSTANCE.createAssertStatement(assertElement, assertElement.getExpression(), ifProg[0], elseProg[0], startOffset, startVirtualOffset, startLine);
			}
			

			final HidOperator alwaysEventControlOperator = alwaysBlockEventControl != null ? alwaysBlockEventControl.get() : null;
			
			final ConcurrentAssertStatement qAssertStatement = (ConcurrentAssertStatement) HidEvalCenter.INSTANCE.createConcurrentAssertStatement(assertElement,//
					assertElement.getExpression(), //
					ifProg[0], elseProg[0], //
					startOffset, startVirtualOffset, startLine);

			// A concurrent assertion whose condition is not an operator, or whose temporal model
			// cannot be built with the enclosing always block's event control, is logged and gives
			// null.
			IHidObject condition = qAssertStatement.getLHValue();
			if(!HidUtils.isOperator(condition)) {
				guardian.logError(new StringBuilder().append("Fail to create concurrent assertion statement '").append(HidUtils.toNiceString(condition)).append("'.").toString());
				return null;
			}
			
			final AssertTM assertTM = qAssertStatement.transformConcurrentAssert(qAssertStatement, evaluator, assertElement, alwaysEventControlOperator, guardian);
			if(assertTM==null) {
				guardian.logError(new StringBuilder().append("Fail to create concurrent assertion statement '").append(HidUtils.toNiceString(condition)).append("'.").toString());
				return null;
			}
			
			return qAssertStatement;
		}
		
		/**
		 * @param wait the wait
		 * @return the i hid operator
		 */
		private IHidOperator convertVlogWaitOrder(IRfWaitElement wait) {
			// Same layout as assertions: ASSERT_ELSE children give the else branch, and other
			// converted children give the then branch. If no child gave a then branch, the first
			// operator collected from the wait's own holder is used.
			IRfDefElement declaration = wait.getDeclaration();
			if(declaration == null) {
				return null;
			}
			
			// computing marks
			int startOffset = declaration.getStartOffset();
			int startVirtualOffset = declaration.getStartVirtualOffset();
			int startLine = declaration.getStartLine();
			
			// visiting children
			final IHidObject[] ifProg = new IHidObject[1];
			final IHidObject[] elseProg = new IHidObject[1];
			
			visitMembers(wait, (waitMember, prog) -> {
				if(waitMember instanceof IRfActionBlockElement && ((IRfActionBlockElement) waitMember).hasBlockQualifier(BlockQualifier.ASSERT_ELSE)) {
					elseProg[0] = prog;
				} else {
					ifProg[0] = prog;
				}
				
			}, null, null, new ArrayDeque<>());
			
			if(ifProg[0] == null) {
				List<IHidObject> progs = new ArrayList<IHidObject>();
				visitHidHolder(wait, null, progs);
				if(!progs.isEmpty()) {
					ifProg[0] = progs.get(0);
				}
			}
			
			return HidEvalCenter.INSTANCE.createWaitOrderStatement(wait, wait.getExpression(), ifProg[0], elseProg[0], startOffset, startVirtualOffset, startLine);
		}

		/**
		 * @param member the rf named element
		 * @return the i hid operator
		 */
		private IHidOperator convertVHDLFieldAlias(IRfNamedElement member) {
			// Handles only a VHDL alias whose translated type is a field. The first
			// alias-declaration operator supplies the value, through its left-hand side and its
			// occurrence, for a declaration with an initial value. In every other case it returns
			// null.
			if(member.getLanguageKind()!=LanguageKind.VHDL) {
				return null;
			}
			
			if(!(member instanceof IRfTypeAliasElement)) {
				return null;
			}
			
			final IRfNamedElement translatedCandidate = ((IRfTypeAliasElement) member).getTranslatedType();
			if(!(translatedCandidate instanceof IRfFieldElement)) {
				return null;
			}
			
			final List<IHidOperator> operators = member.getHidOperators(new HidOperatorQualifier[] {HidOperatorQualifier.IS_ALIAS_DECLARATION}, true, true);
			if(operators==null || operators.isEmpty()) {
				return null;
			}
				
			final IHidOperator operator = operators.get(0);
			return HidEvalCenter.INSTANCE.createDeclarationWithInitialValue((IRfFieldElement) member, operator.getLHValue(), operator.getOccurrence());
		}

		/**
		 * @param member the rf named element
		 * @return the i hid operator
		 */
		private IHidOperator convertFieldWithoutInitialValue(IRfNamedElement member) {
			// Declarations without an initial value are emitted only for plain fields. Implicit
			// result variables, VHDL loop parameters, and foreach loop variables are left out.
			if(member instanceof IRfFieldElement && ((IRfFieldElement) member).getInitialValue(false) == null && !(member instanceof IRfTypeAliasElement)) {
				// The implicit result variable and VHDL loop parameters are excluded here. The
				// foreach check below excludes variables declared directly in a foreach block.
				if(member instanceof IResultImplicitVariable) {
					return null;
				} else if(((IRfFieldElement) member).getFieldKind() == IRfFieldElement.VHDL_LOOP_PARAMETER) {
					return null;
				}
				
				IRfScopeElement enclosingScope = member.getEnclosingScope();
				if(enclosingScope instanceof IRfActionBlockElement && ((IRfActionBlockElement) enclosingScope).hasBlockQualifier(BlockQualifier.FOREACH)) {
					return null;
				}
				
				return HidEvalCenter.INSTANCE.createDeclaration((IRfFieldElement) member);
			}
			return null;
		}

		/**
		 * @param namedElement the rf named element
		 * @return the i hid operator
		 */
		public IHidOperator convertConstraint(IRfNamedElement namedElement) {
			// Constraint operators from the element's holder and from its direct local members are
			// converted into progs. Each original-to-converted pair goes into an identity map, so
			// operators that compare equal stay separate keys. The mapping pass must run after
			// this collection, because the map is only filled during it.
			guardian.checkBuildCanceled();
			
			if(!(namedElement instanceof IRfConstraintElement)) {
				return null;
			}
			
			IRfDefElement declaration = namedElement.xGetDeclaration();
			if(declaration == null) {
				return null;
			}
			
			// visiting hid holder ...
			
			// visiting rf members ...
			ArrayListContainer<IHidObject> progs = new ArrayListContainer<>(16);
			final Map<IHidOperator, IHidOperator> conversionMap = new IdentityHashMap<>();
			
			HidEvalHidObjectConstraintVisitor visitor = new HidEvalHidObjectConstraintVisitor(progs, conversionMap, guardian);
			IHidHolder ownHidHolder = namedElement.getHidHolder();
			if(ownHidHolder!=null) {
				ownHidHolder.visitHidObject(null, visitor);
			}

			// visiting children
			Collection<? extends IRfNamedElement> members = namedElement.xGetLocalMembers();
			if(members!=null) {				
				for(IRfNamedElement member : members) {
					IHidHolder memberHidHolder = member.getHidHolder();
					if(memberHidHolder!=null) {
						memberHidHolder.visitHidObject(null, visitor);
					}
				}							
			}
			
			// Walks the constraint's operators again and gives every converted if, foreach or
			// constraint block that is a BlockStatement this constraint's scope as its named
			// element.
			namedElement.visitHidObject(null, new HidEvalConstraintMappingVisitor(conversionMap));

			// creating statement
			int startOffset = declaration.getStartOffset();
			int startVirtualOffset = declaration.getStartVirtualOffset();
			int startLine = declaration.getStartLine();
			
			return HidEvalCenter.INSTANCE.createStatement(namedElement, OperatorType.SEQ_BLOCK_STATEMENT.id, startOffset, startVirtualOffset, startLine, true, progs);
		}
		
		/**
		 * @param namedElement the rf named element
		 * @return the i hid operator
		 */
		public IHidOperator convertCovergroup(IRfNamedElement namedElement) {
			// Options and sampling events come from the covergroup's own holder. A user-defined,
			// non-predefined method is converted as the sample event only while the event list is
			// still empty. Because of that, one converted method at most is added, and none is
			// added when the holder already supplied events.
			guardian.checkBuildCanceled();
			
			if(!(namedElement instanceof IRfCovergroup)) {
				return null;
			}

			// Covergroup Internals
			Map<String, IHidOperator> covergroupOptions = new HashMap<>();
			
			final List<IHidOperator> covergroupEvents = new ArrayList<>();
			
			IHidHolder hidHolder = ((IRfCovergroup)namedElement).getHidHolder();
			if(hidHolder != null) {
				hidHolder.visitHidObject(null, new HidEvalElementCovergroupVisitor(this, covergroupEvents, covergroupOptions));
			}			

			List<CoverpointStatement> coverpoints = new ArrayList<>();
			
			// Visiting children
			Collection<? extends IRfNamedElement> members = namedElement.getMembers(true, true);
			if(members!=null && !members.isEmpty()) {				
				for(IRfNamedElement member : members) {
					if(member instanceof IRfCoverpoint) {
						CoverpointStatement coverpoint = convertCoverpoint(member);
						if(coverpoint != null) {
							coverpoints.add(coverpoint);
						}
					} else if(member instanceof IRfMethodElement //
							&& !member.isPredefined()
							&& covergroupEvents.isEmpty()) {
						// user defined sample function
						IHidOperator sampleFunctionEvent = convertScope(member, new ArrayDeque<>(), null, null, new ArrayDeque<>(), false);
						if(sampleFunctionEvent != null) {
							covergroupEvents.add(sampleFunctionEvent);
						}						
					}
				}
			}
			
			
			//creating statement
			IRfDefElement declaration = namedElement.xGetDeclaration();
			int startOffset;
			int startVirtualOffset;
			int startLine;
			
			// When the covergroup has no declaration, its position marks are -1 and the covergroup
			// is still created.
			if(declaration == null) {
				startOffset = -1;
				startVirtualOffset = -1;
				startLine = -1;
				
				return HidEvalCenter.INSTANCE.createCovergroup((IRfCovergroup)namedElement, startOffset, startVirtualOffset, startLine, coverpoints, covergroupOptions, covergroupEvents);
			}
			
			startOffset = declaration.getStartOffset();
			startVirtualOffset = declaration.getStartVirtualOffset();
			startLine = declaration.getStartLine();
			
			return HidEvalCenter.INSTANCE.createCovergroup((IRfCovergroup)namedElement, startOffset, startVirtualOffset, startLine, coverpoints, covergroupOptions, covergroupEvents);
		}
		
		/**
		 * The coverpoint visitor writes the expression and the default bin through one-element
		 * arrays. Bins and options are collected into the lists passed to it. A coverpoint without
		 * a declaration gives null and is then left out of the covergroup.
		 */
		private CoverpointStatement convertCoverpoint(IRfNamedElement namedElement) {
			guardian.checkBuildCanceled();
			
			if(!(namedElement instanceof IRfCoverpoint)) {
				return null;
			}
			
			IRfDefElement declaration = namedElement.xGetDeclaration();
			if(declaration == null) {
				return null;
			}
			
			// Coverpoint Internals
			List<BinAssignmentStatement> coverpointBins = new ArrayList<>();
			
			Map<String, IHidOperator> coverpointOptions = new HashMap<>();
			
			final BinAssignmentStatement[] coverpointDefaultBin = new BinAssignmentStatement[1];
			
			final IHidObject[] coverpointExpression = new IHidObject[1];
			
			IHidHolder hidHolder = ((IRfCoverpoint) namedElement).getHidHolder(); 
			if(hidHolder != null) {
				hidHolder.visitHidObject(null, new HidEvalElementCoverpointVisitor(this, coverpointDefaultBin, namedElement, coverpointBins,
						coverpointOptions, coverpointExpression));
			}
						
			//creating statement
			int startOffset = declaration.getStartOffset();
			int startVirtualOffset = declaration.getStartVirtualOffset();
			int startLine = declaration.getStartLine();
			
			return HidEvalCenter.INSTANCE.createCoverpoint((IRfCoverpoint) namedElement, startOffset, startVirtualOffset, startLine, coverpointExpression[0], coverpointBins, coverpointDefaultBin[0], coverpointOptions);
		}


		/**
		 * @param namedElement the rf named element
		 * @param header the header
		 * @param progs the progs
		 */
		private void visitHidHolder(IRfNamedElement namedElement, ActionBlockHeader header, List<IHidObject> progs) {
			// The filter visitor is told whether the element is VHDL, because VHDL method-call
			// accesses are turned into placeholders even outside the interpreter.
			guardian.checkBuildCanceled();
			
			IHidHolder ownHidHolder = namedElement.getHidHolder();
			if(ownHidHolder==null) {
				return;
			}
			
			ownHidHolder.visitHidObject(null, new HidEvalHidObjectFilterVisitor(progs, header, ELUtils.isVHDL(namedElement), guardian));
		}
		
		/**
		 * @param namedElement the rf named element
		 * @return true if valid scope, false otherwise
		 */
		private static boolean isValidScope(IRfNamedElement namedElement) {
			// Decides which members convertScope treats as scopes. Ordered waits are excluded
			// because visitMembers converts them through convertVlogWaitOrder. Immediate covers
			// are excluded as well.
			if(namedElement instanceof IRfActionBlockElement) {
				return true;
			} else if(namedElement instanceof IRfMethodElement) {
				return true;
			} else if(namedElement instanceof IRfWaitElement && !((IRfWaitElement)namedElement).isWaitOrder()) {
				return true;
			} else if(namedElement instanceof IRfAssertExpectElement && ((IRfAssertExpectElement) namedElement).isImmediateAssert()) {
				return true;
			} else if(namedElement instanceof IRfAssertExpectElement && ((IRfAssertExpectElement) namedElement).isImmediateAssume()) {
				return true;
			} else if(namedElement instanceof IRfAssertExpectElement && ((IRfAssertExpectElement) namedElement).isConcurrentAssertionStatement()) {
				return true;
			} else if(namedElement instanceof IRfPropertySequence) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Case sensitivity is true only for Verilog. For IF, ELSIF, CASE, CASEX, CASEZ and the
		 * loop kinds, a null or empty condition list gives a null header, so the block is then
		 * converted as a plain block.
		 */
		private ActionBlockHeader extractActionBlockHeader(IRfActionBlockElement actionBlock, ArrayDeque<ActionBlockHeader> ifConditions, //
				ArrayDeque<ActionBlockHeader> caseItemConditions) {
			if(actionBlock==null) {
				return null;
			}
			
			final boolean isCaseSensitive = LanguageKind.VLOG == actionBlock.getLanguageKind();
			
			if(actionBlock.hasBlockQualifier(BlockQualifier.IF)) {
				final List<IHidObject> conditions = actionBlock.computeConditionOperator(evaluator, guardian, true);
				if(conditions==null || conditions.isEmpty()) {
					return null;
				} 
				
				final IHidObject condition = conditions.get(0);
				final ActionBlockHeader ifHeader = new ActionBlockHeader(BlockQualifier.IF, condition, isCaseSensitive);
				ifConditions.addLast(ifHeader);
				
				return ifHeader;
			} else if(actionBlock.hasBlockQualifier(BlockQualifier.ELSIF)) {
				// ELSIF and ELSE take the previous if or elsif header off the sibling stack. If
				// the stack is empty, there is no header. ELSIF pushes itself back so a later
				// elsif or else can follow it. ELSE does not push itself, which closes the chain.
				final ActionBlockHeader ifHeader = ifConditions.pollLast();
				if(ifHeader==null) {
					return null;
				} 
				
				final List<IHidObject> conditions = actionBlock.computeConditionOperator(evaluator, guardian, true);
				if(conditions==null || conditions.isEmpty()) {
					return null;
				} 
				
				final IHidObject condition = conditions.get(0);
				final ActionBlockHeader elsifHeader = new ActionBlockHeader(BlockQualifier.ELSIF, condition, isCaseSensitive);
				elsifHeader.statement = ifHeader.statement;
				
				ifConditions.addLast(elsifHeader);
				return elsifHeader;
			} else if(actionBlock.hasBlockQualifier(BlockQualifier.ELSE)) {
				final ActionBlockHeader ifHeader = ifConditions.pollLast();
				if(ifHeader==null) {
					return null;
				} 
				
				final ActionBlockHeader elseHeader = new ActionBlockHeader(BlockQualifier.ELSE, null, isCaseSensitive);
				elseHeader.statement = ifHeader.statement;

				return elseHeader;
			} else if(actionBlock.hasBlockQualifier(BlockQualifier.CASE)) {
				final List<IHidObject> conditions = actionBlock.computeConditionOperator(evaluator, guardian, true);
				if(conditions==null || conditions.isEmpty()) {
					return null;
				} 
				
				final IHidObject condition = conditions.get(0);
				final ActionBlockHeader caseHeader = new ActionBlockHeader(BlockQualifier.CASE, condition, isCaseSensitive);
				caseHeader.caseQualifier = BlockQualifier.CASE;

				caseItemConditions.addLast(caseHeader);
				return caseHeader;
			} else if(actionBlock.hasBlockQualifier(BlockQualifier.CASEZ)) {
				final List<IHidObject> conditions = actionBlock.computeConditionOperator(evaluator, guardian, true);
				if(conditions==null || conditions.isEmpty()) {
					return null;
				} 
				
				final IHidObject condition = conditions.get(0);
				final ActionBlockHeader caseHeader = new ActionBlockHeader(BlockQualifier.CASEZ, condition, isCaseSensitive);
				caseHeader.caseQualifier = BlockQualifier.CASEZ;

				caseItemConditions.addLast(caseHeader);
				return caseHeader;
				
			} else if(actionBlock.hasBlockQualifier(BlockQualifier.CASEX)) {
				final List<IHidObject> conditions = actionBlock.computeConditionOperator(evaluator, guardian, true);
				if(conditions==null || conditions.isEmpty()) {
					return null;
				} 
				
				final IHidObject condition = conditions.get(0);
				final ActionBlockHeader caseHeader = new ActionBlockHeader(BlockQualifier.CASEX, condition, isCaseSensitive);
				caseHeader.caseQualifier = BlockQualifier.CASEX;

				caseItemConditions.addLast(caseHeader);
				return caseHeader;
			} else if(actionBlock.hasBlockQualifier(BlockQualifier.RANDCASE)) {
				final ActionBlockHeader caseHeader = new ActionBlockHeader(BlockQualifier.RANDCASE, null, isCaseSensitive);
				caseHeader.caseQualifier = BlockQualifier.RANDCASE;
				
				caseItemConditions.addLast(caseHeader);
				
				return caseHeader;	
			} else if(actionBlock.hasBlockQualifier(BlockQualifier.CASE_ITEM)) {
				// A case item takes the previous case or case-item header off the stack and
				// inherits its case qualifier and statement. A default "others" item is not pushed
				// back, so an item after it still finds the earlier header.
				final ActionBlockHeader prevCaseItemHeader = caseItemConditions.pollLast();
				if(prevCaseItemHeader==null) {
					return null;
				}
				
				final List<IHidObject> conditions = actionBlock.computeConditionOperator(evaluator, guardian, true);
				if(conditions==null) {
					return null;
				}
				
				// use first condition
				final IHidObject condition = conditions.get(0);
				
				final ActionBlockHeader caseItemHeader = new ActionBlockHeader(BlockQualifier.CASE_ITEM, condition, isCaseSensitive);
				caseItemHeader.caseQualifier = prevCaseItemHeader.caseQualifier;
				caseItemHeader.statement = prevCaseItemHeader.statement;
				
				boolean isOthers = HidUtils.isHidImplicit(condition) && ((IHidImplicit)condition).isOthers();

				if(!isOthers) {
					caseItemConditions.addLast(caseItemHeader);
				}

				return caseItemHeader;
			} else if(actionBlock.hasBlockQualifier(BlockQualifier.RANDCASE_ITEM)) {
				final ActionBlockHeader prevCaseItemHeader = caseItemConditions.pollLast();
				if(prevCaseItemHeader==null) {
					return null;
				}
				
				final List<IHidObject> conditions = actionBlock.computeConditionOperator(evaluator, guardian, true);
				if(conditions==null) {
					return null;
				}
				
				final IHidObject weight = conditions.get(0);
				if(weight==null) {
					return null;
				}
				
				final ActionBlockHeader caseItemHeader = new ActionBlockHeader(BlockQualifier.RANDCASE_ITEM, weight, isCaseSensitive);
				caseItemHeader.caseQualifier = prevCaseItemHeader.caseQualifier;
				caseItemHeader.statement = prevCaseItemHeader.statement;
				
				caseItemConditions.addLast(caseItemHeader);
				
				return caseItemHeader;
			} else if(actionBlock.hasBlockQualifier(BlockQualifier.FOREVER)) {
				return new ActionBlockHeader(BlockQualifier.FOREVER, null, isCaseSensitive);
			} else if(actionBlock.hasBlockQualifier(LOOP_BLOCK_QUALIFIER)) {
				final List<IHidObject> conditions = actionBlock.computeConditionOperator(evaluator, guardian, true);
				if(conditions==null || conditions.isEmpty()) {
					return null;
				} 
				
				// For these loop kinds the condition list is indexed as initialisation (0),
				// condition (1) and step (2). REPEAT, WHILE, DO and FOREACH use only the element
				// at index 1, while FOR uses all three.
				if(actionBlock.hasBlockQualifier(BlockQualifier.REPEAT)) {
					return new ActionBlockHeader(BlockQualifier.REPEAT, conditions.get(1), isCaseSensitive);
				} else if(actionBlock.hasBlockQualifier(BlockQualifier.WHILE)) {
					return new ActionBlockHeader(BlockQualifier.WHILE, conditions.get(1), isCaseSensitive);
				} else if(actionBlock.hasBlockQualifier(BlockQualifier.DO)) {
					return new ActionBlockHeader(BlockQualifier.DO, conditions.get(1), isCaseSensitive);
				} else if(actionBlock.hasBlockQualifier(BlockQualifier.FOREACH)) {
					return new ActionBlockHeader(BlockQualifier.FOREACH, conditions.get(1), isCaseSensitive);
				}
				
				ActionBlockHeader header = new ActionBlockHeader(BlockQualifier.FOR, conditions.get(1), isCaseSensitive);
				header.forInit = conditions.get(0);
				header.forStep = conditions.get(2);
				
				return header;
			}
			
			// A block with none of the qualifiers above falls back to the fork check. A plain
			// sequential block therefore gets no header.
			final ActionBlockHeader header = extractForkJoinHeader(actionBlock);
			if(header!=null) {
				return header;
			}
			
			return null;
		}
		
		/**
		 * Fork headers never carry a condition and are always case-sensitive, whatever the block's
		 * language.
		 */
		private ActionBlockHeader extractForkJoinHeader(IRfActionBlockElement actionBlock) {
			if(actionBlock==null) {
				return null;
			}
			
			if(actionBlock.hasBlockQualifier(BlockQualifier.FORK_JOIN_NONE)) {
				return new ActionBlockHeader(BlockQualifier.FORK_JOIN_NONE, null, true);
			} else if(actionBlock.hasBlockQualifier(BlockQualifier.FORK_JOIN_ANY)) {
				return new ActionBlockHeader(BlockQualifier.FORK_JOIN_ANY, null, true);
			} else if(actionBlock.hasBlockQualifier(BlockQualifier.FORK_JOIN)) {
				return new ActionBlockHeader(BlockQualifier.FORK_JOIN, null, true);
			} 
			
			return null;
		}

	}

	/**
	 * Visits the operators of one holder and collects only those that act as statements.
	 * Declarations are expanded per field, for-loop initialisation is moved into the header, and
	 * the loop condition and step are left out. The holder's scope and parser path arrive through
	 * setHolder and setParserPath before the visit.
	 */
	private static class HidEvalHidObjectFilterVisitor implements IHidVisitor<IHidObject> {
		private List<IHidObject> collected;
		private ActionBlockHeader header;
		private IHidEvaluationGuardian guardian;
		private boolean isInterpreter;
		private IRfNamedElement scope;
		private boolean isVhdl;
		private ParserPath parserPath;
		private IRfDefElement nonExternFunctionScopeDef;
		
		public HidEvalHidObjectFilterVisitor(List<IHidObject> collected, ActionBlockHeader header, boolean isVhdl, IHidEvaluationGuardian guardian) {
			this.collected = collected;
			this.header = header;
			this.guardian = guardian;
			this.isVhdl = isVhdl;
			
			if(guardian!=null) {
				this.isInterpreter = guardian.isInterpreter();
			}
		}
		
		@Override
		public boolean enterEncryptedHolder() {
			return true;
		}
		
		/**
		 * Returns true only when the use has an index equal to the scope's declaration index, lies
		 * in the same project file as the out-of-class definition, and falls within that
		 * definition's line range. The offset is checked only when the occurrence has no positive
		 * virtual offset.
		 */
		boolean isInsideDef(HidOccurrence occ, int useIndex) {
			final IRfDefElement declaration = nonExternFunctionScopeDef;
			if (declaration == null || scope == null) {
				return false;
			}
			final IRfSingleLangProject rfProject = scope.getRfProject();
			final ParserPath defParserPath = declaration.getParserPath();
			if(defParserPath == null) {
				return false;
			}
			final int defIndex = scope.getDeclarationIndex();
			if(defIndex < 0) {
				return false;
			}
			if(useIndex > defIndex) {
				return false;
			}
			if(useIndex != defIndex) {
				return false;
			}
			int useFileIndex = rfProject.getFileIndex(parserPath);
			int defFileIndex = rfProject.getFileIndex(defParserPath);
			if(useFileIndex != defFileIndex) {
				return false;
			}
			int defStartLine = declaration.getStartLine();
			int defEndLine = declaration.getEndLine();
			int defEndOffset = declaration.getEndOffset();
			int defStartOffset = declaration.getStartOffset();
			int useLine = occ.getLine();
			int useOffset = occ.getVirtualOffset() > 0 ? -1 : occ.getOffset();
			if(useLine > defEndLine || useLine < defStartLine) {
				return false;
			}
			if(useOffset != -1) {
				if(useOffset > defEndOffset || useOffset < defStartOffset) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Bare statement HIDs and statement accesses with arguments become method-call
		 * placeholders placed at the HID's position. Operators go through filterOperator. Every
		 * branch returns true, so the visit never stops early.
		 */
		@Override
		public boolean visit(IHidObject obj) {
			guardian.checkBuildCanceled();
			
			Hid hid;
			IHidOperator msp;
			switch(obj.getHidKind()) {
				case HID: {
					if(!isInterpreter) {
						return true;
					}
					hid = (Hid) obj;
					if(hid.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER) && !hid.hasAccesses()) {
						msp = HidEvalCenter.INSTANCE.createMethodCallPlaceholder(hid, hid.getOffset(), hid.getVirtualOffset(), hid.getLine());
						if(msp!=null) {
							collected.add(msp);
						}
						return true;
					}

					return true;
				}
				case ACCESS: {
					if(!isInterpreter && !isVhdl) {
						return true;
					}
					Hid parentHid = ((HidAccess)obj).getParentHid();
					if (parentHid.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER)
							&& obj instanceof IHidAccessArgs) {
						IHidOperator hidAccessMethodPlaceHolder = HidEvalCenter.INSTANCE.createMethodCallPlaceholder(obj,
								parentHid.getOffset(),
								parentHid.getVirtualOffset(),
								parentHid.getLine());
						if (hidAccessMethodPlaceHolder != null) {
							collected.add(hidAccessMethodPlaceHolder);
						}
						return true;
					}
					return true;
				}
				case OPERATOR: {
					HidOperator operator = (HidOperator) obj;
					filterOperator(operator);
					return true;
				}
			}
			return true;
		}
		
		/**
		 * Declarations are filtered separately. If a declaration is part of the for
		 * initialisation, its converted form replaces the matching entry there and is not added to
		 * the body. Example: an init block whose second entry is this declaration gets index 1
		 * replaced with the first accepted declaration.
		 */
		private void filterOperator(HidOperator operator) {
			if (operator == null) {
				return;
			}
			if (operator.hasOccurrence(HidQualifierCache.ALL_DECLARATION_QUALIFIERS)) {
				List<IHidOperator> accepted = internalFilterDeclOperator(operator);
				if (accepted == null || accepted.isEmpty()) {
					return;
				}
				int index = indexOfOperator(header == null ? null : header.forInit, operator);
				if(index >= 0) {
					if(header.forInit instanceof SeqBlockStatement) {
						((ArrayListContainer<IHidObject>)((SeqBlockStatement)header.forInit).getRHValues()).set(index, accepted.get(0));
					} else {
						header.forInit = accepted.get(0);
					}
					// isolate initialization
					return;
				}
				collected.addAll(accepted);
				return;
			}
			IHidOperator accepted = internalFilterOperator(operator);
			if (accepted == null) {
				return;
			}
			// The loop condition and step are not collected, because internalCreateHeaderStatement
			// adds them to the loop statement itself. Initialisation entries are replaced in place
			// with the accepted form.
			if(header!=null) {
				if(header.condition == operator) {
					// ignore, condition will be added later
					return;
				}
				int index = indexOfOperator(header.forStep, operator);
				if(index >= 0) {
					// ignore step, it will be added later
					return;
				}
				index = indexOfOperator(header.forInit, operator);
				if(index >= 0) {
					// isolate initialization
					if(header.forInit instanceof SeqBlockStatement) {
						((ArrayListContainer<IHidObject>) ((SeqBlockStatement) header.forInit).getRHValues()).set(index, accepted);
					} else {
						header.forInit = accepted;
					}
					return;
				}
			}
			guardian.markEvaluated(accepted);
			collected.add(accepted);
		}

		/**
		 * Matching is by reference. It gives 0 when the init or step is the operator itself, gives
		 * the position when it is an element of a sequential block, and gives -1 otherwise.
		 */
		private int indexOfOperator(IHidObject forInitOrStep, HidOperator operator) {
			if(forInitOrStep == null) {
				return -1;
			}
			if(forInitOrStep == operator) {
				return 0;
			}
			if(!(forInitOrStep instanceof SeqBlockStatement)) {
				return -1;
			}
			ListContainer<IHidObject> rhValues = ((SeqBlockStatement)forInitOrStep).getRHValues();
			if(rhValues == null || rhValues.isEmpty()) {
				return -1;
			}
			for(int i=0; i<rhValues.size(); ++i) {
				IHidObject rhValue = rhValues.get(i);
				if(rhValue == operator) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Inside an out-of-class method definition, declarations outside that definition are
		 * dropped. Without a scope, or without names on the left, the operator is kept as it is.
		 * Otherwise each name found as a local field of the scope becomes its own declaration, all
		 * sharing the operator's first right-hand value. Names that are not fields are skipped, so
		 * the result may be empty.
		 */
		private List<IHidOperator> internalFilterDeclOperator(HidOperator operator) {
			if(nonExternFunctionScopeDef != null && !isInsideDef(operator.getOccurrence(), operator.getUsageIndex())) {
				return null;
			}
			if(scope==null) {
				return Collections.singletonList(operator);
			}
			
			guardian.markEvaluated(operator);
			
			IHidObject lhValue = operator.getLHValue();
			
			List<IHidObject> initializations = null;
			if(HidUtils.isOperator(lhValue) && ((IHidOperator) lhValue).isDeclarationList()) {
				initializations = OptimizedUtils.asList(((IHidOperator)lhValue).getRHValues(), false);
			} else if(lhValue instanceof IHid) {
				initializations = Collections.singletonList(lhValue);
			}
			
			if(initializations==null || initializations.isEmpty()) {
				return Collections.singletonList(operator);
			}
			
			IHidObject initialValue = operator.getFirstRHValue();
			
			List<IHidOperator> collected = new ArrayList<>(initializations.size());
			for(IHidObject init : initializations) {
				String name = HidUtils.toNiceString(init);
				IRfNamedElement field = scope.getLocalMember(null, name, null);
				if(!(field instanceof IRfFieldElement)) {
					continue;
				}
				
				HidOperator fieldDeclaration = HidEvalCenter.INSTANCE.createDeclarationWithInitialValue((IRfFieldElement) field, initialValue, operator.getOccurrence());
				
				collected.add(fieldDeclaration);
			}
			
			return collected;
		}

		private IHidOperator internalFilterOperator(IHidOperator operator) {
			// In interpreter mode, operators carrying a with-control qualifier are never
			// collected.
			if(isInterpreter && operator.hasOccurrence(HidQualifierCache.IS_WITH_CONTROL_QUALIFIER)) {
				return null;
			}

			// An assignment whose value is a ternary with one branch equal to the target becomes a
			// guarded assignment on a shallow copy, so the original operator is not changed. If
			// the first branch matches, the copy keeps the second branch under the ternary
			// condition. If the second branch matches, the copy keeps the first branch under the
			// negated condition.
			if(operator.isAssignment()) {
				final IHidObject rhValue = operator.getFirstRHValue();
				if(rhValue instanceof HidOperator && ((HidOperator)rhValue).isConditionalTernary()) {
					IHidObject assignLhValue = operator.getLHValue();
					ListContainer<IHidObject> assignRhValues = ((HidOperator) rhValue).getRHValues();
					IHidObject condition = ((HidOperator)rhValue).getLHValue();
					
					HidOperatorOccurrence occurrence = operator.getOccurrence();
					
					HidOperator assignOperator = operator.shallowCopy();

					if(assignRhValues!=null && assignRhValues.size()==2 && assignLhValue.checkEquals(assignRhValues.get(0))) {
						assignOperator.setRHValues(assignRhValues.get(1));
						XUtils.inlineIncrement("changed ternary operator to imply operator");
						return HidEvalCenter.INSTANCE.createStatement(null, OperatorType.IF_ELSE_STATEMENT.id, null, 
							occurrence.offset, occurrence.virtualOffset, occurrence.line, null, true,
							condition,
							assignOperator,
							null);
					} else if(assignRhValues!=null && assignRhValues.size()==2 && assignLhValue.checkEquals(assignRhValues.get(1))) {
						IHidBuilders builders = rhValue.getHidBuilders();
						HidOperator notCondition = builders.buildNotOperator(condition, occurrence);
						assignOperator.setRHValues(assignRhValues.get(0));
						XUtils.inlineIncrement("changed ternary operator to imply operator");
						return HidEvalCenter.INSTANCE.createStatement(null, OperatorType.IF_ELSE_STATEMENT.id, null, 
								occurrence.offset, occurrence.virtualOffset, occurrence.line, null, true,
								notCondition,
								assignOperator,
								null);
					}
				}
			}
			
			// blocking assignment
			if(operator.hasOccurrence(HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER)) {
				return operator;
			} 
			
			// nonblocking assignment
			if(operator.hasOccurrence(HidQualifierCache.IS_NONBLOCKING_ASSIGN_QUALIFIER)) {
				return operator;
			} 
			
			if(operator.hasOccurrence(HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER)) {
				return operator;
			} 
			
			if(operator.hasOccurrence(HidQualifierCache.ALL_BLOCKING_SELECT_ASSIGN_QUALIFIERS)) {
				return operator;
			} 
			if(operator.hasOccurrence(HidQualifierCache.IS_NONBLOCKING_SELECT_ASSIGN_QUALIFIER)) {
				return operator;
			} 
			
			// return statement
			if(operator.isReturnStatement()) {
				return operator;
			} 
			
			// break statement
			if(operator.isBreakStatement()) {
				return operator;
			} 
			
			// exit statement
			if(operator.isExit()) {
				return operator;
			}
			
			// continue statement
			if(operator.isContinueStatement()) {
				return operator;
			} 
			
			// next statement
			if(operator.isNext()) {
				return operator;
			} 
			
			// increment/decrement
			if(operator.isIncrementOrDecrement() && operator.isComplete()) {
				if(operator.hasOccurrence(HidOperatorQualifier.IS_STATEMENT)) {
					return operator;
				} 
			}
			
			// LET %x(i:int) = i * 7; 
			if(operator.isLetBody()) {
				return operator;
			} 
			
			if(operator.isReport()) {
				return operator;
			}
			
			// empty function call cast 
			if(isInterpreter && operator.isVoidCast()) {
				return operator;
			} 
			
			// wait statement
			if(isInterpreter && operator.isWaitStatement()) {
				return operator;
			} 
			
			// delay control
			if(isInterpreter && operator.isVlogDelayControlStatement()) {
				if(operator.getOperatorKind()==OperatorKind.UNARY_OPERATOR) {
					return operator;
				} else if(operator.getOperatorKind()==OperatorKind.BINARY_OPERATOR) {
					return HidEvalCenter.INSTANCE.createDelayedTriggerEvent((HidOperator) operator, operator.getOccurrence());
				} else {
					return HidEvalCenter.INSTANCE.createDelayedAssignment((HidOperator) operator, operator.getOccurrence());
				}
			} 
			
			if(isInterpreter && operator.isVlogDisableForkStatement()) {
				return operator;
			}
			
			if(operator.isDisableStatement()) {
				return operator;
			}

			// -- event control
			if(isInterpreter && operator.isVlogEventControl()) {
				if(operator.getOperatorKind()==OperatorKind.UNARY_OPERATOR) {
					return operator;
				} else if(operator.getOperatorKind()==OperatorKind.BINARY_OPERATOR) {
					return HidEvalCenter.INSTANCE.createEventControlledTriggerEvent((HidOperator) operator, operator.getOccurrence(), true);
				} else {
					return HidEvalCenter.INSTANCE.createEventControlledAssignment((HidOperator) operator, operator.getOccurrence(), true);
				}
			}
			
			if(isInterpreter && operator.isVhdlEventControl()) {					
				return operator;
			}
			
			// -- event trigger
			if(isInterpreter && operator.isVlogEventTrigger()) {
				return operator;
			}
			
			// -- force 
			if(isInterpreter && operator.isForce()) {
				return operator;
			}
			
			// IF(CONDITION) 
			if(isInterpreter && operator.isIfElseStatement()) {
				return operator;
			}
			
			// PROPERTY_SPEC
			if(isInterpreter && operator.getOperatorType() == OperatorType.PROPERTY_SPEC.id) {
				return operator;
			}

			if(isInterpreter && operator.isCycleDelay()) {
				return operator;
			}
			
			// Operators matching none of the kinds above, such as plain expressions, are dropped.
			return null;
		}

		/**
		 * Only for a method in interpreter mode that has more than one declaration, the first
		 * out-of-class definition is recorded. Declaration filtering then keeps only operators
		 * inside that definition's body. Once a definition is recorded it is not cleared by later
		 * holders.
		 */
		@Override
		public void setHolder(IHidHolder holder) {
			if(holder instanceof HidHolder) {
				scope = ((HidHolder)holder).getScope();
				if(isInterpreter && scope instanceof IRfMethodElement) {
					Collection<? extends IRfDefElement> declarations = scope.getDeclarations();
					if(declarations.size() > 1) {
						for(IRfDefElement def : scope.getDeclarations()) {
							if(def.isOutOfClassDefinition()) {
								nonExternFunctionScopeDef = def;
								return;
							}
						}
					}
				}
			}
		}
		
		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}
	
	/**
	 * Converts the operators of a constraint into evaluable statements and records each
	 * original-to-converted pair in the shared map. Statement HIDs and accesses become method-call
	 * placeholders only in interpreter mode.
	 */
	private static class HidEvalHidObjectConstraintVisitor implements IHidVisitor<IHidObject> {
	
			private List<IHidObject> collected;
			private Map<IHidOperator, IHidOperator> conversionMap;
			private IHidEvaluationGuardian guardian;
			private ParserPath parserPath;
			private boolean isInterpreter;
			
			public HidEvalHidObjectConstraintVisitor(List<IHidObject> collected, Map<IHidOperator, IHidOperator> conversionMap, IHidEvaluationGuardian guardian) {
				this.collected = collected;
				this.conversionMap = conversionMap;
				this.guardian = guardian;
				
				if(guardian!=null) {
					this.isInterpreter = guardian.isInterpreter();
				}
			}

			@Override
			public boolean visit(IHidObject obj) {
				guardian.checkBuildCanceled();
				
				Hid hid;
				IHidOperator msp;
				switch(obj.getHidKind()) {
					case HID: {
						if(!isInterpreter) {
							return true;
						}
						hid = (Hid) obj;
						if(hid.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER) && !hid.hasAccesses()) {
							msp = HidEvalCenter.INSTANCE.createMethodCallPlaceholder(hid, hid.getOffset(), hid.getVirtualOffset(), hid.getLine());
							if(msp!=null) {
								collected.add(msp);
							}
							return true;
						}
	
						return true;
					}
					case ACCESS: {
						if(!isInterpreter) {
							return true;
						}
						
						Hid parentHid = ((HidAccess)obj).getParentHid();
						if (parentHid.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER)
								&& obj instanceof IHidAccessArgs) {
							IHidOperator hidAccessMethodPlaceHolder = HidEvalCenter.INSTANCE.createMethodCallPlaceholder(obj,
									parentHid.getOffset(),
									parentHid.getVirtualOffset(),
									parentHid.getLine());
							if (hidAccessMethodPlaceHolder != null) {
								collected.add(hidAccessMethodPlaceHolder);
							}
							return true;
						}
						return true;
					}
					case OPERATOR: {
						final IHidOperator operator = (IHidOperator) obj;						
						// Conditions and select sub-expressions are skipped, because they are
						// converted as part of their enclosing if, foreach or expression.
						if(operator.isIfCondition() || operator.isForeachCondition() || operator.isRangeOrPartSelect() || operator.isExprOrBitSelect()) {
							return true;
						}

						IHidOperator converted = convertConstraintOperator(operator, conversionMap, parserPath);
						if(converted != null) {
							collected.add(converted);
						}
						return true;
					}
				}
				return true;
			}
			
			/* (non-Javadoc)
			 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#enterEncryptedHolder()
			 */
			@Override
			public boolean enterEncryptedHolder() {
				return true;
			}
	
			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}
			
			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}

	}
	
	/**
	 * Runs after a constraint conversion. For each original if, foreach or constraint block found
	 * in the map, it sets the holder's scope as the named element of the converted BlockStatement.
	 * Before any holder sets a scope, it does nothing.
	 */
	private static class HidEvalConstraintMappingVisitor implements IHidVisitor<HidOperator> {
	
			private IRfNamedElement scope;
			private Map<IHidOperator, IHidOperator> conversionMap;
			
			public HidEvalConstraintMappingVisitor(Map<IHidOperator, IHidOperator> conversionMap) {
				this.conversionMap = conversionMap;
			}
	
			@Override
			public void setHolder(IHidHolder holder) {
				if(holder instanceof HidHolder) {
					this.scope = ((HidHolder)holder).getScope();
				}
			}
			
			/* (non-Javadoc)
			 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#enterEncryptedHolder()
			 */
			@Override
			public boolean enterEncryptedHolder() {
				return true;
			}
	
			@Override
			public boolean visit(HidOperator obj) {
				if(scope == null) {
					return true;
				}
				if(!obj.isIfElseStatement() && !obj.isForeachStatement() && !obj.isConstraintSeqBlock()) {
					return true;
				}
				
				IHidOperator converted = conversionMap.get(obj);
				if(converted instanceof BlockStatement) {
					((BlockStatement)converted).setNamedElement(scope);
				}
				return true;
			}
	
			@Override
			public Class<HidOperator> getType() {
				return HidOperator.class;
			}
	}

	/**
	 * @param method the r f method element
	 * @param guardian the hid evaluation guardian
	 * @param evaluator evaluator
	 * @return the i hid operator
	 */
	public IHidOperator convertMethod(IRfMethodElement method, IHidEvaluationGuardian guardian, IHidEvaluator evaluator) {
		// Each call builds its own converter with fresh header stacks and no always-block event
		// control, so no state carries over between calls.
		if(method == null) {
			throw new NullPointerException("Must specify method");
		}
		if(guardian == null) {
			throw new NullPointerException("Must specify guardian");
		}
		return new HidEvalElementConverter(guardian, evaluator).convertScope(method, new ArrayDeque<ActionBlockHeader>(),
				null, null, new ArrayDeque<ActionBlockHeader>(), false);
		
	}
	
	/**
	 * @param element the rf named element
	 * @param guardian the hid evaluation guardian
	 * @param evaluator evaluator
	 * @param embeddedQAssertions the embedded q assertions
	 * @return the i hid operator
	 */
	public IHidOperator convertElement(IRfNamedElement element, IHidEvaluationGuardian guardian, IHidEvaluator evaluator, //
			List<ConcurrentAssertStatement> embeddedQAssertions) {
		// Same as convertMethod, but accepts any element and passes the list that collects
		// concurrent assertions embedded in always blocks.
		if(element == null) {
			throw new NullPointerException("Must specify element");
		}
		if(guardian == null) {
			throw new NullPointerException("Must specify guardian");
		}
		
		return new HidEvalElementConverter(guardian, evaluator).convertScope(element, new ArrayDeque<ActionBlockHeader>(),
				null, embeddedQAssertions, new ArrayDeque<ActionBlockHeader>(), false);
		
	}
	
	/**
	 * @param element the rf named element
	 * @param guardian the hid evaluation guardian
	 * @param evaluator evaluator
	 * @return the i hid operator
	 */
	public IHidOperator convertConstraint(IRfNamedElement element, IHidEvaluationGuardian guardian, IHidEvaluator evaluator) {
		if(element == null) {
			throw new NullPointerException("Must specify element");
		}
		if(guardian == null) {
			throw new NullPointerException("Must specify guardian");
		}
		
		return new HidEvalElementConverter(guardian, evaluator).convertConstraint(element);
	}
	
	/**
	 * @param element the r f assert expect element
	 * @param guardian the hid evaluation guardian
	 * @param evaluator evaluator
	 * @return the i hid operator
	 */
	public IHidOperator convertConcurrentAssertion(IRfAssertExpectElement element, IHidEvaluationGuardian guardian, IHidEvaluator evaluator) {
		// Throws NullPointerException for any element that XUtils does not recognise as a
		// concurrent assertion, null included.
		if(!XUtils.isConcurrentAssertion(element)) {
			throw new NullPointerException("Must specify concurrent assert");
		}
		if(guardian == null) {
			throw new NullPointerException("Must specify guardian");
		}
		
		return new HidEvalElementConverter(guardian, evaluator).convertConcurrentAssertion(element);
	}
	
	/**
	 * @param withClause the with clause
	 * @param functionCall the function call
	 * @return the i hid operator
	 */
	public IHidOperator convertConstraintWithClause(IHidOperator withClause, IRfNamedElement functionCall) {
		// Only the with clause's left-hand side is converted. The parser path comes from the
		// call's declaration when present, and converted blocks are then given the call as their
		// named element.
		if(withClause == null || !withClause.isWithClauseConstraint()) {
			throw new NullPointerException("Must with clause operator");
		}
		
		ParserPath parserPath = null;
		
		if(functionCall!=null) {
			IRfDefElement declaration = functionCall.getDeclaration();
			if(declaration!=null) {
				parserPath = declaration.getParserPath();
			}
		}

		final Map<IHidOperator, IHidOperator> conversionMap = new IdentityHashMap<>();
		IHidObject hidObject = recursiveConvertContraintOperator(withClause.getLHValue(), conversionMap, parserPath);
		
		if(functionCall!=null) {
			functionCall.visitHidObject(null, new HidEvalConstraintMappingVisitor(conversionMap));
		}
		
		return hidObject instanceof IHidOperator ? (IHidOperator) hidObject : null;
	}

	/**
	 * @param element the r f named element
	 * @param guardian the hid evaluation guardian
	 * @param evaluator evaluator
	 * @return the i hid operator
	 */
	public IHidOperator convertCovergroup(IRfNamedElement element, IHidEvaluationGuardian guardian, IHidEvaluator evaluator) {
		if(element == null) {
			throw new NullPointerException("Must specify element");
		}
		if(guardian == null) {
			throw new NullPointerException("Must specify guardian");
		}
		
		return new HidEvalElementConverter(guardian, evaluator).convertCovergroup(element);
	}
	
	/**
	 * Incomplete operators give null, and so does an operator whose conversion is not an operator.
	 */
	private static IHidOperator convertConstraintOperator(IHidOperator operator, Map<IHidOperator, IHidOperator> conversionMap, //
			ParserPath parserPath) {
		
		if(!operator.isComplete()) {
			return null;
		}
		
		IHidObject hidObject = recursiveConvertContraintOperator(operator, conversionMap, parserPath);
		return hidObject instanceof IHidOperator ? (IHidOperator) hidObject : null;
	}
	
	private static IHidObject recursiveConvertContraintOperator(IHidObject hidObject, Map<IHidOperator, IHidOperator> conversionMap, //
				ParserPath parserPath) {
		
		// Non-operators pass through unchanged. Association and with-clause operators give null,
		// which removes them from an enclosing block. Operators of any other kind are returned as
		// the same objects, not copies.
		if(!HidUtils.isOperator(hidObject)) {
			return hidObject;
		}
		
		if(((HidOperator) hidObject).hasQualifier(HidQualifierCache.IS_ASSOCIATION_QUALIFIER)) {
			return null;
		}
		
		if(((HidOperator) hidObject).isWithClause()) {
			return null;
		}
		
		HidOperator operator = (HidOperator) hidObject;
		
		if(operator.isIfElseStatement()) {
			IHidObject convertedLHSide = recursiveConvertContraintOperator(operator.getLHValue(), conversionMap, parserPath);
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			
			IHidObject convertedThenSide = recursiveConvertContraintOperator(rhValues.get(0), conversionMap, parserPath);
			// The else branch is converted only when the if operator has a second right-hand
			// value, and it is added only when its conversion is not null.
			IHidObject convertedElseSide = recursiveConvertContraintOperator(rhValues.size()>1 ? rhValues.get(1) : null, conversionMap, parserPath);
			
			HidOperatorOccurrence occurrence = operator.getOccurrence();
			HidOperator convertedOperator = HidEvalCenter.INSTANCE.createStatement(null, OperatorType.IF_ELSE_STATEMENT.id, parserPath,
					occurrence.getOpenBoundary(),
					occurrence.getOpenVirtualBoundary(),
					occurrence.getLine(), null, true,
					convertedLHSide,
					convertedThenSide);
			
			if(convertedOperator!=null && convertedElseSide!=null) {
				convertedOperator.addRHValue(convertedElseSide, false);
			}
			
			if(conversionMap!=null) {
				conversionMap.put(operator, convertedOperator);
			}
			return convertedOperator;
		} else if(operator.isForeachStatement()) {
			IHidObject convertedLHSide = recursiveConvertContraintOperator(operator.getLHValue(), conversionMap, parserPath);
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			
			IHidObject convertedRHSide = recursiveConvertContraintOperator(rhValues.get(0), conversionMap, parserPath);
			
			HidOperatorOccurrence occurrence = operator.getOccurrence();
			HidOperator convertedOperator = HidEvalCenter.INSTANCE.createStatement(null, OperatorType.FOREACH_LOOP_CONSTRAINT_STATEMENT.id, parserPath,
					occurrence.getOpenBoundary(),
					occurrence.getOpenVirtualBoundary(),
					occurrence.getLine(), null, true, 
					convertedLHSide,
					convertedRHSide);
			
			if(conversionMap!=null) {
				conversionMap.put(operator, convertedOperator);
			}
			return convertedOperator;
		} else if(operator.isConstraintSeqBlock()) {
			ListContainer<IHidObject> rhValues = operator.getRHValues();
			ArrayListContainer<IHidObject> result = new ArrayListContainer<>(rhValues.size());
			// Children are converted from last to first and null results are dropped, so the block
			// holds them in reverse order. Example: [a, b, c] gives [c', b', a']. A single
			// surviving child is returned as itself, with no block around it.
			for(int i=rhValues.size()-1; i>=0; --i) {
				final IHidObject convertedRHValue = recursiveConvertContraintOperator(rhValues.get(i), conversionMap, parserPath);
				if(convertedRHValue!=null) {
					result.add(convertedRHValue);
				}
			}
			
			HidOperatorOccurrence occurrence = operator.getOccurrence();
			IHidOperator convertedOperator = result.size()==1 ? (IHidOperator) result.get(0) : HidEvalCenter.INSTANCE.createStatement(null, 
					OperatorType.SEQ_BLOCK_STATEMENT.id, 
					occurrence.getOpenBoundary(), 
					occurrence.getOpenVirtualBoundary(), 
					occurrence.getLine(), true, result);
					
			if(conversionMap!=null) {
				conversionMap.put(operator, convertedOperator);
			}
			return convertedOperator;
		}
		return operator;
	}
}
