package ro.evvono.dvt.ui.editor.contentasisst;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.ui.editor.DVTProposalContextInformation;

/**
 * Finds which argument of a call the caret is in, skipping comments, strings and nested brackets.
 */
public abstract class DVTParameterListValidatorCommon implements IContextInformationValidator
{

	protected int contextPosition;
	protected DVTProposalContextInformation information;
	protected List<String> sdlCollectedParams;

	/**
	 * Counts the parameters in the text between <code>start</code> and <code>end</code>.
	 * 
	 * @param document
	 *            the document of the buffer
	 * @param start
	 *            the start position
	 * @param end
	 *            the end position
	 * @param increments
	 *            a string made of characters that increment the parameter position
	 * @param decrements
	 *            a string made of characters that decrement the parameter position
	 * @param considerNesting
	 *            <code>true</code> if nested parenthesis, brackets and braces are handled inside expressions (template arguments, method calls)
	 * @param collectParams
	 *            <code>true</code> if the text of each parameter is collected into sdlCollectedParams
	 * @return the index of the parameter at <code>end</code>
	 * @throws BadLocationException
	 */
	public int getParamNum(IDocument document, int start, int end, String increments, String decrements, boolean considerNesting, boolean collectParams) throws BadLocationException
	{
		int charCount = 0;		
		int offset = start;
		String currParamText = "";
		if (collectParams)
		{
			sdlCollectedParams = new ArrayList<String>();
		}

		// At least one counting character set is required, and the two sets must differ.
		Assert.isTrue((increments.length() != 0 || decrements.length() != 0) && !increments.equals(decrements));
		char curr;
		final int UNKNOWN = 0;
		final int OPTIONAL_ARGUMENTS_LIST = 1;
		final int BLOCK = 2;
		final int METHOD_CALL = 3;
		final int MODULE_INSTANCE = 4;
		int nestingMode = UNKNOWN;
		int nestingLevel = 0;
		while (offset < end)
		{
			curr = document.getChar( offset++);
			switch (curr)
			{
			case '"':
				// A string literal is skipped whole; its commas never count.
				offset = getStringEnd(document, offset, end, curr);
				if (collectParams)
				{
					/* add all strings like a parameter */
					currParamText += "\"\"";
				}
				continue;
			case '[':
				if (considerNesting)
				{
					// "[" followed by "," is not an optional argument list, so it does not start
					// nesting.
					boolean isOptionalArgStart = ((offset + 1 < end && document.getChar(offset + 1) != ',')); // false for example [...] in verilog
					// handle nested, non-comma separated list of optional arguments (like named
					// associations: '.*' or 'IO, ...' ) inside port connection list
					if (isOptionalArgStart && (nestingMode == OPTIONAL_ARGUMENTS_LIST || nestingMode == UNKNOWN))
					{
						nestingMode = OPTIONAL_ARGUMENTS_LIST;
						++nestingLevel;
					}
					continue;
				}
			case ']':
				if (considerNesting)
				{
					if (nestingMode == OPTIONAL_ARGUMENTS_LIST)
					{
						--nestingLevel;
						if (nestingLevel == 0)
						{
							nestingMode = UNKNOWN;
							if (collectParams)
								currParamText += "[]";
						}
					}
					continue;
				}
			case '(':
				if (considerNesting)
				{
					// Inside a module instance, "(" starts a fresh call with level 1; the check
					// below then raises it to 2.
					if (nestingMode == MODULE_INSTANCE)
					{
						nestingMode = METHOD_CALL;
						nestingLevel = 1;
					}
					if (nestingMode == METHOD_CALL || nestingMode == UNKNOWN)
					{
						nestingMode = METHOD_CALL;
						++nestingLevel;
					}
					continue;
				}
			case ')':
				if (considerNesting)
				{
					if (nestingMode == METHOD_CALL)
					{
						--nestingLevel;
						if (nestingLevel == 0)
						{
							nestingMode = UNKNOWN;
							if (collectParams)
								currParamText += "()";
						}
					}
					continue;
				}
			case '{':
				if (considerNesting)
				{
					if (nestingMode == MODULE_INSTANCE)
					{
						nestingMode = BLOCK;
						nestingLevel = 1;
					}
					if (nestingMode == BLOCK || nestingMode == UNKNOWN)
					{
						nestingMode = BLOCK;
						++nestingLevel;
					}
					continue;
				}
			case '}':
				if (considerNesting)
				{
					if (nestingMode == BLOCK)
					{
						--nestingLevel;
						if (nestingLevel == 0)
						{
							nestingMode = UNKNOWN;
							if (collectParams)
								currParamText += "{}";
						}
					}
					continue;
				}
				/* without nesting, brackets, parentheses and braces fall through to the '-' handling */
			case '-':
				// In the VHDL partition, "--" starts a line comment that runs to the next line; a
				// single '-' is skipped.
				if (information != null && "__vhdl_partitioning".equals(information.getPartition()))
				{
					/*
					 * Check for '--' comment in VHDL
					 */
					if (offset < end)
					{
						char next = document.getChar(offset);
						if (next == '-')
						{
							offset = getVhdlCommentEnd(document, offset + 1, end);
						}
					}
					continue;
				}
				if (nestingLevel != 0)
					continue;
				if (increments.indexOf(curr) >= 0)
				{
					++charCount;
					if (collectParams)
					{
						sdlCollectedParams.add(currParamText);
						currParamText = "";
					}
				} else
				{
					currParamText += curr;
				}
				if (decrements.indexOf(curr) >= 0)
				{
					--charCount;
				}
				break;
			case '*':
				if (offset < end)
				{
					char next = document.getChar(offset);
					/* end of a block comment: restart the parameter count */
					if (next == '/')
					{
						charCount = 0;
						offset++;
						continue;
					}
					if (collectParams)
						currParamText += curr;
				}
				continue;
			case '/':
				if (offset < end)
				{
					char next = document.getChar(offset);
					/* /* Verilog comment */
					if (next == '*')
					{
						offset = getVlogECommentEnd(document, offset + 1, end);
						continue;
					}
					/* // Verilog comment */
					if (next == '/')
					{
						// A line comment ends at the next line start, or at end if it is on the
						// last line.
						int nextLine = document.getLineOfOffset(offset) + 1;
						if (nextLine == document.getNumberOfLines())
						{
							offset = end;
							continue;
						} else
						{
							offset = document.getLineOffset(nextLine);
							continue;
						}
					}
				}
				if (collectParams)
					currParamText += curr;
				continue;
			default:
				break;
			}
			if (nestingLevel != 0)
				continue;

			// Only top-level characters reach this point; each increment character closes one
			// collected parameter.
			if (increments.indexOf(curr) >= 0)
			{
				++charCount;

				if (collectParams)
				{
					sdlCollectedParams.add(currParamText);
					currParamText = "";
				}

				/* don't add , to sdl collected args */
				currParamText = "";
			} else
			{
				currParamText += curr;
			}
			if (decrements.indexOf(curr) >= 0)
			{
				--charCount;
			}
		}

		if (collectParams)
		{
			// The text after the last separator is added as the final parameter, so n separators
			// give n+1 entries.
			sdlCollectedParams.add(currParamText);
		}

		return charCount;
	}

