/*
 * Keeps an ordered list of keyword pairs, each with a left word array and a right word array, and
 * tests whether two words form a pair. A pair matches only when the left word is in its left array
 * and the right word is in its right array, compared with case-sensitive String.equals.
 */
package ro.evvono.dvt.ui.editor.formatter.util;

import java.util.ArrayList;
import java.util.List;

public class CFWordPairs {
	
	protected List<CFWordPair> fElements = new ArrayList<>();
	
	static class CFWordPair {

		/**
		 * A null array matches no word, so a pair built with null on either side never matches.
		 */
		private String[] fLeftKeywords;
		private String[] fRightKeywords;
		
		public CFWordPair(String[] leftKeywords, String[] rightKeywords) {
			fLeftKeywords = leftKeywords;
			fRightKeywords = rightKeywords;
		}

		public boolean hasLeftKeyword(String word) {
			return hasKeyword(fLeftKeywords, word);
		}
		
		public boolean hasRightKeyword(String word) {
			return hasKeyword(fRightKeywords, word);
		}
		
		private boolean hasKeyword(String[] keywords, String word) {
			if(keywords==null) {
				return false;
			}
			for(String keyword : keywords) {
				if(word.equals(keyword)) {
					return true;
				}
			}
			return false;
		}
		
		public boolean hasKeywords(String leftWord, String rightWord) {
			if(hasLeftKeyword(leftWord)&&hasRightKeyword(rightWord)) {
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Appends without checking for duplicates; the open keywords become the left side and the
	 * close keywords become the right side.
	 */
	public void addElement(String[] openKeywords, String[] closeKeywords) {
		fElements.add(new CFWordPair(openKeywords, closeKeywords));
	}
	
}
