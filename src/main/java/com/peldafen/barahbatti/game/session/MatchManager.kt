package com.peldafen.barahbatti.game.session

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import com.peldafen.barahbatti.game.ai.AIController
import com.peldafen.barahbatti.game.ai.AIMove
import com.peldafen.barahbatti.game.board.BoardData
import com.peldafen.barahbatti.game.logic.GameManager
import com.peldafen.barahbatti.game.logic.MatchListener
import com.peldafen.barahbatti.game.logic.TurnEvent
import com.peldafen.barahbatti.game.logic.VictoryManager
import com.peldafen.barahbatti.game.model.GameState
import com.peldafen.barahbatti.game.model.HistoryEntry
import com.peldafen.barahbatti.game.model.MatchOverlay
import com.peldafen.barahbatti.game.model.MatchResult
import com.peldafen.barahbatti.game.model.MoveHistory
import com.peldafen.barahbatti.game.model.StoneSnapshot
import com.peldafen.barahbatti.game.model.UndoSnapshot
import com.peldafen.barahbatti.game.model.UndoStack
import com.peldafen.barahbatti.game.network.NetworkGameSnapshot
import com.peldafen.barahbatti.game.network.NetworkRole
import com.peldafen.barahbatti.game.network.SignalLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * Orchestrates a single match session: local PvP, local vs AI, or network play.
 */
