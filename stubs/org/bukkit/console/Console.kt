// Stand-in for the game server itself: a console that plays its part, one command a line.
package org.bukkit.console

import java.io.File
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.Server
import org.bukkit.entity.Player
import org.bukkit.event.entity.PlayerDeathEvent
import org.bukkit.event.player.PlayerMoveEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.plugin.Plugin

/** Installs [others] as enabled plug-ins, then loads and enables the one that plugin.yml names. */
class Console(dataRoot: File, vararg others: String) {
    val server = Server("world", "world_nether").also { Bukkit.server = it }
    private val manager = server.pluginManager.apply {
        for (other in others) plugins[other] = object : Plugin {
            override val name = other
            override val isEnabled = true
        }
    }
    val plugin = manager.loadPlugin(dataRoot).also { manager.enablePlugin(it) }

    /** move|respawn <player> <x> <y> <z> [world], die <player>, block <x> <y> <z> <MATERIAL> [world], tick <n> */
    fun run(line: String) {
        val a = line.trim().split(Regex("\\s+"))
        fun at(i: Int, world: Int = i + 3) =
            Location(server.worlds.getValue(a.getOrElse(world) { "world" }), a[i].toDouble(), a[i + 1].toDouble(), a[i + 2].toDouble())
        // A player unknown by name is created on first use at 0.5 64 0.5 in world, whereas a real
        // server has players join.
        val player by lazy { server.players.getOrPut(a[1]) { Player(Location(server.worlds["world"], 0.5, 64.0, 0.5)) } }
        when (a[0]) {
            "move" -> at(2).let { manager.callEvent(PlayerMoveEvent(player, player.location, it)); player.location = it }
            "die" -> { player.lastDeathLocation = player.location.clone(); manager.callEvent(PlayerDeathEvent(player)) }
            "respawn" -> PlayerRespawnEvent(player, at(2)).let { manager.callEvent(it); player.location = it.respawnLocation }
            "block" -> at(1, 5).let { it.world!!.getBlockAt(it.blockX, it.blockY, it.blockZ).type = Material.valueOf(a[4]) }
            "tick" -> repeat(a[1].toInt()) {
                Thread.sleep(50)
                val seen = server.worlds.values.associateWith { it.drawn.size }
                server.scheduler.tick()
                for ((world, n) in seen) for ((particle, count, l) in world.drawn.drop(n)) {
                    println("tick ${server.scheduler.currentTick} $particle x$count ${world.name} ${l.x} ${l.y} ${l.z}")
                }
            }
            "" -> {}
            else -> error("unknown command")
        }
    }

    fun stop() = manager.disablePlugin(plugin)
}

fun main(args: Array<String>) {
    val console = Console(File("plugins"), *args)
    for (line in generateSequence(::readLine).takeWhile { it.trim() != "stop" }) {
        try {
            console.run(line)
        } catch (e: Exception) {
            println("error: $line: $e")
        }
    }
    console.stop()
}
