/*
 * Runs a Barah Batti match over a shared GameState. Each move or capture happens in two phases.
 * moveStone or executeCapture validates the action, stores it in pendingMove or pendingCapture and
 * starts an animation. completeMove or completeCapture then writes the new positions to both the
 * Stone objects and the BoardData node occupancy, notifies listeners and ends the turn. A capture
 * that leaves the same attacker with further jumps keeps the chain active and the turn unchanged.
 * The turn-tracking fields gather one TurnEvent per turn for matchListener, and applyingRemote
 * lets peer actions skip commitInterceptor.
 */
package com.peldafen.barahbatti.game.logic

import android.util.Log
import com.peldafen.barahbatti.game.board.BoardData
import com.peldafen.barahbatti.game.model.GameState
import com.peldafen.barahbatti.game.model.MatchOverlay
import com.peldafen.barahbatti.game.model.Stone
import com.peldafen.barahbatti.game.network.GameSerializer
import com.peldafen.barahbatti.game.network.NetworkGameSnapshot

/**
 * Central game engine for Barah Batti: movement, captures, validation, turns, and victory.
 */
class GameManager(val state: GameState = GameState()) {

    companion object {
        private const val TAG = "BarahBatti"
    }

    /**
     * Receives one TurnEvent from endTurn for every finished turn, including the turn that ends
     * the match.
     */
    var matchListener: MatchListener? = null

    /** Called before a move or capture animation begins. */
    var beforeCommitListener: (() -> Unit)? = null

    /** Fired after a move or capture has been committed to the board. */
    var actionListener: GameActionListener? = null

    /**
     * When it returns true for a local move or capture, the action is reported as successful but
     * nothing is applied. Remote applications never consult it because applyingRemote is set.
     */
    var commitInterceptor: CommitInterceptor? = null

    /** Called when a capture chain is ended early, before the turn passes. */
    var chainEndListener: (() -> Unit)? = null

    /**
     * Source of stone ids for createStone. initializeGame resets it to 0, and restoreFromSnapshot
     * sets it to one past the highest restored id.
     */
    private var nextStoneId = 0
    /**
     * Holds the action between its begin and complete steps. completeMove and completeCapture
     * return at once when it is null, so a complete call with nothing pending does nothing.
     */
    private var pendingMove: Move? = null
    private var pendingCapture: Capture? = null

    /**
     * Per-turn summary fields that endTurn reads and resetTurnTracking zeroes, so 0 and false mean
     * that no turn is in progress.
     */
    private var turnFromNode = 0
    private var turnToNode = 0
    private var turnIsCapture = false
    private var turnCapturesInChain = 0
    /**
     * True only while applyRemoteMove or applyRemoteCapture is running; moveStone and
     * executeCapture use it to skip commitInterceptor.
     */
    private var applyingRemote = false

    /**
     * Player one's stones get ids 0 to n-1 in the order of PLAYER_ONE_START, and player two
     * continues the sequence. gameStarted stays false while stones are being placed.
     */
    fun initializeGame() {
        state.clearStones()
        state.resetInteractionState()
        state.currentPlayer = 1
        state.gameStarted = false
        state.turnNumber = 1
        state.clearLastMove()
        state.matchOverlay = MatchOverlay.NONE
        nextStoneId = 0
        pendingMove = null
        pendingCapture = null
        resetTurnTracking()

        // Occupancy is stored on the board nodes separately from stone positions, so every node is
        // cleared here before the new stones mark theirs.
        BoardData.nodes.forEach { it.occupiedBy = null }

        for (nodeId in GameSetup.PLAYER_ONE_START) {
            state.playerOneStones.add(createStone(1, nodeId))
            BoardData.nodeById(nodeId)?.occupiedBy = 1
        }

        for (nodeId in GameSetup.PLAYER_TWO_START) {
            state.playerTwoStones.add(createStone(2, nodeId))
            BoardData.nodeById(nodeId)?.occupiedBy = 2
        }

        state.gameStarted = true
        // Computed for player 1, who always moves first after initializeGame.
        refreshCaptureAvailableFlag()
    }

