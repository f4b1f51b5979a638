package ro.evvono.dvt.ui.editor.lazy.outline;

import antlr.collections.AST;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * This abstract class provides an interface for {@link LazyOutlineModel} to
 * interact with the editor.
 */
public abstract class AbstractLazyOutlineProvider {

  /** The instance of the editor where the outline is used. */
  protected DVTEditor editor;

  /**
   * Default constructor that initializes the editor field.
   *
   * @param editor the instance of the context editor
   */
  public AbstractLazyOutlineProvider(DVTEditor editor) {
    // The editor may be replaced later through setEditor and is cleared by clean.
    this.editor = editor;
  }

  /**
   * Sets the editor.
   *
   * @param editor
   *          the editor to set
   */

  public void setEditor(DVTEditor editor) {
    this.editor = editor;
  }

  /** The label provider of this outline. */
  protected DVTBaseLabelProvider labelProvider;

  /**
   * Gets the label provider associated with this outline model.
   *
   * @return the label provider
   */
  public DVTBaseLabelProvider getLabelProvider() {
    return labelProvider;
  }

  /**
   * Get the file def as a root for tree.
   *
   * @return the file def
   */
  public abstract IRfFileDef getFileDef();

  /**
   * Checks if the specified processed element should be added to the outline or
   * not.
   *
   * @param rfElement
   *          the parsed element
   * @return <code>true</code> if the specified element must appear in the
   *         outline, or <code>false</code> otherwise
   */
  public abstract boolean isOutlineElement(IRfDefElement rfElement);

  /**
   * Gets the GUI filter result for a given (child) processed element.
   *
   * @param def
   *          the element to analyze
   * @return the GUI filter result
   */
  public abstract DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement def);

  /**
   * Checks if the specified processed element is an unnamed block. All unnamed
   * blocks are filtered from DVT Outline.
   *
   * @param rfElement
   *          the parsed element to be analyzed
   * @return <code>true</code> if it is an unnamed block, <code>false</code>
   *         otherwise
   */
  public abstract boolean isUnnamedBlock(IRfDefElement rfElement);

  /**
   * Checks if the specified processed element is a possible outline node.
   * Determines if a tree node for this element should be added in the outline.
   *
   * @param rfElement
   *          the processed element to be analyzed
   * @return <code>true</code> if it is a possible outline node,
   *         <code>false</code> otherwise
   */
  public abstract boolean isPossibleOutlineParent(IRfDefElement rfElement);

  /**
   * Gets the category of a code element.
   * <p>
   * A category allows a categorical ordering of its children within the same
   * tree parent.
   * <p>
   * The returned integer is the category constant. Categorical ordering must be
   * enforced within the same elements of the same parent (the exact meaning of a
   * "parent" of an element about which we talk is implementation dependent) and
   * it should not interfere with syntactical ordering between elements belonging
   * to different trees of parents.
   *
   * @param rfElement
   *          the processed element to be analyzed
   * @return the category of that element
   */
  public abstract int getCategory(IRfDefElement rfElement);

  /**
   * Should be overridden in child wrappers for children that need lexical sorting
   * or for different categories children.
   *
   * @return true - if the children should be lexical sorted<br>
   *         false - if the children should not be lexical sorted
   */
  public abstract boolean isLexicallySorted();

  /**
   * Should be overridden in child wrappers for categorical sorting of the
   * children.
   *
   * @return true - if the children should be categorical sorted<br>
   *         false - if the children should not be categorical sorted
   */
  public abstract boolean isCategoricallySorted();

  /**
   * Gets the children of a given tree path.
   *
   * @param def
   *          - a model tree representation of the content of the document
   * @return the collection of tree path children.
   */
  public Collection<?> getChildren(IRfDefElement def) {
    // A null element yields null rather than an empty collection, so callers must treat null as
    // "no children".
    if (def == null) {
      return null;
    }
    return def.getChildren();
  }

  /**
   * Creates an element wrapper. This wrapper will be added as element in tree and
   * we can set label for it.
   *
   * @param e
   *          the element
   * @return the specific element wrapper
   */
  public IDVTElementWrapper createElementTreeWrapper(Object e) {
    // The base provider creates no wrapper; subclasses used with the AST model must override this,
    // since that model adds the returned wrapper as a child and stores it as the path element.
    return null;
  }

  /**
   * Gets the root AST node for a testbench file, if the provider uses AST model.
   *
   * @return the AST corresponding to the testbench file
   */
  public AST getRootAST() {
    // Null here makes the AST model return null for the top path, so the outline shows nothing at
    // root level.
    return null;
  }

  /** Cleans this provider instance. */
  public void clean() {
    // After cleaning, the editor is null until setEditor is called again; the label provider is
    // left as it is.
    this.editor = null;
  }

}
