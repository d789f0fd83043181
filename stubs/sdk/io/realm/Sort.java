/* Stand-in for Realm (io.realm): the order RealmResults.sort puts its objects in. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