    fun selectStone(stone: Stone) {
        if (stone.player != state.currentPlayer) return
        // While a chain is active, only the chaining stone can be selected. A chain restored from a
        // snapshot has no selection yet, so any own stone can take it up.
        if (state.captureChainActive && state.selectedStone != null && state.selectedStone?.id != stone.id) return

        state.selectedStone = stone
        applyLegalActionsToState(stone)

        Log.d(TAG, "Selected Stone: ${stone.id}")
        Log.d(TAG, "From Node: ${stone.currentNode}")
        Log.d(TAG, "Legal Destinations: ${state.possibleMoves}")
    }

    /**
     * Copies the rule result into state. handleNodeTap acts only on taps whose node appears in
     * possibleMoves.
     */
    private fun applyLegalActionsToState(stone: Stone) {
        val result = GameRules.legalDestinationsForStone(
            stone = stone,
            state = state,
            getStoneAtNode = this::getStoneAtNode,
            isNodeOccupied = this::isNodeOccupied,
            normalMovesProvider = this::getPossibleMoves
        )
        state.setPossibleMoves(result.destinations)
        state.setPossibleCaptures(result.capturesByLanding.values.toList())
    }

    /**
     * Lists empty adjacent nodes only. A stone on an unknown node gets an empty list, and
     * occupancy comes from the living stones, not from the node flags.
     */
    fun getPossibleMoves(stone: Stone): List<Int> {
        val node = BoardData.nodeById(stone.currentNode) ?: return emptyList()
        return node.neighbours.filter { !isNodeOccupied(it) }
    }

    /**
     * Dead stones keep their currentNode, so the isAlive filter is what frees a captured stone's
     * node.
     */
    fun isNodeOccupied(nodeId: Int): Boolean =
        state.allStones.any { it.isAlive && it.currentNode == nodeId }

    fun getStoneAtNode(nodeId: Int): Stone? =
        state.allStones.firstOrNull { it.isAlive && it.currentNode == nodeId }

    fun moveStone(stoneId: Int, targetNode: Int): Boolean {
        // Returns false for an unknown id. Validation uses the current player rather than
        // stone.player, so moving an opponent's stone depends on MoveValidator rejecting it.
        val stone = state.allStones.find { it.id == stoneId } ?: return false

        val move = MoveValidator.validate(
            stone.currentNode,
            targetNode,
            state.currentPlayer,
            state,
            this::isNodeOccupied
        ) ?: return false

        // An intercepted move returns true without starting the animation, so the caller cannot
        // tell it apart from a started one.
        if (!applyingRemote && commitInterceptor?.onMoveIntent(stone.id, stone.currentNode, targetNode) == true) {
            return true
        }

        GameRules.logRuleState(state, moveType = "NORMAL", captureChosen = false, additionalCaptureExists = false)
        beginMove(move, stone)
        return true
    }

    fun executeCapture(landingNode: Int): Boolean {
        // The attacker is always the selected stone. The cached possibleCaptures list is checked
        // first, and the capture is recomputed from the board only when that list has no match.
        val attacker = state.selectedStone ?: return false
        val capture = state.possibleCaptures.find { it.landingNode == landingNode }
            ?: CaptureEngine.findCaptureByLanding(
                stone = attacker,
                landingNode = landingNode,
                state = state,
                getStoneAtNode = this::getStoneAtNode,
                isNodeOccupied = this::isNodeOccupied
            ) ?: return false

        if (!applyingRemote && commitInterceptor?.onCaptureIntent(attacker.id, landingNode) == true) {
            return true
        }

        // Turn tracking and the undo snapshot start only on the first capture of a chain. Later
        // jumps keep the chain's original fromNode, and completeCapture counts every jump in
        // turnCapturesInChain.
        if (!state.captureChainActive) {
            beforeCommitListener?.invoke()
            turnFromNode = capture.fromNode
            turnIsCapture = true
            turnCapturesInChain = 0
        }

        GameRules.logRuleState(state, moveType = "CAPTURE", captureChosen = true, additionalCaptureExists = false)
        pendingCapture = capture
        // Selection is cleared during the animation, and completeCapture reselects the attacker if
        // the chain continues.
        state.selectedStone = null
        state.beginCaptureAnimation(capture)

        Log.d(TAG, "From Node: ${capture.fromNode}")
        Log.d(TAG, "To Node: ${capture.landingNode}")
        Log.d(TAG, "Captured Stone: ${capture.capturedStoneId}")
        return true
    }

