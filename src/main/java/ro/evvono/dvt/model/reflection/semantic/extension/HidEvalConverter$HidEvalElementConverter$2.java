package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Visitor over HidOperator nodes that sorts a coverpoint's contents into caller-provided holders.
 * A bin whose right side is the implicit others form becomes the default bin, and every other bin
 * is appended to the bin list. Coverage options whose left side is a hid go into a map keyed by
 * its printed form. The coverpoint expression is written to a one-slot array. It checks for
 * cancellation at each node and always continues.
 */
class HidEvalConverter$HidEvalElementConverter$2 implements IHidVisitor<HidOperator> {
   final HidEvalConverter.HidEvalElementConverter converter;
   /**
    * One-element array used as an out slot; a later others bin overwrites an earlier one.
    */
   private final HidEvalCenter.BinAssignmentStatement[] coverpointDefaultBin;
   private final IRfNamedElement namedElement;
   private final List coverpointBins;
   private final Map coverpointOptions;
   /**
    * One-element out slot; the last coverpoint expression visited wins.
    */
   private final IHidObject[] coverpointExpression;

   HidEvalConverter$HidEvalElementConverter$2(HidEvalConverter.HidEvalElementConverter converter, HidEvalCenter.BinAssignmentStatement[] coverpointDefaultBin, IRfNamedElement namedElement, List coverpointBins, Map coverpointOptions, IHidObject[] coverpointExpression) {
     this.converter = converter;
     this.coverpointDefaultBin = coverpointDefaultBin;
     this.namedElement = namedElement;
     this.coverpointBins = coverpointBins;
     this.coverpointOptions = coverpointOptions;
     this.coverpointExpression = coverpointExpression;
   }

   public boolean visit(HidOperator hidOperator) {
     this.converter.guardian.checkBuildCanceled();
     // The tests run in order: bin, then option, then expression. An operator that matches an
     // earlier test is not checked against later ones.
     if (hidOperator.isBinAssignment()) {
       // namedElement must be an IRfCoverpoint, or the cast in either branch throws. Bins are
       // built through the shared HidEvalCenter instance.
       if (((hidOperator.rhValues instanceof IHidImplicit)) && 
         (((IHidImplicit)hidOperator.rhValues).isOthers()))
         this.coverpointDefaultBin[0] = HidEvalCenter.INSTANCE.createBinAssignment(hidOperator, (IRfCoverpoint)this.namedElement);
       else
         this.coverpointBins.add(HidEvalCenter.INSTANCE.createBinAssignment(hidOperator, (IRfCoverpoint)this.namedElement));
     }
     else if ((hidOperator.isCoverageOptionAssignment()) && 
       ((hidOperator.lhValue instanceof IHid)))
       this.coverpointOptions.put(HidUtils.toNiceString(hidOperator.lhValue), hidOperator);
     else if (hidOperator.isCoverpointExpression())
       this.coverpointExpression[0] = hidOperator.lhValue;
     return true;
   }

   public boolean enterEncryptedHolder() {
     return true;
   }

   public Class<HidOperator> getType() {
     return HidOperator.class;
   }
}
