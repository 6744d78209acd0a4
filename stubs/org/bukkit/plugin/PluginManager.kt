// Stand-in for the game server's API, which no reachable registry serves.
package org.bukkit.plugin

import java.io.File
import java.lang.reflect.Method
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
    private val handlers = mutableListOf<Pair<Listener, Method>>()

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

    /** Finds the listener's @EventHandler methods once, when it is registered. */
    fun registerEvents(listener: Listener, plugin: Plugin) {
        listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) }.mapTo(handlers) { listener to it }
    }

    /** Calls each handler whose parameter takes [event]. */
    fun callEvent(event: Event) {
        for ((listener, method) in handlers) if (method.parameterTypes.singleOrNull()?.isInstance(event) == true) method.invoke(listener, event)
    }
}
