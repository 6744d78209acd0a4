// Stand-in for the game server's API, which no reachable registry serves.
package org.bukkit.block

import org.bukkit.Material
import org.bukkit.World

class Block(private val world: World, private val at: List<Int>) {
    var type: Material
        get() = world.blocks.getValue(at)
        set(value) { world.blocks[at] = value }
}
