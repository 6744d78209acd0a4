// Stand-in for the game server's API, which no reachable registry serves.
package org.bukkit.event

@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler

interface Listener

abstract class Event
