/* Stand-in for Realm (io.realm): base class of the objects a Realm stores. */
package io.realm;

/**
 * Empty here, while Realm's RealmObject has methods such as isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
