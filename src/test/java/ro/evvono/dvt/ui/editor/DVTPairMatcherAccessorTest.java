/*
 * Checks that DVTPairMatcherAccessor, after init is called on a second document, reads partition
 * types from that document and not from the one it looked at before. The documents are built with
 * a small partitioner that marks double-quoted text as a "string" partition.
 */
package ro.evvono.dvt.ui.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.junit.jupiter.api.Test;

class DVTPairMatcherAccessorTest {

	/**
	 * Double-quoted spans on one line become "string" partitions, and the rest gets the default
	 * type.
	 */
	private static IDocument document(String text) {
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		scanner.setPredicateRules(new IPredicateRule[] { new SingleLineRule("\"", "\"", new Token("string")) });
		FastPartitioner partitioner = new FastPartitioner(scanner, new String[] { "string" });
		Document document = new Document(text);
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
		return document;
	}

	@Test
	void initOnAnotherDocumentReadsItsOwnPartitionType() {
		DVTPairMatcherAccessor accessor = new DVTPairMatcherAccessor() {
			{
				// The instance initializer sets the protected partitioning field to the default
				// partitioning, which is the one setDocumentPartitioner connects the helper's
				// partitioner to.
				fPartitioning = IDocumentExtension3.DEFAULT_PARTITIONING;
			}
		};

		// a lookup inside the string partition of the first document
		IDocument first = document("\"(ab)\" x");
		accessor.init(first, 2);
		// Offset 2 lies inside the quoted "(ab)" of the first document, so this lookup reads a
		// string partition.
		accessor.inPartition(2);

		// at the same offset the second document has plain code
		IDocument second = document("(ab) \"x\"");
		accessor.init(second, 2);

		// Offset 0 of the second document is plain code, so the bracket there must match; a
		// partition type left over from the first document would break this.
		assertTrue(accessor.isMatch('(', 0, '('));
	}
}
