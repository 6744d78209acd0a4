// Stand-in for the game server's API, which no reachable registry serves.
package org.bukkit.configuration.file

import java.io.File
import org.yaml.snakeyaml.Yaml

/** A YAML file read once; values are found by dotted paths. */
class FileConfiguration(file: File) {
    private val root = (if (file.exists()) file.reader().use { Yaml().load<Any?>(it) } else null) as? Map<*, *> ?: emptyMap<Any, Any>()

    private fun get(path: String) = path.split('.').fold<String, Any?>(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    fun getBoolean(path: String, def: Boolean) = get(path) as? Boolean ?: def
    fun getInt(path: String, def: Int) = (get(path) as? Number)?.toInt() ?: def
    fun getDouble(path: String, def: Double) = (get(path) as? Number)?.toDouble() ?: def

    /** Only the top-level keys: the plug-in asks for no deeper ones. */
    fun getKeys(deep: Boolean): Set<String> = root.keys.map { it.toString() }.toSet()
}
