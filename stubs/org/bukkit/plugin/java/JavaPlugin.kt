// Stand-in for the game server's API, which no reachable registry serves.
package org.bukkit.plugin.java

import java.io.File
import java.nio.file.Files
import java.util.logging.Logger
import org.bukkit.Server
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.plugin.Plugin

abstract class JavaPlugin : Plugin {
    override lateinit var name: String
    lateinit var server: Server
    lateinit var dataFolder: File
    val logger: Logger by lazy { Logger.getLogger(name) }
    val config by lazy { FileConfiguration(File(dataFolder, "config.yml")) }

    override var isEnabled = false
        set(value) {
            if (field == value) return
            field = value
            if (value) onEnable() else onDisable()
        }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    fun saveDefaultConfig() {
        val file = File(dataFolder, "config.yml")
        if (file.exists()) return
        dataFolder.mkdirs()
        javaClass.getResourceAsStream("/config.yml")!!.use { Files.copy(it, file.toPath()) }
    }

    open fun onEnable() {}
    open fun onDisable() {}
}