    fun completeCapture() {
        val capture = pendingCapture ?: return
        val attacker = state.allStones.find { it.id == capture.attackerStoneId } ?: return
        val enemy = state.allStones.find { it.id == capture.capturedStoneId } ?: return

        // The jumped node is cleared and the enemy is marked dead, so isNodeOccupied and
        // getStoneAtNode stop seeing it.
        BoardData.nodeById(capture.fromNode)?.occupiedBy = null
        attacker.currentNode = capture.landingNode
        BoardData.nodeById(capture.landingNode)?.occupiedBy = attacker.player
        BoardData.nodeById(capture.jumpedNode)?.occupiedBy = null
        enemy.isAlive = false

        state.setLastMove(capture.fromNode, capture.landingNode)
        turnToNode = capture.landingNode
        // Counts every jump of the chain. For example, three jumps from node A give a TurnEvent
        // with fromNode A, toNode equal to the third landing and capturesInChain 3.
        turnCapturesInChain++
        pendingCapture = null
        state.finishCaptureAnimation()

        Log.d(TAG, "Remaining Black: ${state.aliveStoneCount(1)}")
        Log.d(TAG, "Remaining Gold: ${state.aliveStoneCount(2)}")

        // The winner is checked before looking for further captures, so a winning jump always ends
        // the chain with chainContinues = false.
        val winner = VictoryManager.checkWinner(state, attacker.player)
        if (winner != null) {
            actionListener?.onCaptureCommitted(
                attackerStoneId = capture.attackerStoneId,
                capturedStoneId = capture.capturedStoneId,
                fromNode = capture.fromNode,
                jumpedNode = capture.jumpedNode,
                landingNode = capture.landingNode,
                chainContinues = false
            )
            state.setCaptureChainActive(false)
            state.clearSelection()
            endTurn(attacker.player, matchEnded = true)
            return
        }

        // Further captures are looked up for this attacker only, so a chain always continues with
        // the same stone.
        val furtherCaptures = CaptureEngine.findCapturesForStone(
            stone = attacker,
            state = state,
            getStoneAtNode = this::getStoneAtNode,
            isNodeOccupied = this::isNodeOccupied
        )

        GameRules.logRuleState(
            state,
            moveType = "CAPTURE",
            captureChosen = true,
            additionalCaptureExists = furtherCaptures.isNotEmpty()
        )

        // The turn stays open and currentPlayer is unchanged. The attacker is reselected with
        // fresh legal actions so that the next tap can continue the chain.
        if (furtherCaptures.isNotEmpty()) {
            state.setCaptureChainActive(true)
            state.selectedStone = attacker
            applyLegalActionsToState(attacker)
            actionListener?.onCaptureCommitted(
                attackerStoneId = capture.attackerStoneId,
                capturedStoneId = capture.capturedStoneId,
                fromNode = capture.fromNode,
                jumpedNode = capture.jumpedNode,
                landingNode = capture.landingNode,
                chainContinues = true
            )
        } else {
            state.setCaptureChainActive(false)
            state.clearSelection()
            actionListener?.onCaptureCommitted(
                attackerStoneId = capture.attackerStoneId,
                capturedStoneId = capture.capturedStoneId,
                fromNode = capture.fromNode,
                jumpedNode = capture.jumpedNode,
                landingNode = capture.landingNode,
                chainContinues = false
            )
            endTurn(attacker.player)
        }
    }

