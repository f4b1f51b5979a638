/*
 * Eclipse message console that keeps hyperlinks as positions in its document, including lazy ones.
 * A lazy position reads its target file path from the console text covering it, and only when the
 * link is requested. getHyperlink finds the position under an offset by binary search and returns
 * either the lazy link or a standard console link. The console also follows a font setting in the
 * JFace font registry and keeps a project and a button description.
 */
package ro.evvono.dvt.builders;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.internal.console.ConsoleHyperlinkPosition;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTFileUtils;

public class DVTMessageConsole extends MessageConsole implements IPropertyChangeListener {

	/**
	 * Placeholder hyperlink that only carries a line number,
	 * used to create a lazy hyperlink position at that line.
	 */
	public static class DummyHyperlinkLineContainer implements IHyperlink {
		/**
		 * Line number passed on to the lazy position; the three callbacks do nothing.
		 */
		int fLine;
		
		public void linkEntered() {
		};
		
		public void linkExited() {
		};
		
		public void linkActivated() {
		};

		public DummyHyperlinkLineContainer(int line) {
			fLine = line;
		}
	}

	/**
	 * A single shared instance serves every lazy position: each lookup overwrites its file name
	 * and line, so a returned link shows the last position resolved.
	 */
	class LazyHyperlink implements IHyperlink {
		String fFileName = null;
		int fLineNumber;

		public LazyHyperlink withFilename(String fileName) {
			this.fFileName = fileName;
			return this;
		}

		public LazyHyperlink withLineNumber(int lineNumber) {
			this.fLineNumber = lineNumber;
			return this;
		}

		@Override
		public void linkEntered() {

		}

		@Override
		public void linkExited() {

		}

		/**
		 * A missing file is ignored. A path that maps to a project file opens in the workspace
		 * editor; otherwise the file opens as an external file. Any exception is swallowed.
		 */
		@Override
		public void linkActivated() {
			try{
				File file = new File(fFileName);
				if(!file.exists()){
					return;
				}
	
				IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(fProject, fFileName);
				if(iFile != null){
					DVTFileUtils.getInstance().openEditor(iFile, fLineNumber, null);
				}else{
					DVTFileUtils.getInstance().openEditor(file,fLineNumber);
				}
			}catch(Exception e){
				return;
			}

		}
	}

	private IConsoleManager fConsoleManager;

	public static final String HYPER_LINK_CATEGORY = ConsoleHyperlinkPosition.HYPER_LINK_CATEGORY;
	public final LazyHyperlink fLazyHyperlink = new LazyHyperlink();
	private IProject fProject;

	private DVTConsoleButtonsDescription fButtonsDescription;

	public class LazyHyperlinkPosition extends DVTPosition {

		private int line;
		
		public LazyHyperlinkPosition(int offset, int length, int line) {
			super(offset, length);
			this.line = line;
		}

		/**
		 * Creates a suitable hyperlink depending on the position
		 */
		public IHyperlink getHyperLink(){
			// The document text under the position is taken as the file name; a bad range returns
			// null instead of a link.
			try{
				return fLazyHyperlink.withFilename(getDocument().get(offset, length)).withLineNumber(line);
			}catch(Exception e){
				return null;
			}
		}

	}

	public DVTMessageConsole(IProject project, String name, ImageDescriptor imageDescriptor, DVTConsoleButtonsDescription buttons) {
		super(name, imageDescriptor);
		fConsoleManager = ConsolePlugin.getDefault().getConsoleManager();
		fProject = project;
		fButtonsDescription = buttons;
	}

