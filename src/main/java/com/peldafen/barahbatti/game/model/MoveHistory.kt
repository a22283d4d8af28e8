/*
 * Keeps an ordered log of history entries.
 */
package com.peldafen.barahbatti.game.model

class MoveHistory {
    private val _entries = mutableListOf<HistoryEntry>()
    /**
     * Returns a copy, so callers cannot change the log through it.
     */
    val entries: List<HistoryEntry> get() = _entries.toList()

    fun add(entry: HistoryEntry) {
        _entries.add(entry)
    }

    fun clear() {
        _entries.clear()
    }

    fun removeLast() {
        // Does nothing on an empty log.
        if (_entries.isNotEmpty()) _entries.removeAt(_entries.lastIndex)
    }
}
