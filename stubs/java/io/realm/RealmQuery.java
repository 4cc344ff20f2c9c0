/*
 * Stand-in for Realm's io.realm.RealmQuery: matches the stored objects of one class by their
 * field values, read by reflection. Conditions are joined by AND; or() starts another group
 * of conditions, and an object matches when every condition of one group holds.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private static class Condition {
        final Field field;
        final Object value;

        Condition(Field field, Object value) {
            this.field = field;
            this.value = value;
        }

        boolean matches(Object object) {
            return Objects.equals(Realm.read(field, object), value);
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Condition>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value, String.class, String.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, value, boolean.class, Boolean.class);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    /**
     * The results are a fixed list taken when findAll runs, unlike Realm's live RealmResults, so
     * objects stored or changed later do not show up in them.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : realm.findAll(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        for (E object : realm.findAll(clazz)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    private RealmQuery<E> addCondition(String fieldName, Object value, Class<?> type, Class<?> boxedType) {
        Field field = Realm.field(clazz, fieldName);
        if (field.getType() != type && field.getType() != boxedType) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + field.getType().getSimpleName() + ", expected " + boxedType.getSimpleName() + ".");
        }
        groups.get(groups.size() - 1).add(new Condition(field, value));
        return this;
    }

    private boolean matches(Object object) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition condition : group) {
                if (!condition.matches(object)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
