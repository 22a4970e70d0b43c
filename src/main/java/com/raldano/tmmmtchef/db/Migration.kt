/*
 * Realm migration that adds the tags, isEnabled, lastUpdated and id fields to LoggingDbModel only
 * when upgrading from schema version 10; any other version pair changes nothing.
 */
package com.raldano.tmmmtchef.db

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class Migration : RealmMigration {
    override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) {
        val schema = realm?.schema
        // A null realm or schema skips the migration entirely.
        if (schema != null && oldVersion == 10L) {
            val loggingSchema = schema.get(LoggingDbModel::class.java.simpleName)
            loggingSchema.addRealmListField("tags", String::class.java)
            loggingSchema.addField("isEnabled", Boolean::class.java)
            loggingSchema.addField("lastUpdated", Long::class.java)
            loggingSchema.addField("id", Int::class.java, FieldAttribute.PRIMARY_KEY)
        }
    }
}
