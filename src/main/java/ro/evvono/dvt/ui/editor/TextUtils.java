package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.startup.core.DVTLogger;

@SuppressWarnings("unused")
public class TextUtils
{
	/*
	 * End of file constant
	 */
	public static final char EOF = (char) (0xFFFF);

	/*
	 * Replace all tabs with spaces. (No matter what, even ones that are between
	 * text)
	 */
	public static String replaceTabsWithSpaces(String text, int tabSize)
	{
		if (text == null)
		{
			return text;
		}
		if (text.length() == 0 || tabSize < 0)
		{
			return text;
		}

		return text.replaceAll("\\t", TextUtils.getIndentTab(true, tabSize));
	}

	/*
	 * Transforms spaces to tabs
	 */
	public static String replaceSpacesWithTabs(String text, int tabSize)
	{
		StringBuilder str = new StringBuilder();

		/*
		 * To ensure everything is OK first replace tabs with spaces for the
		 * given tab size;
		 */
		text = text.replaceAll("\\t", TextUtils.getIndentTab(true, tabSize));

		final int length = text.length();

		final char WS = ' ';
		final char TAB = '\t';

		// Divides the whole expanded length into tabs and leftover spaces, so with tabSize 4 a
		// 10-character text becomes two tabs and two spaces; non-whitespace characters are counted
		// too. A tabSize of 0 throws ArithmeticException.
		int tabs = length / tabSize;
		int spaces = length % tabSize;

		for (int i = 0; i < tabs; i++)
		{
			str.append(TAB);
		}

		for (int i = 0; i < spaces; i++)
		{
			str.append(WS);
		}

		return str.toString();
	}

	/**
	 * Keeps the visual aspect of the line but transforms the tabs to the
	 * equivalent number of spaces
	 */
	public static String replaceTabsWithSpacesVisual(String content,
			int tabWidth)
	{
		try
		{
			StringBuilder buffer = new StringBuilder();
			int offset = 0; // current offset in the line
			int length = content.length();

			for (int i = 0; i < length; i++)
			{
				char ch = content.charAt(i);

				if (ch == '\t')
				{
					// Advances to the next tab stop instead of adding a fixed width: with tabWidth
					// 4 at offset 6, the tab yields 2 spaces and offset becomes 8.
					int tabUpdate = tabWidth - (offset % tabWidth);
					String replacement = TextUtils.getIndentTab(true, tabUpdate);
					offset += tabUpdate;
					buffer.append(replacement);
				} else if (ch == '\r' || ch == '\n')
				{
					// A line break resets the column, so tab stops are measured from the start of
					// each line.
					offset = 0;
					buffer.append(ch);
				} else
				{
					offset++;
					buffer.append(ch);
				}
			}

			return buffer.toString();
		} catch (Exception e)
		{
			// Any failure, such as a null content or a zero tabWidth, is logged and the input is
			// returned unchanged.
			DVTLogger.INSTANCE.logError(e);
			return content;
		}
	}

	public static String getIndentTab(boolean useSpacesNotTabs, int tabSize)
	{
		if (!useSpacesNotTabs)
		{
			return "\t";

		} else
		{
			StringBuilder result = new StringBuilder();

			// A negative tabSize gives an empty string.
			for (int i = 0; i < tabSize; i++)
			{
				result.append(" ");
			}

			return result.toString();
		}
	}

	/*
	 * Returns the actual length of a string, taking into consideration the
	 * spaces and tabs. WARNING! this calculation is WRONG in case you have
	 * tab-space, tab-space combinationsthat do not make a multiple of the TAB
	 * size.
	 */
	public static int getLength(String text, int tabSize)
	{
		int length = 0;

		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);

