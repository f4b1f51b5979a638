package ro.evvono.dvt.ui.views.lazy.views;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.TreeItem;

/**
 * <p>
 * This class provides a basic manner of applying style rules to the
 * {@link TreeItem}s of a Tree.<br/>
 * 
 * There are two types of {@link Rule}s which can be applied to a text:
 * <ul>
 * <li>{@link OneCharRule} - marks from the specified char until the end of the
 * text.</li>
 * <li>{@link TwoCharsRule} - marks from the specified first char until the
 * second one occurs in the string.</li>
 * </ul>
 * </p>
 * <p>
 * This interface mimics the {@link DecoratingLabelProvider} and
 * {@link StyledCellLabelProvider} characteristics.
 * </p>
 * 
 */
public interface IDVTLazyViewStyledCellLabelProvider extends IBaseLabelProvider {

	public static abstract class Rule {
		/**
		 * This is the strict contract that all rules need to follow when
		 * returning the {@link IRegion region} to be applied to the underlying
		 * text.
		 * 
		 * @param text
		 *            the text to which the region is applied.
		 * @return {@link IRegion} describing the style rule.
		 */
		public abstract IRegion getRegion(String text);

		/**
		 * By default the matched region uses the qualifier style.
		 */
		public StyledString.Styler getStyler() {
			return StyledString.QUALIFIER_STYLER;
		}
	}

	public static abstract class OneCharRule extends Rule {

		/**
		 * Applies the style from the position offset to the end of the string.
		 */
		@Override
		public IRegion getRegion(String text) {
			// Only the first occurrence counts; for "a:b:c" the region is offset 1, length 4.
			int offset = text.indexOf(getChar());
			if (offset == -1) {
				return null;
			}

			// The region always runs to the end of the text.
			return new Region(offset, text.length() - offset);
		}

		/**
		 * Returns the character which triggers the rule.
		 * 
		 * @return the character which triggers the rule.
		 */
		public abstract int getChar();
	}

	public static abstract class TwoCharsRule extends Rule {

		/**
		 * Applies the style to the text between the first and second char as
		 * returned by the {@link #getChar1()} and {@link #getChar2()} methods.
		 */
		@Override
		public IRegion getRegion(String text) {
			int offset1 = -1;
			int offset2 = -1;

			// Both characters are looked up by first occurrence, so an earlier closing character
			// cancels the rule.
			offset1 = text.indexOf(getChar1());
			offset2 = text.indexOf(getChar2());

			// Returns null if either character is missing or the closing one does not come after
			// the opening one.
			if (offset1 == -1 || offset2 == -1 || offset1 >= offset2) {
				return null;
			}

			// Both delimiters are included; for "x[ab]" the region is offset 1, length 4.
			return new Region(offset1, offset2 - offset1 + 1);
		}

		/**
		 * Returns the starting character.
		 * 
		 * @return the starting character.
		 */
		public abstract int getChar1();

		/**
		 * Returns the ending character.
		 * 
		 * @return the ending character.
		 */
		public abstract int getChar2();
	}

	public final static Rule COLON = new OneCharRule() {
		@Override
		public int getChar() {
			return ':';
		}
	};

	public final static Rule BRACKETS = new TwoCharsRule() {
		@Override
		public int getChar1() {
			return '[';
		}

		@Override
		public int getChar2() {
			return ']';
		}
	};

	/**
	 * Returns a {@link Rule} for the specific wrapper.
	 * 
	 * @param wrapper
	 *            the value data for the {@link TreeItem}.
	 * @return the associated {@link Rule}.
	 */
	default Rule getStylingRule(Object wrapper) {
		// Every item is styled from its first colon unless an implementation overrides this.
		return COLON;
	}

	/**
	 * Retrieves the {@link StyleRange}s for the given {@link TreeItem} as they
	 * have been calculated from the {@link Rule#getRegion(String)}.
	 * 
	 * @param treeItem
	 *            the {@link TreeItem} for which to retrieve the structure. By
	 *            default the {@code treeItem#getText()} is used as the source
	 *            of text.
	 * @return the coloring ranges for the current wrapper.
	 */
	default StyleRange[] getStyleRanges(TreeItem treeItem) {
		// The TreeItem itself is passed as the wrapper, not its data.
		Rule rule = getStylingRule(treeItem);
		if (rule == null) {
			return null;
		}

		String text = treeItem.getText();
		StyledString styledString = new StyledString(text, null);

		IRegion region = rule.getRegion(text);
		if (region == null) {
			return null;
		}

		// Ranges past the text, with negative offsets or with zero length are dropped so setStyle
		// never gets a bad range.
		if (region.getOffset() < 0 || region.getLength() == 0 || (region.getOffset() + region.getLength()) > text.length()) {
			return null;
		}

		styledString.setStyle(region.getOffset(), region.getLength(), rule.getStyler());

		return styledString.getStyleRanges();
	}
}