class MatchManager(
    val gameManager: GameManager = GameManager(),
    val aiController: AIController? = null,
    val humanPlayerId: Int = 1,
    val aiPlayerId: Int = 2,
    private val difficultyLabel: String? = null,
    val networkRole: NetworkRole? = null,
    val localPlayerId: Int = 1,
    val roomCode: String = "",
) {
    /**
     * AI mode depends only on whether a controller was passed in, and network mode only on whether
     * a role was passed in; the two checks are independent of each other.
     */
    val isAiMatch: Boolean get() = aiController != null
    val isNetworkMatch: Boolean get() = networkRole != null

    /** Local human seat for this match (network uses negotiated identity; local modes use [humanPlayerId]). */
    fun resolveLocalPlayerId(): Int = if (isNetworkMatch) localPlayerId else humanPlayerId

    /**
     * Re-read from gameManager on every access, so it always reflects the manager's current state
     * object and never a cached copy.
     */
    val gameState: GameState get() = gameManager.state

    private val timer = GameTimer()
    private val moveHistory = MoveHistory()
    private val undoStack = UndoStack()

    /**
     * Counters are public to read but can only be changed here; movesPlayed goes up once per
     * TurnEvent, so a whole capture chain counts as one move.
     */
    var movesPlayed: Int = 0
        private set
    var capturesCount: Int = 0
        private set
    var multiCapturesCount: Int = 0
        private set
    var longestCaptureChain: Int = 0
        private set

    /**
     * Each count is that colour's stones lost. goldCaptured grows when Black (player 1) captures
     * and is reported as Black's capturedPieces. For example, a Black chain of 3 adds 3 here.
     */
    private var blackCaptured: Int = 0
    private var goldCaptured: Int = 0

    /**
     * Built while the object is constructed; buildInitialUiState reads only constructor
     * parameters, which are already assigned at that point.
     */
    private val uiStateHolder = mutableStateOf(buildInitialUiState())
    /** Read-only UI snapshot; replaced as a whole on every change. */
    val uiState: MatchUiState get() = uiStateHolder.value

    /**
     * Single write point for the UI snapshot; callers build the next value with copy() from the
     * current uiState, so each field they don't name is carried over.
     */
    private fun commitUiState(next: MatchUiState) {
        uiStateHolder.value = next
    }

    val historyEntries: List<HistoryEntry> get() = moveHistory.entries

    init {
        // Every completed turn from the GameManager flows into onTurnCompleted, which keeps stats,
        // history and victory checks in step with the board.
        gameManager.matchListener = MatchListener { event -> onTurnCompleted(event) }
        // The hook is installed only outside network play, so network matches never fill the undo
        // stack.
        if (!isNetworkMatch) gameManager.beforeCommitListener = { createUndoSnapshot() }
    }

    /**
     * Flags, stats, undo and history are cleared before initializeGame. turnNumber and the overlay
     * are then set afterwards so they override whatever initialization left.
     */
    fun startNewMatch(scope: CoroutineScope) {
        aiTurnRunning = false
        networkMatchStarted = isNetworkMatch
        resetStats()
        undoStack.clear()
        moveHistory.clear()
        gameManager.initializeGame()
        gameState.turnNumber = 1
        gameState.matchOverlay = MatchOverlay.NONE
        // A network match keeps its opponent and link across a new match or rematch.
        val session = uiState
        val initial = buildInitialUiState()
        commitUiState(
            if (!isNetworkMatch) initial else initial.copy(
                blackProfile = session.blackProfile,
                goldProfile = session.goldProfile,
                opponentName = session.opponentName,
                networkConnected = session.networkConnected,
                connectionStatusText = session.connectionStatusText,
            ),
        )
        // The tick callback is assigned before start, so any tick that fires will refresh the time
        // texts.
        timer.onTick = { refreshUiState() }
        timer.start(scope)
        refreshUiState()
    }

    /** Ensures the network match is started only once; a new match (a rematch) counts as started. */
    private var networkMatchStarted = false

    /**
     * @param skipInit When true, keeps the current board state and only clears the overlay and starts the timer.
     */
    fun startNetworkMatch(scope: CoroutineScope, skipInit: Boolean = false) {
        // Repeated calls do nothing, so a reconnecting guest never restarts the match.
        if (networkMatchStarted) return
        // This path skips startNewMatch, so the board, counters and history already in place (for
        // example from restoreStatsFromSnapshot) are kept.
        if (skipInit) {
            gameState.matchOverlay = MatchOverlay.NONE
            timer.onTick = { refreshUiState() }
            timer.start(scope)
            refreshUiState()
        } else {
            startNewMatch(scope)
        }
        // Set after either path; startNewMatch has already set it to true for network matches at
        // its first line.
        networkMatchStarted = true
    }

    /**
     * A restart is exactly a new match. In network play it leaves networkMatchStarted true, so a
     * later startNetworkMatch call does nothing.
     */
    fun restartMatch(scope: CoroutineScope) = startNewMatch(scope)

    /**
     * Refreshes after pausing so the shown match and turn times match the frozen timer.
     */
    fun pauseTimer() {
        timer.pause()
        refreshUiState()
    }

    fun resumeTimer(scope: CoroutineScope) {
        timer.resume(scope)
        refreshUiState()
    }

    fun showMenu(show: Boolean) {
        commitUiState(uiState.copy(menuVisible = show))
    }

    /**
     * refreshUiState ORs this flag with the turn check, so a true value set here survives
     * refreshes until it is set false again or onTurnCompleted overwrites it.
     */
    fun setWaitingForOpponent(waiting: Boolean) {
        commitUiState(uiState.copy(waitingForOpponent = waiting))
    }

    fun setOpponentName(name: String) {
        // In network play the opponent sits in the seat that is not localPlayerId, so that
        // colour's profile is replaced. In local modes only the name field changes.
        if (isNetworkMatch) {
            commitUiState(
                if (localPlayerId == 1) {
                    uiState.copy(
                        goldProfile = PlayerProfile(2, name, "Gold"),
                        opponentName = name,
                    )
                } else {
                    uiState.copy(
                        blackProfile = PlayerProfile(1, name, "Black"),
                        opponentName = name,
                    )
                },
            )
        } else {
            commitUiState(uiState.copy(opponentName = name))
        }
    }

    fun setNetworkConnected(connected: Boolean) {
        // Also overwrites the status text, which setConnectionStatus can later replace with a more
        // specific message.
        commitUiState(
            uiState.copy(
                networkConnected = connected,
                connectionStatusText = when {
                    connected -> "Connected"
                    else -> "Disconnected"
                },
            ),
        )
    }

    fun setConnectionStatus(status: String) {
        commitUiState(uiState.copy(connectionStatusText = status))
    }

    fun setSignalLevel(level: SignalLevel) {
        commitUiState(uiState.copy(signalLevel = level))
    }

    fun addLocalChat(text: String) {
        // The sender name comes from the local seat's profile. localPlayerId defaults to 1, so
        // outside network play this is always the Black profile's name.
        val sender = if (localPlayerId == 1) uiState.blackProfile.name else uiState.goldProfile.name
        commitUiState(
            uiState.copy(
                chatMessages = uiState.chatMessages + UiChatMessage(sender, text, isLocal = true),
            ),
        )
    }

    fun onChatReceived(sender: String, text: String) {
        // Remote messages are appended in arrival order; duplicates are kept as separate entries.
        commitUiState(
            uiState.copy(
                chatMessages = uiState.chatMessages + UiChatMessage(sender, text, isLocal = false),
            ),
        )
    }

    /**
     * Copies the counters as they are, including longestCaptureChain, instead of recomputing them.
     * The board, timer and UI snapshot are not touched here.
     */
    fun restoreStatsFromSnapshot(snapshot: NetworkGameSnapshot) {
        movesPlayed = snapshot.stats.movesPlayed
        capturesCount = snapshot.stats.captures
        multiCapturesCount = snapshot.stats.multiCaptures
        longestCaptureChain = snapshot.stats.longestCaptureChain
        // Each side's captured count is the other side's stones that the snapshot shows dead.
        goldCaptured = snapshot.stones.count { it.player == 2 && !it.isAlive }
        blackCaptured = snapshot.stones.count { it.player == 1 && !it.isAlive }
        // History is cleared first and then rebuilt from the snapshot, so no entries from before
        // the sync remain.
        moveHistory.clear()
        snapshot.history.forEach { entry ->
            moveHistory.add(
                HistoryEntry(
                    moveNumber = entry.moveNumber,
                    player = entry.player,
                    fromNode = entry.fromNode,
                    toNode = entry.toNode,
                    isCapture = entry.isCapture,
                    multiCaptureCount = entry.multiCaptureCount,
                ),
            )
        }
    }

    /**
     * Every guard runs before anything changes; a false return means the board, the stack and the
     * stats are left unchanged.
     */
    fun undoLastMove(): Boolean {
        if (isNetworkMatch) return false // Undo disabled in network play
        if (isAiMatch) return false
        if (uiState.overlay != MatchOverlay.NONE) return false
        if (gameState.captureChainActive) return false
        // The snapshot is popped only after all guards pass, so a refused undo does not use up a
        // stored state.
        val snapshot = undoStack.pop() ?: return false

        // Stones are matched by id. A snapshot stone with no current match is skipped, and stones
        // not in the snapshot keep their state.
        snapshot.stones.forEach { s ->
            gameState.allStones.find { it.id == s.id }?.let { stone ->
                stone.currentNode = s.currentNode
                stone.isAlive = s.isAlive
            }
        }
        // Occupancy lives on the BoardData nodes rather than in gameState, so it is restored
        // separately; a node id missing from the map reads back as null.
        BoardData.nodes.forEach { it.occupiedBy = snapshot.nodeOccupancy[it.id] }

        gameState.currentPlayer = snapshot.currentPlayer
        gameState.turnNumber = snapshot.turnNumber
        gameState.setCaptureChainActive(snapshot.captureChainActive)
        gameState.captureAvailable = snapshot.captureAvailable
        // The last-move highlight is restored only when both ends were recorded; otherwise it is
        // cleared.
        if (snapshot.lastMoveFrom != null && snapshot.lastMoveTo != null) {
            gameState.setLastMove(snapshot.lastMoveFrom, snapshot.lastMoveTo)
        } else {
            gameState.clearLastMove()
        }
        gameState.clearSelection()

        // Stats are rolled back from the newest history entry. For example, a Black capture of 2
        // lowers captures by 2, multiCaptures by 1, goldCaptured by 2 and movesPlayed by 1.
        if (moveHistory.entries.isNotEmpty()) {
            val last = moveHistory.entries.last()
            if (last.isCapture) {
                capturesCount = (capturesCount - last.multiCaptureCount).coerceAtLeast(0)
                if (last.multiCaptureCount > 1) multiCapturesCount = (multiCapturesCount - 1).coerceAtLeast(0)
                if (last.player == 1) goldCaptured -= last.multiCaptureCount else blackCaptured -= last.multiCaptureCount
            }
            movesPlayed = (movesPlayed - 1).coerceAtLeast(0)
            moveHistory.removeLast()
            // The longest chain is taken again from the turns that are left.
            longestCaptureChain = moveHistory.entries.filter { it.isCapture }.maxOfOrNull { it.multiCaptureCount } ?: 0
        }
        refreshUiState()
        return true
    }

    fun applyBlockedPlayerVictory(blockedPlayerId: Int) {
        // VictoryManager decides whether the blocked side has lost; a null result means nothing
        // happens.
        val winner = VictoryManager.checkBlockedPlayer(gameState, blockedPlayerId) ?: return
        applyVictory(winner.winnerId)
    }

    private fun applyVictory(winnerId: Int) {
        // Once any overlay is showing, further results are ignored, so a match cannot end twice.
        if (uiState.overlay != MatchOverlay.NONE) return
        timer.pause()
        val profile = if (winnerId == 1) uiState.blackProfile else uiState.goldProfile
        val captured = if (winnerId == 1) goldCaptured else blackCaptured
        // An overlay is chosen from the local viewpoint: an AI win or a network opponent's win
        // shows DEFEAT. Everything else, including both seats in local play, shows VICTORY.
        val overlay = when {
            isAiMatch && winnerId == aiPlayerId -> MatchOverlay.DEFEAT
            isNetworkMatch && winnerId != localPlayerId -> MatchOverlay.DEFEAT
            else -> MatchOverlay.VICTORY
        }
        val result = MatchResult(
            winnerId = winnerId,
            winnerName = profile.name,
            capturedPieces = captured,
            totalTurns = gameState.turnNumber,
            matchDurationMs = timer.matchElapsedMs,
            movesPlayed = movesPlayed,
            captures = capturesCount,
            multiCaptures = multiCapturesCount,
            longestCaptureChain = longestCaptureChain,
            difficultyLabel = difficultyLabel,
            isAiMatch = isAiMatch,
            humanPlayerId = if (isNetworkMatch) localPlayerId else humanPlayerId,
        )
        gameState.matchOverlay = overlay
        commitUiState(
            uiState.copy(
                overlay = overlay,
                matchResult = result,
                menuVisible = false,
                aiThinking = false,
                waitingForOpponent = false,
            ),
        )
        // Only the host reports the result outward; the guest receives it through
        // applyNetworkGameOver.
        if (isNetworkMatch && networkRole == NetworkRole.HOST) {
            onNetworkGameOver?.invoke(winnerId)
        }
    }

    /**
     * Set by the owner of the network link; while it is null, host results are not sent anywhere.
     */
    var onNetworkGameOver: ((Int) -> Unit)? = null

    /** Applies a victory or defeat reported over the network. */
    fun applyNetworkGameOver(winnerId: Int) {
        // Uses the same first-overlay-wins guard as applyVictory. It never calls
        // onNetworkGameOver, so a received result is not sent back.
        if (uiState.overlay != MatchOverlay.NONE) return
        timer.pause()
        val profile = if (winnerId == 1) uiState.blackProfile else uiState.goldProfile
        // Judged only against localPlayerId; for example, winnerId 2 on a seat-1 device gives
        // DEFEAT.
        val overlay = if (winnerId == localPlayerId) MatchOverlay.VICTORY else MatchOverlay.DEFEAT
        val captured = if (winnerId == 1) goldCaptured else blackCaptured
        val result = MatchResult(
            winnerId = winnerId,
            winnerName = profile.name,
            capturedPieces = captured,
            totalTurns = gameState.turnNumber,
            matchDurationMs = timer.matchElapsedMs,
            movesPlayed = movesPlayed,
            captures = capturesCount,
            multiCaptures = multiCapturesCount,
            longestCaptureChain = longestCaptureChain,
            isAiMatch = false,
            humanPlayerId = localPlayerId,
        )
        gameState.matchOverlay = overlay
        commitUiState(
            uiState.copy(
                overlay = overlay,
                matchResult = result,
                menuVisible = false,
                waitingForOpponent = false,
            ),
        )
    }

    /**
     * Records every stone's position and alive flag plus every node's occupant, together with the
     * turn state that undoLastMove restores field by field.
     */
    fun createUndoSnapshot() {
        val stones = gameState.allStones.map { StoneSnapshot(it.id, it.player, it.currentNode, it.isAlive) }
        val occ = BoardData.nodes.associate { it.id to it.occupiedBy }
        undoStack.push(
            UndoSnapshot(
                stones = stones,
                nodeOccupancy = occ,
                currentPlayer = gameState.currentPlayer,
                turnNumber = gameState.turnNumber,
                captureChainActive = gameState.captureChainActive,
                captureAvailable = gameState.captureAvailable,
                lastMoveFrom = gameState.lastMoveFrom,
                lastMoveTo = gameState.lastMoveTo,
            ),
        )
    }

    /**
     * Guards against a second AI turn starting while one is suspended in chooseMove, the delay or
     * the animation waits.
     */
    private var aiTurnRunning = false

    suspend fun playAiTurn() {
        val controller = aiController ?: return
        // Returns with no side effects when it is not the AI's turn, the match is over, or a turn
        // is already in progress.
        if (gameState.currentPlayer != aiPlayerId) return
        if (uiState.overlay != MatchOverlay.NONE) return
        if (aiTurnRunning) return
        if (uiState.aiThinking) return
        // Both busy flags are set before the first suspension point, and the finally block clears
        // both even if the turn throws or its coroutine is cancelled.
        aiTurnRunning = true
        commitUiState(uiState.copy(aiThinking = true))
        Log.d("BarahBattiAI", "AI Started")
        try {
            val decision = controller.chooseMove(gameState)
            // The upper bound is exclusive, so the extra pause is 500 to 1200 ms, added on top of
            // the time chooseMove took.
            val thinkMs = Random.nextLong(500, 1201)
            delay(thinkMs)
            val move = decision.move
            // A null move means the AI has nothing to play, so the AI seat is checked as the
            // blocked player; the early return still runs the finally block.
            if (move == null) {
                applyBlockedPlayerVictory(aiPlayerId)
                return
            }
            Log.d("BarahBattiAI", "Move Selected")
            executeAiMove(move)
        } finally {
            aiTurnRunning = false
            commitUiState(uiState.copy(aiThinking = false))
            // Input is unlocked only while the match continues, so it stays locked behind an end
            // overlay.
            if (uiState.overlay == MatchOverlay.NONE) gameState.isInputLocked = false
            refreshUiState()
            Log.d("BarahBattiAI", "AI Finished")
        }
    }

    private suspend fun executeAiMove(move: AIMove) {
        // If the chosen stone id is not found, the turn is skipped silently; the stone is selected
        // first, just as a player's tap would do.
        val stone = gameState.allStones.find { it.id == move.stoneId } ?: return
        gameManager.selectStone(stone)
        if (move.isCapture) {
            move.path.forEach { landing ->
                awaitAnimationsIdle()
                // Each landing is played only after earlier animations settle. A rejected capture
                // stops the remaining landings, and the chain check below then ends any open
                // chain.
                if (!gameManager.executeCapture(landing)) return
                awaitAnimationsIdle()
            }
            // A turn that stops before the chain runs out ends it, as a player's tap would.
            if (gameState.captureChainActive) gameManager.endCaptureChainEarly()
        } else {
            // A plain move uses only the first node of the path.
            gameManager.moveStone(move.stoneId, move.path.first())
            awaitAnimationsIdle()
        }
    }

    /** Waits until no move or capture animation has been running for two consecutive polls. */
    private suspend fun awaitAnimationsIdle() {
        var idleStreak = 0
        while (idleStreak < 2) {
            val animating = gameState.animatingMove != null || gameState.animatingCapture != null
            idleStreak = if (animating) 0 else idleStreak + 1
            delay(50)
        }
    }

    /**
     * Order matters: the counters are updated first, so the history entry's moveNumber equals the
     * updated movesPlayed (1 for the first turn), and the winner check then sees the updated
     * totals.
     */
    private fun onTurnCompleted(event: TurnEvent) {
        movesPlayed++
        if (event.isCapture) {
            capturesCount += event.capturesInChain
            if (event.capturesInChain > 1) multiCapturesCount++
            if (event.capturesInChain > longestCaptureChain) longestCaptureChain = event.capturesInChain
            // Credited by the mover: when Black (1) captures, Gold's loss count grows.
            if (event.player == 1) goldCaptured += event.capturesInChain else blackCaptured += event.capturesInChain
        }

        moveHistory.add(
            HistoryEntry(
                moveNumber = movesPlayed,
                player = event.player,
                fromNode = event.fromNode,
                toNode = event.toNode,
                isCapture = event.isCapture,
                multiCaptureCount = event.capturesInChain,
            ),
        )

        // The player who just moved is passed in. If a winner is found, the overlay, result and
        // full UI fields are committed here, because this path returns before refreshUiState.
        val victory = VictoryManager.checkWinner(gameState, event.player)
        if (victory != null) {
            timer.pause()
            val profile = if (victory.winnerId == 1) uiState.blackProfile else uiState.goldProfile
            val captured = if (victory.winnerId == 1) goldCaptured else blackCaptured
            val victoryOverlay = when {
                isAiMatch && victory.winnerId == aiPlayerId -> MatchOverlay.DEFEAT
                isNetworkMatch && victory.winnerId != localPlayerId -> MatchOverlay.DEFEAT
                else -> MatchOverlay.VICTORY
            }
            val result = MatchResult(
                winnerId = victory.winnerId,
                winnerName = profile.name,
                capturedPieces = captured,
                totalTurns = gameState.turnNumber,
                matchDurationMs = timer.matchElapsedMs,
                movesPlayed = movesPlayed,
                captures = capturesCount,
                multiCaptures = multiCapturesCount,
                longestCaptureChain = longestCaptureChain,
                difficultyLabel = difficultyLabel,
                isAiMatch = isAiMatch,
                humanPlayerId = if (isNetworkMatch) localPlayerId else humanPlayerId,
            )
            gameState.matchOverlay = victoryOverlay
            commitUiState(
                uiState.copy(
                    turnNumber = gameState.turnNumber,
                    overlay = victoryOverlay,
                    matchResult = result,
                    blackPieces = gameState.aliveStoneCount(1),
                    goldPieces = gameState.aliveStoneCount(2),
                    currentPlayer = gameState.currentPlayer,
                    matchTimeText = timer.formatMatchTime(),
                    turnTimeText = timer.formatTurnTime(),
                    menuVisible = false,
                    aiThinking = false,
                    waitingForOpponent = false,
                ),
            )
            if (isNetworkMatch && networkRole == NetworkRole.HOST) {
                onNetworkGameOver?.invoke(victory.winnerId)
            }
            return
        }

        // The turn timer restarts only when the match goes on.
        timer.onTurnStarted()
        if (isNetworkMatch) {
            // Set before the refresh so its OR sees the fresh value; otherwise a stale true would
            // stay after the turn came back to this device.
            val waiting = gameState.currentPlayer != localPlayerId
            commitUiState(uiState.copy(waitingForOpponent = waiting))
        }
        refreshUiState()
    }

    fun refreshUiState() {
        // Outside network play this is always false. In network play it is true while it is the
        // opponent's turn or the flag was set explicitly.
        val waiting = isNetworkMatch &&
            (uiState.waitingForOpponent || gameState.currentPlayer != localPlayerId)
        commitUiState(
            uiState.copy(
                turnNumber = gameState.turnNumber,
                blackPieces = gameState.aliveStoneCount(1),
                goldPieces = gameState.aliveStoneCount(2),
                currentPlayer = gameState.currentPlayer,
                captureAvailable = gameState.captureAvailable,
                captureChainActive = gameState.captureChainActive,
                lastMoveFrom = gameState.lastMoveFrom,
                lastMoveTo = gameState.lastMoveTo,
                matchTimeText = timer.formatMatchTime(),
                turnTimeText = timer.formatTurnTime(),
                movesPlayed = movesPlayed,
                captures = capturesCount,
                waitingForOpponent = waiting,
                historyEntries = historyEntries,
                canUndo = !isNetworkMatch && !isAiMatch && undoStack.size > 0 &&
                    uiState.overlay == MatchOverlay.NONE && !gameState.captureChainActive,
            ),
        )
    }

    private fun buildInitialUiState(): MatchUiState {
        return when {
            // In network play the local seat is named "You" and the other seat "Opponent", with
            // colours taken from localPlayerId; setOpponentName later replaces the opponent
            // profile.
            isNetworkMatch -> {
                val you = PlayerProfile(
                    id = localPlayerId,
                    name = "You",
                    colorRole = if (localPlayerId == 1) "Black" else "Gold",
                )
                val opponent = PlayerProfile(
                    id = if (localPlayerId == 1) 2 else 1,
                    name = "Opponent",
                    colorRole = if (localPlayerId == 1) "Gold" else "Black",
                )
                MatchUiState(
                    blackProfile = if (localPlayerId == 1) you else opponent,
                    goldProfile = if (localPlayerId == 2) you else opponent,
                    isNetworkMatch = true,
                    localPlayerId = localPlayerId,
                    humanPlayerId = localPlayerId,
                    roomCode = roomCode,
                    connectionStatusText = "Connecting",
                )
            }
            // In an AI match the Black profile is "You" and the Gold profile comes from
            // PlayerProfile.aiGold().
            isAiMatch -> MatchUiState(
                blackProfile = PlayerProfile(
                    id = 1,
                    name = "You",
                    colorRole = "Black",
                ),
                goldProfile = PlayerProfile.aiGold(),
                aiName = "BarahBatti Master",
                isAiMatch = true,
                humanPlayerId = humanPlayerId,
                difficultyLabel = difficultyLabel,
            )
            else -> MatchUiState()
        }
    }

    /**
     * The hidden per-colour loss counts are cleared too, so captured pieces never carry over into
     * a new match.
     */
    private fun resetStats() {
        movesPlayed = 0
        capturesCount = 0
        multiCapturesCount = 0
        longestCaptureChain = 0
        blackCaptured = 0
        goldCaptured = 0
    }
}
