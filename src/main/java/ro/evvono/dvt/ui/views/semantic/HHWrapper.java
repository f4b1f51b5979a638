/*
 * Pairs a hid object with the parser path and scope in force when it was visited, as the element
 * held inside a plain wrapper of the hid holder view. All three fields are set only by the
 * constructor, and toString passes the object to HidUtils.toString with both flags true to build
 * the label.
 */
package ro.evvono.dvt.ui.views.semantic;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * Wrapper for {@link IHidObject} and {@link ParserPath}
 */
public class HHWrapper {
  private IHidObject hidObject;
  private ParserPath parserPath;
  private IRfScopeElement scope;

  public HHWrapper(IHidObject hidOrHolder, ParserPath parserPath, IRfScopeElement scope) {
    super();
    this.hidObject = hidOrHolder;
    this.parserPath = parserPath;
    this.scope = scope;
  }

  public IHidObject getHidObject() {
    return hidObject;
  }

  public ParserPath getParserPath() {
    return parserPath;
  }

  public IRfScopeElement getScope() {
    return scope;
  }

  @Override
  public String toString() {
    return HidUtils.toString(hidObject, true, true);
  }
}
