/*
 * Steps through the line breaks of a character sequence; each find resumes at the end of the
 * previous match, and a \r\n pair counts as one break. For "a\r\nb\n" the first find gives start
 * 1, end 3, group "\r\n", the second start 4, end 5, group "\n", and the third returns false.
 */
package ro.evvono.dvt.ui.editor.formatter.util;

public class CFNLSplitter {
	
	private CharSequence fInput;
	
	private String fNLGroup;
	
	private int 
		fNLEndOffset,
		fNLStartOffset;
	
	public CFNLSplitter(CharSequence input) {
		fInput = input;
		fNLEndOffset = 0;
		fNLStartOffset = 0;
	}
	
	public boolean find() {
		if (fInput == null) {
			return false;
		}
		
		int len = fInput.length();
		for (int i = fNLEndOffset; i < len; i++) {
			char ch = fInput.charAt(i);
			if (ch == '\r') {
				fNLStartOffset = i;
				fNLEndOffset = i + 1;
				
				if (i < len - 1 && fInput.charAt(i + 1) == '\n') {
					fNLGroup = "\r\n";
					fNLEndOffset ++;
					i++;
				} else {
					fNLGroup = "\r";
				}
				return true;
			} else if (ch == '\n') {
				fNLStartOffset = i;
				fNLEndOffset = i + 1;
				fNLGroup = "\n";
				return true;
			}
		} 
		// On failure the offsets and group keep the values of the previous match.
		return false;
	}
	
	public int getNLEndOffset() {
		return fNLEndOffset;
	}
	
	public int getNLStartOffset() {
		return fNLStartOffset;
	}
	
	public String getNLGroup() {
		return fNLGroup;
	}
}
