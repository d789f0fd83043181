/* Stand-in for Realm (io.realm): marks the field that identifies a stored object; Realm.copyToRealmOrUpdate
 * replaces the stored object with the same value in this field. */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