    /**
     * Does nothing unless a stone is selected and a chain is active. The turn passes with the
     * jumps counted so far.
     */
    fun endCaptureChainEarly() {
        val attacker = state.selectedStone ?: return
        if (!state.captureChainActive) return

        val player = attacker.player
        state.setCaptureChainActive(false)
        state.clearSelection()
        GameRules.logRuleState(state, moveType = "END_CHAIN", captureChosen = false, additionalCaptureExists = false)
        chainEndListener?.invoke()
        endTurn(player)
    }

    /**
     * Does no validation of its own; moveStone validates before calling it. Unlike a capture,
     * every move fires beforeCommitListener.
     */
    fun beginMove(move: Move, stone: Stone) {
        beforeCommitListener?.invoke()
        turnFromNode = move.fromNode
        turnToNode = move.toNode
        turnIsCapture = false
        turnCapturesInChain = 0
        pendingMove = move

        state.setCaptureChainActive(false)
        state.clearSelection()
        state.beginAnimation(move, stone.id)

        Log.d(TAG, "From Node: ${move.fromNode}")
        Log.d(TAG, "To Node: ${move.toNode}")
    }

    fun completeMove() {
        val move = pendingMove ?: return
        // The stone is found through animatingStoneId, so it relies on beginAnimation having
        // recorded the moving stone's id.
        val stone = state.allStones.find { it.id == state.animatingStoneId } ?: return

        BoardData.nodeById(move.fromNode)?.occupiedBy = null
        stone.currentNode = move.toNode
        BoardData.nodeById(move.toNode)?.occupiedBy = stone.player
        state.setLastMove(move.fromNode, move.toNode)
        turnToNode = move.toNode
        pendingMove = null
        state.finishAnimation()

        actionListener?.onMoveCommitted(
            stoneId = stone.id,
            fromNode = move.fromNode,
            toNode = move.toNode
        )

        // currentPlayer is still the mover here because the switch happens inside endTurn.
        endTurn(state.currentPlayer)
    }

    private fun endTurn(player: Int, matchEnded: Boolean = false) {
        // The event is built before switchTurn so that it reports the player who acted.
        // capturesInChain is forced to 0 for normal moves.
        val event = TurnEvent(
            player = player,
            fromNode = turnFromNode,
            toNode = turnToNode,
            isCapture = turnIsCapture,
            capturesInChain = if (turnIsCapture) turnCapturesInChain else 0
        )

        // A match-ending turn does not switch, so currentPlayer stays the winner.
        if (!matchEnded) {
            switchTurn()
        }

        matchListener?.onTurnEnded(event)
        // Reset happens after the listener runs, so the listener sees the completed turn's values.
        resetTurnTracking()
    }

    fun switchTurn() {
        val next = TurnManager.nextPlayer(state.currentPlayer)
        state.currentPlayer = next
        state.incrementTurnNumber()
        // captureAvailable always describes the player whose turn has just begun.
        refreshCaptureAvailableFlag()

        Log.d(TAG, "Turn Changed")
        Log.d(TAG, "Current Player: $next")
    }

    private fun refreshCaptureAvailableFlag() {
        state.captureAvailable = GameRules.playerHasCapturesAvailable(
            player = state.currentPlayer,
            state = state,
            getStoneAtNode = this::getStoneAtNode,
            isNodeOccupied = this::isNodeOccupied
        )
    }

    private fun resetTurnTracking() {
        turnFromNode = 0
        turnToNode = 0
        turnIsCapture = false
        turnCapturesInChain = 0
    }