	@Override
	public void addHyperlink(IHyperlink hyperlink, int offset, int length) throws BadLocationException {
		try {
			IDocument document = getDocument();
			int documentLength = document.getLength();
			if (offset < 0 || length < 0 || (offset + length) > documentLength) {
				return;
			}
			// the "top files" text is not linked
			if (document.get(offset, length).equals("top files")) {
				return;
			}

			Position hyperlinkPosition = null;
			if (hyperlink == null) {
				hyperlinkPosition = new LazyHyperlinkPosition(offset, length, 0);
			}else if(hyperlink instanceof DummyHyperlinkLineContainer){
				hyperlinkPosition = new LazyHyperlinkPosition(offset, length, ((DummyHyperlinkLineContainer) hyperlink).fLine);
			}else{
				hyperlinkPosition = new ConsoleHyperlinkPosition(hyperlink, offset, length);
			}
			document.addPosition(HYPER_LINK_CATEGORY, hyperlinkPosition);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Both position categories are emptied and recreated before the text is cleared, so links to
	 * old text never survive.
	 */
	@Override
	public void clearConsole() {
		
		try {
			IDocument document = getDocument();
			document.removePositionCategory(HYPER_LINK_CATEGORY);
			document.addPositionCategory(HYPER_LINK_CATEGORY);
			String problemPositionCategory = "ro.evvono.dvt.externaltools.PROBLEM_POSITION_CATEGORY";
			if(document.containsPositionCategory(problemPositionCategory)){
				document.removePositionCategory(problemPositionCategory);
			}
			document.addPositionCategory(problemPositionCategory);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		super.clearConsole();
	}

	@Override
	public IHyperlink getHyperlink(int offset) {
		try {
			IDocument document = getDocument();
			if(document == null){
				return null;
			}
			Position[] positions = document.getPositions(HYPER_LINK_CATEGORY);

			Position foundPositon = findPosition(offset, positions);
			if(foundPositon instanceof LazyHyperlinkPosition){
				return ((LazyHyperlinkPosition) foundPositon).getHyperLink();
			}else if(foundPositon instanceof ConsoleHyperlinkPosition) {
				return ((ConsoleHyperlinkPosition) foundPositon).getHyperLink();
			}
		} catch (BadPositionCategoryException e) {
			// it's possible that there are no hyperlinks yet....
			return null;
		}
		return null;
	}

	/**
	 * Always empty; links are only resolved one offset at a time through getHyperlink.
	 */
	@Override
	public IHyperlink[] getHyperlinks() {
		return new IHyperlink[0];
	}

	/**
	 * Binary search that relies on positions being ordered by offset. With [0,5), [10,5), [20,5):
	 * offset 12 hits mid 1 and is returned; offset 7 narrows to index 0, fails the final range
	 * check and gives null.
	 */
	private Position findPosition(int offset, Position[] positions) {
		if (positions.length == 0)
			return null;
		
		int left = 0;
		int right = positions.length - 1;
		int mid = 0;
		Position foundPos = null;

		while (left < right) {
			mid = (left + right) / 2;

			foundPos = positions[mid];
			if (offset < foundPos.getOffset()) {
				if (left == mid)
					right = left;
				else
					right = mid - 1;
			} else if (offset > (foundPos.getOffset() + foundPos.getLength() - 1)) {
				if (right == mid)
					left = right;
				else
					left = mid + 1;
			} else {
				left = mid;
				right = mid;
			}
		}

		foundPos = positions[left];

		// The loop only narrows the index, so containment is checked again here.
		if (offset >= foundPos.getOffset() && offset < (foundPos.getOffset() + foundPos.getLength()))
			return foundPos;

		return null;
	}
	
	/**
	 * Without a display no font listener is registered. The font is applied asynchronously on the
	 * UI thread.
	 */
	@Override
	protected void init() {
		super.init();
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (display == null) {
			return;
		}
		JFaceResources.getFontRegistry().addListener(this);
		display.asyncExec(new Runnable() {
			public void run() {
				setFont(JFaceResources.getFont("ro.evvono.dvt.ui.console.buildConsoleFont"));
			}
		});
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		if (property.equals("ro.evvono.dvt.ui.console.buildConsoleFont")) {
			setFont(JFaceResources.getFont("ro.evvono.dvt.ui.console.buildConsoleFont"));
		}
	}

	/**
	 * Removes the listener registered in init so the registry no longer refers to this console.
	 */
	@Override
	protected void dispose() {
		super.dispose();
		JFaceResources.getFontRegistry().removeListener(this);
	}



	public DVTConsoleButtonsDescription getButtonsDescription() {
		return fButtonsDescription;
	}



}
