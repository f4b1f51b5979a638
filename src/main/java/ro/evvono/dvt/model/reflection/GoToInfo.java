/*
 * Describes a navigation target in a source file and opens an editor on it; the target holds a
 * path, offset, virtual offset, start and end lines, display text and language. Static factories
 * build targets from raw positions, from a named element's declaration or from a hid operator's
 * occurrence, and return null when there is no usable location. open prefers the workspace file
 * for the path in the given project and falls back to opening the file from disk. Equality and
 * hashing use path, offset, virtual offset, line and text, while ordering sorts by path, then
 * offset, then line.
 */
package ro.evvono.dvt.model.reflection;

import java.io.File;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class GoToInfo implements Comparable<GoToInfo>
{
	/**
	 * The no-argument get always returns null; real targets come from the two-argument get, given
	 * an occurrence and its text.
	 */
	public interface GoToInfoSupplier extends Supplier<GoToInfo>
	{

		public GoToInfo get(HidOperatorOccurrence occurrence, String text);

		@Override
		default GoToInfo get()
		{
			return null;
		}
	}

	/**
	 * Single-line shorthand that sets endLine equal to line.
	 */
	public static GoToInfo of(String filePath, int offset, int virtualOffset, int line, String text, LanguageKind languageKind)
	{
		return of(filePath, offset, virtualOffset, line, line, text, languageKind);
	}

	/**
	 * A negative line or endLine, such as -1 for an unknown position, yields null instead of a
	 * target. Offsets are not checked.
	 */
	public static GoToInfo of(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind)
	{
		if (line >= 0 && endLine >= 0)
		{
			return new GoToInfo(filePath, offset, virtualOffset, line, endLine, text, languageKind);
		} else
		{
			return null;
		}
	}
	
	/**
	 * Skips the line check, so it can build a target with negative lines.
	 */
	public static GoToInfo dummyOf(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind)
	{
		return new GoToInfo(filePath, offset, virtualOffset, line, endLine, text, languageKind);
	}
	

	/**
	 * Reduces hierarchical elements to their first segment before the lookup. A null result or a
	 * DummyPort gives no target.
	 */
	public static GoToInfo sourceOf(IRfNamedElement namedElement)
	{
		if (namedElement instanceof HierarchicalElement)
		{
			namedElement = ((HierarchicalElement) namedElement).getFirstSegment();
		}

		if (namedElement == null || namedElement instanceof DummyPort)
		{
			return null;
		}

		IRfDefElement defElem = namedElement.getDeclaration();
		return sourceOf(defElem, namedElement.getName());
	}

	public static GoToInfo sourceOf(IRfDefElement defElem, String name)
	{
		// Starts with every position at -1. It is returned only once the declaration's file and
		// parser path are found; otherwise the method returns null.
		GoToInfo sourceInfo = new GoToInfo(null, -1, -1, -1, -1, null, null);

		if (defElem != null)
		{
			// Declarations inside encrypted code get no target.
			if (defElem.isInsideEncrypted())
			{
				return null;
			} else
			{
				IRfFileDef defFile = defElem.getDefFile();

				if (defFile != null)
				{
					ParserPath parserPath = defFile.getParserPath();

					if (parserPath != null)
					{
						sourceInfo.filePath = parserPath.path;
						sourceInfo.offset = defElem.getStartOffset();
						// Zero-width declarations, where start and end offsets are equal, get
						// virtual offset 0 and all others -1; for example, start 120 and end 120
						// give 0.
						sourceInfo.virtualOffset = (defElem.getStartOffset() == defElem.getEndOffset() ? 0 : -1);
						sourceInfo.line = defElem.getStartLine();
						sourceInfo.endLine = defElem.getEndLine();
						sourceInfo.text = name;
						sourceInfo.languageKind = defFile.getLanguageKind();
						return sourceInfo;
					}
				}
			}
		}

		return null;
	}

	public static GoToInfo sourceOf(IHidOperator operator, String filePath, String text, LanguageKind languageKind)
	{
		if (operator == null)
		{
			return null;
		}

		HidOperatorOccurrence occurrence = operator.getOccurrence();
		// The line comes only from the occurrence, so endLine equals line. An occurrence with a
		// negative line yields null through of.
		return GoToInfo.of(filePath, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), text, languageKind);
	}

	public String filePath;
	public int offset;
	public int virtualOffset;
	public int line;
	public int endLine;
	public String text;
	public LanguageKind languageKind;

	public GoToInfo(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind)
	{
		// Stores the path as returned by DVTStringUtil.intern rather than as passed in.
		this.filePath = DVTStringUtil.intern(filePath);
		this.offset = offset;
		this.virtualOffset = virtualOffset;
		this.line = line;
		this.text = text;
		this.endLine = endLine;
		this.languageKind = languageKind;
	}
	

	/**
	 * Captures the path and language once; each call to get builds a target for one occurrence and
	 * returns null when its line is negative.
	 */
	public static GoToInfoSupplier sourceSupplierFor(String filePath, LanguageKind languageKind)
	{
		return new GoToInfoSupplier()
		{
			@Override
			public GoToInfo get(HidOperatorOccurrence occurrence, String text)
			{
				return GoToInfo.of(filePath, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), text, languageKind);
			}

		};
	}

	public void open(IProject project, boolean activate)
	{
		// A null path means there is nothing to open, as with the positionless targets built by
		// subclasses.
		if (filePath == null)
		{
			return;
		}

		if (project != null)
		{
			IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(project, filePath);

			if (iFile != null)
			{
				// A null language passes a null editor id here, while the disk fallback below
				// names the default text editor.
				DVTFileUtils.getInstance().openEditor(iFile, line, text, activate, (languageKind == null ? null : languageKind.EDITOR_ID));
				return;
			}

		}

		DVTFileUtils.getInstance().openEditor(new File(filePath), line, text, languageKind != null ? languageKind.EDITOR_ID
				: "org.eclipse.ui.DefaultTextEditor", activate);
	}

	/**
	 * Combines the same fields that equals compares; endLine and languageKind take no part in
	 * either method.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
		result = prime * result + offset;
		result = prime * result + virtualOffset;
		result = prime * result + line;
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj == null)
		{
			return false;
		}

		if (getClass() != obj.getClass())
		{
			return false;
		}

		GoToInfo other = (GoToInfo) obj;

		if (offset != other.offset)
		{
			return false;
		}
		
		if (virtualOffset != other.virtualOffset) 
		{
			return false;
		}

		if (line != other.line)
		{
			return false;
		}

		if (filePath == null)
		{
			if (other.filePath != null)
			{
				return false;
			}
		} else if (!filePath.equals(other.filePath))
		{
			return false;
		}

		if (text == null)
		{
			if (other.text != null)
			{
				return false;
			}
		} else if (!text.equals(other.text))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		return new StringBuilder()
				.append("(")
				.append(offset)
				.append(", ")
				.append(virtualOffset)
				.append(", ")
				.append(line)
				.append(", ")
				.append(filePath)
				.append(",")
				.append(text)
				.append(")")
				.toString();
	}

	@Override
	public int compareTo(GoToInfo o)
	{
		// Paths are compared only when both are non-null and differ; otherwise ordering falls to
		// offset, then line. For example, in the same file, offsets 40 and 25 give 15, a positive
		// result.
		if (filePath != null && o.filePath != null && !filePath.equals(o.filePath))
		{
			return filePath.compareTo(o.filePath);
		} else if (offset != o.offset)
		{
			return offset - o.offset;
		} else
		{
			return line - o.line;
		}
	}

}
