// Stand-in for the church platform's server, which can't be had here.
// The server's in-memory state: collections of JSON records with an integer "id", and the loader
// of the seed files (one file per collection: <collection>.json holding a JSON array of objects).
package com.jalrevio.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.io.File

/**
 * Collections of records. Every record has an integer "id", unique in its collection; one is
 * given (max + 1) when a record comes without it. Reads hand out copies, so a handler changes
 * the state only through [insert], [update] and [delete]. Every method holds the store's lock.
 */
class Store {
    private val data = LinkedHashMap<String, MutableList<JsonObject>>()

    @Synchronized
    fun collections(): Set<String> = LinkedHashSet(data.keys)

    /** Every record of the collection, in insertion order (empty for an unknown collection). */
    @Synchronized
    fun all(collection: String): List<JsonObject> = records(collection).map { it.deepCopy() }

    @Synchronized
    fun find(collection: String, id: Int): JsonObject? = live(collection, id)?.deepCopy()

    /** The records the predicate accepts; it sees the stored objects and must not change them. */
    @Synchronized
    fun where(collection: String, predicate: (JsonObject) -> Boolean): List<JsonObject> =
        records(collection).filter(predicate).map { it.deepCopy() }

    @Synchronized
    fun first(collection: String, predicate: (JsonObject) -> Boolean): JsonObject? =
        records(collection).firstOrNull(predicate)?.deepCopy()

    @Synchronized
    fun count(collection: String, predicate: (JsonObject) -> Boolean = { true }): Int =
        records(collection).count(predicate)

    /** Stores a copy of the record, giving it the next id if it has none; returns the stored record. */
    @Synchronized
    fun insert(collection: String, record: JsonObject): JsonObject {
        val list = data.getOrPut(collection) { ArrayList() }
        val copy = record.deepCopy()
        val given = copy.get("id")
        if (given == null || given.isJsonNull) {
            copy.addProperty("id", nextId(collection))
        } else {
            val id = copy.int("id") ?: throw IllegalArgumentException("$collection: id is not an integer: $given")
            require(live(collection, id) == null) { "$collection: id $id is taken" }
        }
        list.add(copy)
        return copy.deepCopy()
    }

    /** Merges the given top-level fields into the record (its id stays); null when there is none. */
    @Synchronized
    fun update(collection: String, id: Int, fields: JsonObject): JsonObject? {
        val record = live(collection, id) ?: return null
        for ((name, value) in fields.entrySet()) {
            if (name != "id") record.add(name, value.deepCopy())
        }
        return record.deepCopy()
    }

    /** update() with the fields as pairs (values go through Gson, as in [jsonObject]). */
    fun update(collection: String, id: Int, vararg fields: Pair<String, Any?>): JsonObject? =
        update(collection, id, jsonObject(*fields))

    @Synchronized
    fun delete(collection: String, id: Int): Boolean = records(collection).removeAll { it.int("id") == id }

    @Synchronized
    fun deleteWhere(collection: String, predicate: (JsonObject) -> Boolean): Int {
        val list = records(collection)
        val before = list.size
        list.removeAll(predicate)
        return before - list.size
    }

    /** The id the next record inserted without one gets. */
    @Synchronized
    fun nextId(collection: String): Int {
        return nextIdOf(records(collection))
    }

    /** Drops everything and takes the given collections (records are copied, ids checked and given). */
    @Synchronized
    fun replaceAll(collections: Map<String, List<JsonObject>>) {
        data.clear()
        for ((name, records) in collections) {
            val list = ArrayList<JsonObject>()
            data[name] = list
            // Explicit ids first, so a record without one never takes an id a later record names.
            for (r in records) if (r.get("id")?.isJsonNull == false) insert(name, r)
            list.clear()
            var next = nextIdOf(records)
            for (r in records) {
                val copy = r.deepCopy()
                if (copy.get("id")?.isJsonNull != false) copy.addProperty("id", next++)
                list.add(copy)
            }
        }
    }

    private fun nextIdOf(records: List<JsonObject>): Int {
        var max = 0
        for (r in records) {
            val id = r.int("id") ?: continue
            if (id > max) max = id
        }
        return max + 1
    }

    private fun records(collection: String): MutableList<JsonObject> = data[collection] ?: ArrayList()

    private fun live(collection: String, id: Int): JsonObject? = records(collection).firstOrNull { it.int("id") == id }
}

/** Reads the seed: every *.json file of a folder is one collection named after the file. */
object Seed {
    fun load(dir: File?): Map<String, List<JsonObject>> {
        val out = LinkedHashMap<String, List<JsonObject>>()
        if (dir == null) return out
        val files = dir.listFiles { f -> f.isFile && f.name.endsWith(".json") }?.sortedBy { it.name } ?: return out
        for (file in files) {
            val name = file.name.removeSuffix(".json")
            val parsed = try {
                gson.fromJson(file.readText(Charsets.UTF_8), JsonElement::class.java)
            } catch (e: RuntimeException) {
                throw IllegalStateException("stubserver seed $file is not valid JSON: ${e.message}", e)
            }
            val array = parsed as? JsonArray ?: throw IllegalStateException("stubserver seed $file must hold a JSON array")
            val records = ArrayList<JsonObject>()
            val ids = HashSet<Int>()
            for ((i, e) in array.withIndex()) {
                val record = e as? JsonObject ?: throw IllegalStateException("stubserver seed $file: item $i is not an object")
                val id = record.get("id")
                if (id != null && !id.isJsonNull) {
                    val n = (id as? JsonPrimitive)?.let { record.int("id") }
                        ?: throw IllegalStateException("stubserver seed $file: item $i has a non-integer id $id")
                    if (!ids.add(n)) throw IllegalStateException("stubserver seed $file: id $n appears twice")
                }
                records.add(record)
            }
            out[name] = records
        }
        return out
    }
}
