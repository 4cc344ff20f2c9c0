/*
 * Stand-in for Realm's io.realm.RealmObject: the base of the model classes. An object becomes
 * stored through Realm.copyToRealmOrUpdate and leaves the store with deleteFromRealm.
 */
package io.realm;

public abstract class RealmObject {

    /* the Realm that holds this object; null while it is not stored */
    transient Realm realm;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not stored in a Realm");
        }
        realm.remove(this);
    }
}
