// Stand-in for the Realm database (io.realm), whose engine needs native libraries that cannot load
// here: see Realm.java. Data lives in memory for the life of the process.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
