package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * An operator visitor that can perform a Semantic controlled analyze with the visited objects.
 **/
public abstract class SemanticOperatorVisitor implements IHidVisitor<IHidObject> {

    /**
     * Left for subclasses to assign; the constructor does not set it.
     */
    protected ISTransformer transformer;

    protected IHidHolder holder;

    protected ParserPath parserPath;

    //------------------------------------------------------------------------------------------------------------------
    public abstract boolean visit(HidOperator operator) throws BuildCancelException;

    public abstract boolean visit(Hid hid) throws BuildCancelException;

    @Override
    public boolean visit(IHidObject element) throws BuildCancelException {
        // Dispatches on the kind tag rather than instanceof; kinds other than HID and OPERATOR are
        // skipped while still letting the visit continue.
        switch (element.getHidKind()) {
        case HID:
            return visit((Hid) element);
        case OPERATOR:
            return visit((HidOperator) element);
        default:
            return true;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    /**
     * Obtain the original scope on which the holder was evaluated - if applicable.
     **/
    protected IRfNamedElement getScope() {
        // Only a HidHolder records a scope; other holders and a null holder give null.
        return holder instanceof HidHolder ? ((HidHolder) holder).getScope() : null;
    }

    //------------------------------------------------------------------------------------------------------------------
    /**
     * Construct a new semantic HID operator visitor with Semantic-controlled capabilities and know about
     * what H/SID is analyzed at a specified moment.
     * Null values are accepted.
     * @param hidHolder		The holder in which the current visited element exist
     * @param parserPath
     */
    protected SemanticOperatorVisitor(IHidHolder hidHolder, ParserPath parserPath) {
        // Both arguments may be null and can be replaced later through setHolder and
        // setParserPath.
        this.holder = hidHolder;
        this.parserPath = parserPath;
    }

    @Override
    public void setHolder(IHidHolder ctx) {
        this.holder = ctx;
    }

    @Override
    public void setParserPath(ParserPath path) {
        this.parserPath = path;
    }

    @Override
    public boolean enterMethodArguments() {
        // Method arguments and encrypted holders are always traversed; subclasses override to skip
        // them.
        return true;
    }

    @Override
    public boolean enterEncryptedHolder() {
        return true;
    }

    @Override
    public Class<IHidObject> getType() {
        return IHidObject.class;
    }

}
