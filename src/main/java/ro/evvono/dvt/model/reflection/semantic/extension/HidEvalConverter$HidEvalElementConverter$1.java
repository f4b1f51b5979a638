package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;
import java.util.Map;

/**
 * Visitor over HidOperator nodes that gathers a covergroup's event controls into a list and its
 * coverage-option assignments into a map. Options are keyed by the printed form of the left-hand
 * hid, so a later option with the same key replaces an earlier one. It checks for build
 * cancellation at every node, enters encrypted holders and always continues traversal.
 */
class HidEvalConverter$HidEvalElementConverter$1 implements IHidVisitor<HidOperator> {
   final HidEvalConverter.HidEvalElementConverter converter;
   private final List covergroupEvents;
   private final Map covergroupOptions;

   HidEvalConverter$HidEvalElementConverter$1(HidEvalConverter.HidEvalElementConverter converter, List covergroupEvents, Map covergroupOptions) {
     this.converter = converter;
     this.covergroupEvents = covergroupEvents;
     this.covergroupOptions = covergroupOptions;
   }

   public boolean visit(HidOperator hidOperator) {
     // Checked at each node, so a cancelled build is noticed partway through a large tree.
     this.converter.guardian.checkBuildCanceled();

     // An event control is never also recorded as an option. Options whose left side is not a hid
     // are skipped.
     if (hidOperator.isVlogEventControl())
       this.covergroupEvents.add(hidOperator);
     else if ((hidOperator.isCoverageOptionAssignment()) && 
       ((hidOperator.lhValue instanceof IHid)))
       this.covergroupOptions.put(HidUtils.toNiceString(hidOperator.lhValue), hidOperator);
     return true;
   }

   public boolean enterEncryptedHolder() {
     return true;
   }

   public Class<HidOperator> getType() {
     return HidOperator.class;
   }
}