	/**
	 * Finds the end of a Verilog block comment.
	 * 
	 * @param d
	 *            document to search in
	 * @param pos
	 *            the current position
	 * @param end
	 *            the last position to search in
	 * @return The offset of the first character after the comment end tag ; if end is reached end will return
	 * @throws BadLocationException
	 */
	private int getVlogECommentEnd(IDocument d, int pos, int end) throws BadLocationException
	{
		int curr;
		int i = pos;
		while (i < end)
		{
			curr = d.getChar( i++);
			if (curr == '*')
			{
				if (i < end && d.getChar( i) == '/')
					return i + 1;
			}
		}
		return end;
	}

	/**
	 * Finds the end of a VHDL line comment.
	 * 
	 * @param document
	 *            document to search in
	 * @param offset
	 *            the current position
	 * @param end
	 *            the last position to search in
	 * @return The offset of the next line start ; if the comment is on the last line end will return
	 * @throws BadLocationException
	 */
	private int getVhdlCommentEnd(IDocument document, int offset, int end) throws BadLocationException
	{
		int commentEndOffset = -1;
		int nextLine = document.getLineOfOffset(offset) + 1;
		if (nextLine == document.getNumberOfLines())
		{
			commentEndOffset = end;
		} else
		{
			commentEndOffset = document.getLineOffset(nextLine);
		}

		return commentEndOffset;
	}

