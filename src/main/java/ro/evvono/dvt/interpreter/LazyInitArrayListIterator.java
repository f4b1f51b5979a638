/*
 * Forward-only iterator over a LazyInitArrayList that reads elements by index through get.
 */
package ro.evvono.dvt.interpreter;

import java.util.Iterator;
import java.util.NoSuchElementException;

import ro.evvono.dvt.elaboration.model.IELParamValue;

class LazyInitArrayListIterator implements Iterator<IELParamValue> {

    int cursor;

    final XArrayValueHolder.LazyInitArrayList list;

    LazyInitArrayListIterator(XArrayValueHolder.LazyInitArrayList list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        if (cursor < list.size()) {
            return true;
        }
        return false;

    }

    @Override
    public IELParamValue next() {
        // Size is read again on every call, so elements added to the list after the iterator was
        // created are still reached.
        if (cursor >= list.size()) {
            throw new NoSuchElementException();
        }
        return list.get(cursor++);
    }

}
