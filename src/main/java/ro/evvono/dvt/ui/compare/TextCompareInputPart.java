package ro.evvono.dvt.ui.compare;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.graphics.Image;

/**
 * A compare side holding a text in memory (for example the content of a file before a change).
 */
public class TextCompareInputPart implements ICompareInputPart {

	private final String fType;

	private final String fContent;

	private final String fName;

	/**
	 * @param type the type of the text (a file extension), which selects the viewer
	 * @param content the text
	 */
	public TextCompareInputPart(String type, String content) {
		// Without a name the side is labelled "Original".
		this(type, content, "Original"); //$NON-NLS-1$
	}

	public TextCompareInputPart(String type, String content, String name) {
		fType = type;
		// Null content is kept as empty text, so getContents never fails on it.
		fContent = content != null ? content : ""; //$NON-NLS-1$
		fName = name;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getType() {
		// Without a type the text viewer is chosen.
		return fType != null ? fType : TEXT_TYPE;
	}

	@Override
	public InputStream getContents() {
		// Always encoded as UTF-8, which is the charset getCharset reports.
		return new ByteArrayInputStream(fContent.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getCharset() {
		return StandardCharsets.UTF_8.name();
	}

	public String getContent() {
		return fContent;
	}
}
