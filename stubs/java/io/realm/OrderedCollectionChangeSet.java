// Stand-in for the Realm database (io.realm), whose engine needs native libraries that cannot load
// here: see Realm.java. Data lives in memory for the life of the process.
package io.realm;

/** Handed to change listeners; the app's listeners re-read the whole collection instead. */
public interface OrderedCollectionChangeSet {
}