			if (ch == ' ')
			{
				length++;
			} else if (ch == '\t')
			{
				// Math.IEEEremainder rounds to the nearest multiple, so the remainder can be
				// negative: with tabSize 4 and length 3 it is -1, and the tab adds 5, giving 8
				// instead of 4. Characters other than spaces and tabs add nothing.
				int reminder = (int) Math.IEEEremainder(length, tabSize);
				length += (tabSize - reminder);
			}
		}

		return length;
	}

	public static boolean getEditorSpacesForTabs(IPreferenceStore store)
	{
		if (store == null)
		{
			return false;
		}
		
		return store.getBoolean("spacesForTabs");
	}


	/*
	 * Checks whether only whitespaces follow offset on its line and the current
	 * indent is at least as large as the previous one
	 */
	public static boolean emptyTabLineIndent(IDocument d, int offset,
			String prevIndent, String currentIndent, int tabSize)
	{
		// A null argument is treated as a failed check rather than thrown.
		if (d == null || prevIndent == null || currentIndent == null)
		{
			return false;
		}

		int prevCount = TextUtils.getLength(prevIndent, tabSize);
		int currentCount = TextUtils.getLength(currentIndent, tabSize);

		if (isFollowedByWhitespaces(d, offset) && currentCount >= prevCount)
		{
			return true;
		}

		return false;
	}
	
	
	/*
	 * In string, trim trimLength whitespaces from beginning of it
	 */
	public static String trimNumberOfWhitespacesFromBeginningOfString(String string, int trimLength)
	{
		if(trimLength == 0)
		{
			return string;
		}
		
		if(string.isEmpty())
		{
			return string;
		}
		
		char [] text = string.toCharArray();
		
		int i;
		for(i = 0 ; i < text.length; i++)
		{
			char chr = text[i];
			
			// Skips leading whitespace only while the index is below trimLength, so at most
			// trimLength characters are removed and the first non-whitespace character always
			// stops the trim: "   ab" with trimLength 2 gives " ab".
			if(Character.isWhitespace(chr) && i < trimLength)
			{
				continue;
			}
			if(Character.isWhitespace(chr) && i >= trimLength)
			{
				break;
			}
			
			break;
		}
		
		return string.substring(i, string.length());
	}
	
	
	
	/*
	 * Does not include the current cursor position.
	 */
	public static boolean isFollowedByWhitespaces(IDocument document, int offset)
	{
		// offset may equal the document length, which counts as end of file.
		if (document == null || offset < 0 || offset > document.getLength())
		{
			return false;
		}
		
		/*
		 * End of file is also ok.
		 */
		if(offset == document.getLength())
		{
			return true;
		}
		
		try
		{
			int line = document.getLineOfOffset(offset);
			int start = document.getLineOffset(line);
			// Max keeps the scan range from ending before offset; the first line-break character
			// found ends the scan with true.
			int end = Math.max(start + document.getLineLength(line), offset);

			for (int i = offset; i < end; i++)
			{
				char c = document.getChar(i);

				if (c == '\n' || c == '\r')
				{
					return true;
				}

				if (!Character.isWhitespace(c))
				{
					return false;
				}
			}
		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}

	public static boolean isPrecededByWhitespaces(IDocument document, int offset)
	{
		// Here offset may also be one past the last character, so an offset at the end of the
		// document is accepted.
		if (document == null || offset < 0 || offset - 1 >= document.getLength())
		{
			return false;
		}
		
		/*
		 * Start of file is also ok.
		 */
		if(offset == 0)
		{
			return true;
		}

		try
		{
			int line = document.getLineOfOffset(offset);
			int start = document.getLineOffset(line);

			// An offset at the start of its line has nothing before it on that line.
			if (start == offset)
			{
				return true;
			}

			for (int i = offset - 1; i >= start; i--)
			{
				char c = document.getChar(i);

				if (c == '\n' || c == '\r')
				{
					return true;
				}

				if (!Character.isWhitespace(c))
				{
					return false;
				}
			}

		} catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}

	public static char getChar(IDocument doc, int offset)
	{
		if (doc == null)
		{
			// Null document and out-of-range offsets all map to EOF, so callers test a single
			// sentinel value.
			return TextUtils.EOF;
		}

		if (offset < 0 || offset >= doc.getLength())
		{
			return TextUtils.EOF;
		}

		try
		{
			return doc.getChar(offset);
		} catch (Exception e)
		{
			return TextUtils.EOF;
		}
	}
}
