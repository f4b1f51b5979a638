/*
 * Finds Vlog tops that share an element name and flags them as already registered in XVM.
 * Serialized items whose language and name match one of those flagged tops are then flagged as
 * well.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

public enum SelectVHTopMenuUtils {
  INSTANCE;

  public void markXVMAlreadyRegisteredItems(List<HistoryItem> serializedHistoryItems,
                                            List<HistoryItem> staticHistoryItems) {
    // Mark the items whose class is already registered in XVM.
    Set<HistoryItem> currLanguageDuplicatedHistoryItems = markAndCollectVlogXVMRegisterDuplicates(staticHistoryItems);
    // With no flagged static items or no serialized items, there is nothing to match.
    if (currLanguageDuplicatedHistoryItems.isEmpty() || serializedHistoryItems.isEmpty()) {
      return;
    }

    for (HistoryItem staticHistoryItem : currLanguageDuplicatedHistoryItems) {
      for (HistoryItem serializedHistoryItem : serializedHistoryItems) {
        // Items in the flagged set always have a non-empty name, so the equals call cannot receive
        // a null receiver.
        if (staticHistoryItem.getLanguage() == serializedHistoryItem.getLanguage()
                && staticHistoryItem.getElementName().equals(serializedHistoryItem.getElementName())) {
          // the serialized item has a duplicated static item
          serializedHistoryItem.markAsXVMAlreadyRegistered();
        }
      }
    }
  }

  public Set<HistoryItem> markAndCollectVlogXVMRegisterDuplicates(List<HistoryItem> tops) {
    // Fewer than two tops cannot contain a duplicate.
    if (tops == null || tops.size() <= 1) {
      return Collections.emptySet();
    }

    Set<HistoryItem> historyItems = new HashSet<>();

    // Compares every ordered pair of Vlog tops, so a duplicate pair is visited twice and both
    // items end up in the set. For example, the tops [A "env", B "env", C "cfg"] flag A and B and
    // return {A, B}.
    for (HistoryItem hi1 : tops) {
      if (hi1.getLanguage() != LanguageKind.VLOG) {
        continue;
      }

      for (HistoryItem hi2 : tops) {
        if (hi2.getLanguage() != LanguageKind.VLOG) {
          continue;
        }

        // skip comparing an item with itself
        if (hi1 == hi2) {
          continue;
        }

        String e1 = hi1.getElementName();

        // Items without a name are never treated as duplicates.
        if (e1 == null || e1.isEmpty()) {
          continue;
        }

        String e2 = hi2.getElementName();

        if (e2 == null || e2.isEmpty()) {
          continue;
        }

        if (e1.equals(e2)) {
          hi1.markAsXVMAlreadyRegistered();
          hi2.markAsXVMAlreadyRegistered();
          historyItems.add(hi1);
        }
      }
    }

    return historyItems;
  }
}
