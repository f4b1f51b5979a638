/*
 * Spell-checks the given document regions one partition at a time and reports misspellings to the
 * collector through a listener that is on the checker only for this call. Nothing is checked while
 * a rewrite session is active. Otherwise it picks a partitioning, splits each non-empty region
 * into typed partitions, skips code-like partition types and runs the checker on each partition
 * that remains.
 */
package ro.evvono.dvt.ui.editor.spelling;

import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.ui.texteditor.spelling.ISpellingProblemCollector;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.spelling.engine.ISpellChecker;

public class DVTSpellingEngine extends SpellingEngine {

    @Override
    protected void check(IDocument document, IRegion[] texts, ISpellChecker checker, Locale locale, ISpellingProblemCollector collector, IProgressMonitor monitor) {

        SpellEventListener listener = new SpellEventListener(collector);

        try {
            if (document instanceof IDocumentExtension4) {
                DocumentRewriteSession session = ((IDocumentExtension4) document).getActiveRewriteSession();
                if (session != null)
                    return;
            }

            // The document is expected to implement IDocumentExtension3 here.
            String[] partitionings = ((IDocumentExtension3) document).getPartitionings();
            if (partitionings == null)
                return;

            // Keeps the last known language partitioning found in the list. For ["x",
            // "__vhdl_partitioning"] it picks the VHDL one, for ["x"] it falls back to "x", and a
            // document with no partitionings is not checked.
            String partitioningId = null;
            for (int i = 0; i < partitionings.length; i++) {
                if (partitionings[i].equals("__e_partitioning"))
                    partitioningId = partitionings[i];
                else if (partitionings[i].equals("__vlog_partitioning"))
                    partitioningId = partitionings[i];
                else if (partitionings[i].equals("__vhdl_partitioning"))
                    partitioningId = partitionings[i];
                else if (partitionings[i].equals("__pss_partitioning"))
                    partitioningId = partitionings[i];
                else if (partitionings[i].equals("__msdl_partitioning"))
                    partitioningId = partitionings[i];

            }

            if (partitioningId == null) {
                if (partitionings.length == 0)
                    return;
                partitioningId = partitionings[0];
            }
            // The finally block removes this listener on every exit, cancellation included, so it
            // stops collecting once the call ends.
            checker.addListener(listener);

            try {
                for (int i = 0; i < texts.length; i++) {
                    IRegion region = texts[i];
                    if (region.getLength() > 0) {
                        // The final false leaves out zero-length partitions.
                        ITypedRegion[] typedRegions = TextUtilities.computePartitioning(document, partitioningId, region.getOffset(), region.getLength(),
                                false);
                        for (int r = 0; r < typedRegions.length; r++) {
                            // abort on cancel
                            if (monitor != null && monitor.isCanceled())
                                return;

                            ITypedRegion partition = typedRegions[r];

                            // Partitions of the default content type, escaped identifiers, PSL
                            // code and expansions are not spell-checked.
                            if (partition.getType().equals("__dftl_partition_content_type"))
                                continue;
                            if (partition.getType().equals("__vlog_escaped_id"))
                                continue;
                            if (partition.getType().equals("__vhdl_psl_code"))
                                continue;
                            if (partition.getType().equals("__dftl_partition_content_type"))
                                continue;
                            if (partition.getType().equals("__dftl_partition_content_type"))
                                continue;
                            if (partition.getType().equals("__e_expansion"))
                                continue;

                            checker.execute(new SpellCheckIterator(document, partition, locale));
                        }
                    }
                }
            } catch (Exception e) {
                // An error while partitioning or checking is logged and ends the remaining
                // regions; the finally still removes the listener.
                DVTLogger.INSTANCE.logError(e);
            }
        } finally {
            checker.removeListener(listener);
        }
    }
}
