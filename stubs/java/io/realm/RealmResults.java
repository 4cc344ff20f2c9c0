/*
 * Stand-in for Realm's io.realm.RealmResults: the objects a RealmQuery found, in the order they
 * were stored. deleteAllFromRealm removes them from their Realm and empties the results.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) {
            return false;
        }
        for (E object : new ArrayList<>(objects)) {
            if (object.realm != null) {
                object.realm.remove(object);
            }
        }
        objects.clear();
        return true;
    }
}
