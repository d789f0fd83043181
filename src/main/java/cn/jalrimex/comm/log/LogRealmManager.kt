/*
 * Keeps one lazily opened Realm for the LogEntity records that LogInterceptor writes, and offers
 * insert, query and delete calls on it. Every method does nothing, or returns null, unless debug
 * mode was switched on through setMode before init set the default configuration. destroy closes
 * the cached instance.
 */
package cn.jalrimex.comm.log

import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.Sort

object LogRealmManager {
    private var isDebug: Boolean = false
    private var realm: Realm? = null

    // 设置debug模式 此操作必需在init之前
    fun setMode(isDebug: Boolean) {
        LogRealmManager.isDebug = isDebug
    }

    fun init(context: Context, databaseName: String, version: Long, inMemory: Boolean) {
        if (isDebug) {
            Realm.init(context)
            val realmConfiguration: RealmConfiguration
            // An in-memory database keeps its data only while an instance of it is open, so the
            // stored logs are lost once every instance is closed.
            if (inMemory) {
                realmConfiguration =
                        RealmConfiguration.Builder().name(databaseName).schemaVersion(version)
                                .inMemory().build()
            } else {
                realmConfiguration =
                        RealmConfiguration.Builder().name(databaseName).schemaVersion(version).build()
            }
            Realm.setDefaultConfiguration(realmConfiguration)
        }
    }

    private fun getRealmInstance(): Realm? {
        if (isDebug) {
            // The first caller opens the instance from the default configuration, so init must
            // have run before the first insert or query.
            if (realm == null) {
                realm = Realm.getDefaultInstance()
            }
            return realm
        }
        return null
    }

    fun insert(logEntity: LogEntity) {
        if (isDebug) {
            val realm = getRealmInstance()
            // copyToRealmOrUpdate replaces a stored row with the same id, which is why
            // LogInterceptor gives each entity a distinct id.
            realm?.executeTransaction({ realm -> realm.copyToRealmOrUpdate(logEntity) })
        }
    }

    /**
     * 使用startTimestamp作为排序主键，降序查询全部
     */
    fun queryAllByTimeDesc(): RealmResults<LogEntity>? {
        if (isDebug) {
            val realm = getRealmInstance()
            val results = realm?.where(LogEntity::class.java)?.findAll()
            return results?.sort(LogEntity::startTimestamp.name, Sort.DESCENDING)
        }
        return null
    }

    fun queryByPrimaryKey(primaryKey: Long): LogEntity? {
        if (isDebug) {
            val realm = getRealmInstance()
            return realm?.where(LogEntity::class.java)?.equalTo("id", primaryKey)?.findFirst()
        }
        return null
    }

    fun deleteAllData() {
        if (isDebug) {
            val results = queryAllByTimeDesc()
            val realm = getRealmInstance()
            // The results are fetched outside a write transaction but deleted inside one, since
            // Realm allows deletes only within a transaction.
            realm?.executeTransaction({ _ ->
                // delete all matches
                results?.deleteAllFromRealm()
            })
        }
    }

    fun destroy() {
        if (isDebug) {
            realm?.close()
            // Clearing the cache lets the next call open a fresh instance instead of reusing the
            // closed one.
            realm = null
        }
    }

}
