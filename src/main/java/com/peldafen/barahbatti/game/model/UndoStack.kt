/*
 * Keeps a bounded last-in-first-out history of UndoSnapshot values; pop returns the newest
 * snapshot, or null when the stack is empty.
 */
package com.peldafen.barahbatti.game.model

import kotlin.collections.ArrayDeque

class UndoStack(private val maxSize: Int = 30) {
    private val stack = ArrayDeque<UndoSnapshot>()

    fun push(snapshot: UndoSnapshot) {
        stack.addLast(snapshot)
        // Evicts the oldest snapshots so the size stays at maxSize; with the default of 30, the
        // 31st push drops the first snapshot.
        while (stack.size > maxSize) stack.removeFirst()
    }

    fun pop(): UndoSnapshot? = stack.removeLastOrNull()

    fun clear() = stack.clear()

    val size: Int get() = stack.size
}