    /**
     * The checks run in order: input lock, tap on the selected stone's own node, tap on a listed
     * destination, tap on one of the mover's own stones. Any other tap is counted as invalid.
     */
    fun handleNodeTap(nodeId: Int) {
        if (state.isInputLocked) {
            triggerInvalidTap()
            return
        }

        val selected = state.selectedStone
        // Tapping the selected stone again ends an active chain. Outside a chain it changes
        // nothing and keeps the selection.
        if (selected != null && nodeId == selected.currentNode) {
            if (state.captureChainActive) endCaptureChainEarly()
            return
        }

        if (selected != null && state.possibleMoves.contains(nodeId)) {
            val (actionType, capture) = GameRules.resolveActionForDestination(
                stone = selected,
                destinationNode = nodeId,
                state = state,
                getStoneAtNode = this::getStoneAtNode,
                isNodeOccupied = this::isNodeOccupied,
                normalMovesProvider = this::getPossibleMoves
            )
            val success = when (actionType) {
                // A CAPTURE result that comes without a capture object counts as a failed tap.
                ResolvedActionType.CAPTURE -> capture != null && executeCapture(nodeId)
                ResolvedActionType.NORMAL_MOVE -> moveStone(selected.id, nodeId)
            }
            if (!success) triggerInvalidTap()
            return
        }

        val stone = getStoneAtNode(nodeId)
        if (stone != null && stone.player == state.currentPlayer) {
            // During a chain, tapping a different own stone is rejected here so that it is counted
            // as an invalid tap.
            if (state.captureChainActive && selected != null && stone.id != selected.id) {
                triggerInvalidTap()
                return
            }
            selectStone(stone)
            return
        }

        triggerInvalidTap()
    }

    fun triggerInvalidTap() {
        // An invalid tap only increments a counter; no other state changes.
        state.incrementInvalidTapCount()
    }

    /**
     * Applies a normal move received from a remote multiplayer peer, bypassing [commitInterceptor].
     */
    fun applyRemoteMove(stoneId: Int, toNode: Int): Boolean {
        val stone = state.allStones.find { it.id == stoneId } ?: return false
        applyingRemote = true
        // Reselecting is skipped when the stone is already selected, so its legal actions are not
        // recomputed.
        if (state.selectedStone?.id != stoneId) {
            selectStone(stone)
        }
        val result = moveStone(stoneId, toNode)
        applyingRemote = false
        return result
    }

    /**
     * Applies a capture received from a remote multiplayer peer, bypassing [commitInterceptor].
     */
    fun applyRemoteCapture(attackerStoneId: Int, landingNode: Int): Boolean {
        val stone = state.allStones.find { it.id == attackerStoneId } ?: return false
        applyingRemote = true
        // executeCapture takes the attacker from selectedStone, so the stone is selected first.
        selectStone(stone)
        val result = executeCapture(landingNode)
        applyingRemote = false
        return result
    }

    /** Restores game state from a network snapshot (not a local commit). */
    fun restoreFromSnapshot(snapshot: NetworkGameSnapshot) {
        // No listeners fire, and the turn-tracking fields and pending actions are discarded.
        // captureAvailable is set to false instead of being recomputed.
        state.clearStones()
        state.resetInteractionState()
        state.currentPlayer = snapshot.currentPlayer
        state.turnNumber = snapshot.turnNumber
        state.setCaptureChainActive(snapshot.captureChainActive)
        state.captureAvailable = false
        state.gameStarted = true
        state.clearLastMove()
        nextStoneId = 0

        for (data in snapshot.stones) {
            val stone = Stone(data.id, data.player, data.currentNode, data.isAlive)
            // Any player value other than 1 goes into player two's list.
            when (data.player) {
                1 -> state.playerOneStones.add(stone)
                else -> state.playerTwoStones.add(stone)
            }
            // With ids 0 to 23, nextStoneId ends at 24.
            if (data.id >= nextStoneId) nextStoneId = data.id + 1
        }

        // Node occupancy is not set per stone here; it is left to
        // GameSerializer.syncBoardOccupancy.
        GameSerializer.syncBoardOccupancy(state)
        pendingMove = null
        pendingCapture = null
        resetTurnTracking()
    }

    /**
     * The post-increment gives each new stone the current counter value and then advances the
     * counter.
     */
    private fun createStone(player: Int, nodeId: Int): Stone =
        Stone(id = nextStoneId++, player = player, currentNode = nodeId)
}
