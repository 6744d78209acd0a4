// Stand-in for the game server's API, which no reachable registry serves.
package org.bukkit

import kotlin.math.floor
import kotlin.math.pow
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.plugin.PluginManager
import org.bukkit.scheduler.BukkitScheduler
import org.bukkit.util.Vector

object Bukkit {
    /**
     * Each Console assigns a new server here, whereas Bukkit refuses to have its server set a
     * second time.
     */
    lateinit var server: Server
    fun getScheduler() = server.scheduler
}

class Server(vararg worldNames: String) {
    val worlds = worldNames.associateWith { World(it) }
    val players = HashMap<String, Player>()
    val pluginManager = PluginManager(this)
    val scheduler = BukkitScheduler()
}

/** A flat world: STONE below y = 64, AIR above, but for blocks set one by one. Records each particle drawn. */
class World(val name: String) {
    val minHeight = -64
    val blocks = HashMap<List<Int>, Material>().withDefault { if (it[1] < 64) Material.STONE else Material.AIR }
    val drawn = mutableListOf<Triple<Particle, Int, Location>>()

    fun getBlockAt(x: Int, y: Int, z: Int) = Block(this, listOf(x, y, z))

    /**
     * This only records the particle, count and a copied location, ignoring offsets, extra and
     * data; Bukkit's world sends the particles to players.
     */
    fun spawnParticle(particle: Particle, location: Location, count: Int, offsetX: Double, offsetY: Double, offsetZ: Double, extra: Double, data: Any? = null) {
        drawn += Triple(particle, count, location.clone())
    }
}

data class Location(var world: World?, var x: Double, var y: Double, var z: Double) {
    val blockX get() = floor(x).toInt()
    val blockY get() = floor(y).toInt()
    val blockZ get() = floor(z).toInt()

    fun clone() = copy()
    fun add(x: Double, y: Double, z: Double) = apply { this.x += x; this.y += y; this.z += z }
    fun add(v: Vector) = add(v.x, v.y, v.z)
    fun toVector() = Vector(x, y, z)

    fun distanceSquared(o: Location): Double {
        require(world != null && world == o.world) { "Cannot measure distance between worlds" }
        return (x - o.x).pow(2) + (y - o.y).pow(2) + (z - o.z).pow(2)
    }
}

data class Color(val alpha: Int, val red: Int, val green: Int, val blue: Int) {
    companion object {
        fun fromARGB(alpha: Int, red: Int, green: Int, blue: Int) = Color(alpha, red, green, blue)
    }
}

enum class Particle {
    DUST, DRIPPING_LAVA, SMALL_FLAME;

    class DustOptions(val color: Color, val size: Float)
}

enum class Material(val isSolid: Boolean) { AIR(false), STONE(true) }
