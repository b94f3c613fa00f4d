// Stand-in for the Realm database (io.realm), whose engine needs native libraries that cannot load
// here: see Realm.java. Data lives in memory for the life of the process.
package io.realm;

/** Names the store; instances opened with the same name share its data. */
public class RealmConfiguration {
    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** Kept for the callers; an in-memory store never meets an older schema. */
        public Builder schemaVersion(long version) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
