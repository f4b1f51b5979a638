/*
 * Adds undo and redo to a StyledText by recording every text change as an ExtendedModifyEvent.
 * Ctrl+Z undoes, and Ctrl+Y or Ctrl+Shift+Z redoes, where Ctrl is SWT.MOD1. Each undo or redo
 * replays a recorded change in reverse, and the change this causes is recorded again through
 * modifyText. The isUndo and isRedo flags tell modifyText which stack receives that change.
 */
package ro.evvono.dvt.ui;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

public class StyledTextUndoRedo
		implements KeyListener,
		ExtendedModifyListener,
		DisposeListener {

	static private class UndoRedoStack<T> {
		/**
		 * Each stack keeps at most 1000 entries; pushing a 1001st drops the oldest, at the tail.
		 */
		private final int MAX_CAPACITY = 1000;
		private final LinkedList<T> undo = new LinkedList<>();
		private final LinkedList<T> redo = new LinkedList<>();
		public UndoRedoStack() {
		}
		public void pushUndo(T delta) {
			if (undo.size() >= MAX_CAPACITY)
				undo.removeLast();
			// The newest change sits at the head, so pollFirst returns it, or null when the list
			// is empty.
			undo.addFirst(delta);
		}
		public void pushRedo(T delta) {
			if (redo.size() >= MAX_CAPACITY)
				redo.removeLast();
			redo.addFirst(delta);
		}
		public T popUndo() {
			return undo.pollFirst();
		}
		public T popRedo() {
			return redo.pollFirst();
		}
		public void clearUndo() {
			undo.clear();
		}
		public void clearRedo() {
			redo.clear();
		}
		public boolean hasUndo() {
			return !undo.isEmpty();
		}
		public boolean hasRedo() {
			return !redo.isEmpty();
		}
		public void clearAll() {
			clearUndo();
			clearRedo();
		}
	}

	private StyledText styledText;
	private UndoRedoStack<ExtendedModifyEvent> stack;
	/**
	 * These flags are true only while undo or redo is replaying a change, so modifyText can tell a
	 * replay from a user edit.
	 */
	private boolean isUndo, isRedo;

	private StyledTextUndoRedo(StyledText styledText) {
		this.styledText = styledText;
		this.styledText.addExtendedModifyListener(this);
		this.styledText.addKeyListener(this);
		this.styledText.addDisposeListener(this);
		stack = new UndoRedoStack<>();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// The Ctrl+Shift+Z test must come before the plain Ctrl+Z test, because the plain test
		// also matches when Shift is held and would undo instead.
		if (((e.stateMask & SWT.MOD1) == SWT.MOD1) && ((e.stateMask & SWT.MOD2) == SWT.MOD2) && e.keyCode == 'z') {
			redo();
		} else if (((e.stateMask & SWT.MOD1) == SWT.MOD1) && e.keyCode == 'y') {
			redo();
		} else if (((e.stateMask & SWT.MOD1) == SWT.MOD1) && e.keyCode == 'z') {
			undo();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// unused
	}

	@Override
	public void modifyText(ExtendedModifyEvent event) {
		// The change caused by an undo goes on the redo stack. The change caused by a redo goes
		// back on the undo stack and keeps the redo stack. A fresh user edit clears the redo
		// stack.
		if (isUndo)
			stack.pushRedo(event);
		else {
			stack.pushUndo(event);
			if (!isRedo)
				stack.clearRedo();
		}
	}

	private void undo() {
		if (stack.hasUndo()) {
			isUndo = true;
			revertEvent(stack.popUndo());
			isUndo = false;
		}
	}

	private void redo() {
		if (stack.hasRedo()) {
			isRedo = true;
			revertEvent(stack.popRedo());
			isRedo = false;
		}
	}

	private void revertEvent(ExtendedModifyEvent event) {
		// Typing "ab" at offset 5 records start 5, length 2 and replacedText "". Reverting
		// replaces those 2 characters with "", which fires an event with start 5, length 0 and
		// replacedText "ab", the inverse that modifyText stores.
		styledText.replaceTextRange(event.start, event.length, event.replacedText);
	}

	@Override
	public void widgetDisposed(DisposeEvent event) {
		// The stack is set to null only after this widget is disposed; no key or modify event is
		// expected after that.
		if (event.widget == styledText) {
			if (!styledText.isDisposed()) {
				styledText.removeKeyListener(this);
				styledText.removeExtendedModifyListener(this);
			}
			stack.clearAll();
			stack = null;
		}
	}

	// Adds undo/redo support to the given styled text; the instance lives through the widget's listeners.
	public static void install(StyledText styledText) {
		// The new instance is not kept here; the widget's listener lists hold it.
		new StyledTextUndoRedo(styledText);
	}

}
