// Stand-in for the game server's API, which no reachable registry serves.
package org.bukkit.plugin

import java.io.File
import org.bukkit.Server
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml

interface Plugin {
    val name: String
    val isEnabled: Boolean
}

class PluginManager(private val server: Server) {
    val plugins = LinkedHashMap<String, Plugin>()
    private val listeners = mutableListOf<Listener>()

    fun getPlugin(name: String) = plugins[name]

    /** Loads the plug-in that plugin.yml on the class path names. */
    fun loadPlugin(dataRoot: File): JavaPlugin {
        val desc = javaClass.getResourceAsStream("/plugin.yml")!!.use { Yaml().load<Map<String, Any>>(it) }
        val plugin = Class.forName(desc["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.name = desc["name"] as String
        plugin.server = server
        plugin.dataFolder = File(dataRoot, plugin.name)
        plugins[plugin.name] = plugin
        return plugin
    }

    fun enablePlugin(plugin: JavaPlugin) { plugin.isEnabled = true }
    fun disablePlugin(plugin: JavaPlugin) { plugin.isEnabled = false }

    fun registerEvents(listener: Listener, plugin: Plugin) { listeners += listener }

    /** Calls each listener's @EventHandler methods whose parameter takes [event]. */
    fun callEvent(event: Event) = listeners.forEach { listener ->
        listener.javaClass.methods
            .filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterTypes.singleOrNull()?.isInstance(event) == true }
            .forEach { it.invoke(listener, event) }
    }
}
