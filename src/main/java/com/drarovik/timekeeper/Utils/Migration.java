package com.drarovik.timekeeper.Utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // The store keeps its data in memory only, so no older schema ever reaches this.
    }
}
