/*
 * Pairs each content assist proposal page with a fixed integer code and looks pages up by code,
 * for two page sets, one of which has no instance page. It also holds the Ctrl+Space hint texts
 * for the pages.
 */
package ro.evvono.dvt.ui.editor.contentasisst;

/**
 * Defines constants which are used to communicate with the content assists
 *
 */
public interface IDVTContentAssistConstants {
	/**
	 * These are the possible pages which a ContentAssist can have
	 *
	 */
	public enum ContentAssistProposalsPage {
		/**
		 * Codes follow declaration order from 0, so AI_ASSISTANT is 3 here but 2 in the ELang
		 * enum; codes are not interchangeable between the two.
		 */
		DEFAULT(0), TEMPLATES(1), AUTO_INSTANCE(2), AI_ASSISTANT(3);
		
		private final int code;
		
		private ContentAssistProposalsPage(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}
		
		/**
		 * Linear search over values(); any unmatched code, such as 4, yields null, so callers must
		 * check the result.
		 */
		public static ContentAssistProposalsPage from(int code) {
			for (ContentAssistProposalsPage e : ContentAssistProposalsPage.values()) {
				if (e.getCode() == code) {
					return e;
				}
			}
			return null;
		}
	}
	
	public enum ELangContentAssistProposalsPage {
		DEFAULT(0), TEMPLATES(1), AI_ASSISTANT(2);
		
		private final int code;
		
		private ELangContentAssistProposalsPage(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}
		
		/**
		 * Same lookup, but here code 3 has no page and returns null.
		 */
		public static ELangContentAssistProposalsPage from(int code) {
			for (ELangContentAssistProposalsPage e : ELangContentAssistProposalsPage.values()) {
				if (e.getCode() == code) {
					return e;
				}
			}
			return null;
		}
	}
	
	/**
	 * Interface fields are implicitly public, static and final, so every implementer sees these
	 * texts.
	 */
	final static String CTRL_SPACE_TO_AI_ASSISTANT_PROPOSALS = "Press 'Ctrl+Space' to show AI Assistant proposals";
	final static String CTRL_SPACE_TO_TEMPLATE_PROPOSALS     = "Press 'Ctrl+Space' to show Template proposals";
	final static String CTRL_SPACE_TO_INSTANCE_PROPOSALS     = "Press 'Ctrl+Space' to show Instance proposals";
	final static String CTRL_SPACE_TO_DEFAUT_PROPOSALS       = "Press 'Ctrl+Space' to show Default proposals";
	
}
