/*
 * An ArrayList whose four overridden add and remove methods call an optional listener, with true
 * for an add and false for a remove.
 */
package obvalin.structure;

import java.util.ArrayList;

public class ResponsiveList<T> extends ArrayList<T> {

    private Listener listener;

    @Override
    public void add(int index, T element) {
        // Unlike the other overrides, this one notifies before inserting, so the listener still
        // sees the old size.
        if (listener != null) listener.onChange(true);
        super.add(index, element);
    }

    @Override
    public boolean remove(Object o) {
        boolean b = super.remove(o);
        // Notifies with false even when o was not found and nothing was removed.
        if (listener != null) listener.onChange(false);
        return b;
    }

    @Override
    public boolean add(T t) {
        boolean b = super.add(t);
        if (listener != null) listener.onChange(true);
        return b;
    }

    @Override
    public T remove(int index) {
        T t = super.remove(index);
        if (listener != null) listener.onChange(false);
        return t;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onChange(boolean increased);
    }
}