	/**
	 * Finds the end of a string like expression (String Literal, Character Literal, Bit String Literal) , those strings are limited by two apostrophes or two quotation marks.
	 * 
	 * @param d
	 *            document to search in
	 * @param pos
	 *            the current position
	 * @param end
	 *            the last position to search in
	 * @param ch
	 *            the delimiter char to search for
	 * @return the next offset after the literal end ; if end is reached end will return
	 * @throws BadLocationException
	 */
	private int getStringEnd(IDocument d, int pos, int end, char ch) throws BadLocationException
	{
		int i = pos;
		int curr;
		while (i < end)
		{
			curr = d.getChar( i);
			++i;
			if (curr == '\\')
			{
				// The backslash and the character after it are both skipped, so an escaped
				// delimiter does not end the literal.
				++i; // ignore escaped characters
				continue;
			}
			if (curr == ch)
			{
				return i;
			}
		}
		return end;
	}

	/**
	 * Computes the positions of the top-level commas in code.
	 * 
	 * @return array, whose length is number of commas + 2. Array is filled with comma positions - first element is -1 and last is code.length
	 */
	public int[] computeCommaPositions(String code)
	{
		int pos = 0;
		int length = code.length();
		// unmatched < signs
		int angleLevel = 0;
		List<Integer> positions = new ArrayList<Integer>();
		positions.add(-1);
		while (pos < length && pos != -1)
		{
			char ch = code.charAt(pos);
			switch (ch)
			{
			case '<':
				++angleLevel;
				break;
			case '>':
				--angleLevel;
				break;
			case '[':
				boolean isOptionalArgStart = ((pos + 1 < length && code.charAt(pos + 1) != ',')); // false for example [...] in verilog
				if (isOptionalArgStart)
				{
					// Jumps to the matching "]"; if there is none, pos becomes -1 and the scan
					// stops.
					pos = code.indexOf(']', pos);
				}
				break;
			case ',':
				if (angleLevel == 0)
					positions.add(pos);
				break;
			}
			if (pos != -1)
				++pos;
		}
		positions.add(length);

		int[] fields = new int[positions.size()];
		for (int i = 0; i < fields.length; ++i)
		{
			fields[i] = positions.get(i);
		}
		return fields;
	}

	public Region computeFormatSpecParamRegion(String text, int currParamNum) throws Exception
	{
		int startOffset;
		int endOffset;
		int count = 0;
		char[] textArray = text.toCharArray();

		/* return the count parameter for this printf */
		Matcher formatSpecifiersMatcher = MethodCallUtils.VLOG_FORMAT_SPECIFIER_PATTERN.matcher(text);
		/* search all the vlog format specifiers for that method */
		while (formatSpecifiersMatcher.find())
		{
			String formatSpecifierString = formatSpecifiersMatcher.group("FORMATSPECGROUP");
			if ((formatSpecifierString != null) && !formatSpecifierString.isEmpty())
			{
				// The last character of the matched specifier is its conversion letter.
				String formatSpecifier = formatSpecifierString.substring(formatSpecifierString.length() - 1);

				/* if the format specifier should have an associated argument */
				if (MethodCallUtils.VLOG_VALID_FORMAT_SPECIFIERS_WITH_ARGUMENTS.contains(formatSpecifier))
				{
					/* if this is the argument we have searched for */
					if (count == currParamNum)
					{
						/* go back and find the position of the % character */
						endOffset = formatSpecifiersMatcher.end("FORMATSPECGROUP") - 1;
						startOffset = endOffset;
						if (startOffset < textArray.length)
						{
							while (((startOffset >= 0) && (textArray[startOffset] != '%')))
							{
								--startOffset;
							}
							if (startOffset >= 0 && endOffset >= 0)
							{
								return new Region(startOffset, endOffset - startOffset + 1);
							}
							else
							{
								return null;
							}
						}
						else
						{
							return null;
						}
					} else
					{
						++count;
					}
				}
				else{
					continue;
				}
			}
		}

		return null;
	}

	public void install(IContextInformation info, ITextViewer viewer, int position)
	{
		contextPosition = position;
		if (info instanceof DVTProposalContextInformation)
		{
			information = (DVTProposalContextInformation)info;
			// The position stored in the context information overrides the position passed in.
			contextPosition = information.getContextInformationPosition();
		}
	}

	protected abstract IDocument getDocument();
}
