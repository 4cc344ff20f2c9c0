/*
 * Stand-in for Realm's io.realm.annotations.PrimaryKey: marks the field that
 * Realm.copyToRealmOrUpdate matches stored objects by. Kept at run time, as the in-memory
 * stand-in reads it by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
