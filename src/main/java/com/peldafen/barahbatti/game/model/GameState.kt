/*
 * Holds the observable state of one match for Compose UI: the turn, each player's stones, the
 * selection and its highlighted targets, move and capture animations, the last move, the turn
 * count and the end-of-match overlay. Each value lives in a Compose state holder, so UI that reads
 * it recomposes when it changes. Some properties are read-only and change only through methods.
 * The begin and finish animation methods lock and unlock input around each animation, and
 * resetInteractionState returns every interaction field to idle.
 */
package com.peldafen.barahbatti.game.model

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

import com.peldafen.barahbatti.game.logic.Capture
import com.peldafen.barahbatti.game.logic.Move

class GameState {
    /**
     * Starts with player 1 to move.
     */
    private val _currentPlayer = mutableIntStateOf(1)
    /**
     * Stones stay in these lists after being captured; aliveStoneCount filters by isAlive instead.
     */
    val playerOneStones = mutableStateListOf<Stone>()
    val playerTwoStones = mutableStateListOf<Stone>()
    private val _selectedStone = mutableStateOf<Stone?>(null)
    val possibleMoves = mutableStateListOf<Int>()
    val possibleCaptures = mutableStateListOf<Capture>()

    private val _gameStarted = mutableStateOf(false)
    /**
     * A move animation and a capture animation both write the shared animating stone id.
     */
    private val _animatingMove = mutableStateOf<Move?>(null)
    private val _animatingStoneId = mutableStateOf<Int?>(null)
    private val _animationProgress = mutableFloatStateOf(0f)
    /**
     * This count only grows until resetInteractionState sets it back to zero.
     */
    private val _invalidTapCount = mutableIntStateOf(0)
    private val _isInputLocked = mutableStateOf(false)

    // Capture state
    private val _captureChainActive = mutableStateOf(false)
    private val _captureAvailable = mutableStateOf(false)
    private val _animatingCapture = mutableStateOf<Capture?>(null)
    private val _capturedStoneFadeProgress = mutableFloatStateOf(0f)
    private val _captureMessage = mutableStateOf<String?>(null)

    // Capture animation progress, separate from manual movement
    private val _captureAnimPhase = mutableFloatStateOf(0f)

    // Last move tracking
    private val _lastMoveFrom = mutableStateOf<Int?>(null)
    private val _lastMoveTo = mutableStateOf<Int?>(null)

    // Turn tracking
    private val _turnNumber = mutableIntStateOf(1)

    // Game over overlay
    private val _matchOverlay = mutableStateOf(MatchOverlay.NONE)

    var currentPlayer: Int
        get() = _currentPlayer.intValue
        set(value) { _currentPlayer.intValue = value }

    var selectedStone: Stone?
        get() = _selectedStone.value
        set(value) { _selectedStone.value = value }

    var gameStarted: Boolean
        get() = _gameStarted.value
        set(value) { _gameStarted.value = value }

    val animatingMove: Move? get() = _animatingMove.value
    val animatingStoneId: Int? get() = _animatingStoneId.value

    var animationProgress: Float
        get() = _animationProgress.floatValue
        set(value) { _animationProgress.floatValue = value }

    val invalidTapCount: Int get() = _invalidTapCount.intValue

    var isInputLocked: Boolean
        get() = _isInputLocked.value
        set(value) { _isInputLocked.value = value }

    val captureChainActive: Boolean
        get() = _captureChainActive.value

    var captureAvailable: Boolean
        get() = _captureAvailable.value
        set(value) { _captureAvailable.value = value }

    val animatingCapture: Capture? get() = _animatingCapture.value

    var capturedStoneFadeProgress: Float
        get() = _capturedStoneFadeProgress.floatValue
        set(value) { _capturedStoneFadeProgress.floatValue = value }

    val captureMessage: String? get() = _captureMessage.value

    var captureAnimPhase: Float
        get() = _captureAnimPhase.floatValue
        set(value) { _captureAnimPhase.floatValue = value }

    val lastMoveFrom: Int? get() = _lastMoveFrom.value
    val lastMoveTo: Int? get() = _lastMoveTo.value

    var turnNumber: Int
        get() = _turnNumber.intValue
        set(value) { _turnNumber.intValue = value }

    var matchOverlay: MatchOverlay
        get() = _matchOverlay.value
        set(value) { _matchOverlay.value = value }

    /**
     * Builds a new list on every read, with player one's stones first, so changes to it do not
     * reach either player list.
     */
    val allStones: List<Stone>
        get() = playerOneStones + playerTwoStones

    fun clearPossibleMoves() {
        possibleMoves.clear()
    }

    /**
     * Clears the list first, so highlights from an earlier selection never mix with the new
     * targets.
     */
    fun setPossibleMoves(moves: List<Int>) {
        possibleMoves.clear()
        possibleMoves.addAll(moves)
    }

    fun clearPossibleCaptures() {
        possibleCaptures.clear()
    }

    fun setPossibleCaptures(captures: List<Capture>) {
        possibleCaptures.clear()
        possibleCaptures.addAll(captures)
    }

    fun clearStones() {
        playerOneStones.clear()
        playerTwoStones.clear()
    }

    fun incrementInvalidTapCount() {
        _invalidTapCount.intValue++
    }

    /**
     * Resets progress to 0 for the caller to advance through the setter, and blocks taps until
     * finishAnimation runs.
     */
    fun beginAnimation(move: Move, stoneId: Int) {
        _animatingMove.value = move
        _animatingStoneId.value = stoneId
        _animationProgress.floatValue = 0f
        _isInputLocked.value = true
    }

    fun finishAnimation() {
        _animatingMove.value = null
        _animatingStoneId.value = null
        _animationProgress.floatValue = 0f
        _isInputLocked.value = false
    }

    /**
     * The attacker becomes the animating stone, and the move and capture highlights are cleared so
     * none show while the capture plays.
     */
    fun beginCaptureAnimation(capture: Capture) {
        _animatingCapture.value = capture
        _animatingStoneId.value = capture.attackerStoneId
        _capturedStoneFadeProgress.floatValue = 0f
        _captureAnimPhase.floatValue = 0f
        _isInputLocked.value = true
        clearPossibleMoves()
        clearPossibleCaptures()
    }

    fun finishCaptureAnimation() {
        _animatingCapture.value = null
        _capturedStoneFadeProgress.floatValue = 0f
        _captureAnimPhase.floatValue = 0f
        // Keep the animating stone while a capture chain is active
        if (!_captureChainActive.value) {
            _animatingStoneId.value = null
        }
        _isInputLocked.value = false
    }

    /**
     * Any change to the chain flag also clears the capture message.
     */
    fun setCaptureChainActive(active: Boolean) {
        _captureChainActive.value = active
        _captureMessage.value = null
    }

    fun clearSelection() {
        selectedStone = null
        clearPossibleMoves()
        clearPossibleCaptures()
    }

    /**
     * Counts across both lists by each stone's player field, so a stone's list does not decide its
     * owner.
     */
    fun aliveStoneCount(player: Int): Int {
        return allStones.count { it.player == player && it.isAlive }
    }

    fun setLastMove(from: Int, to: Int) {
        _lastMoveFrom.value = from
        _lastMoveTo.value = to
    }

    fun clearLastMove() {
        _lastMoveFrom.value = null
        _lastMoveTo.value = null
    }

    fun incrementTurnNumber() {
        _turnNumber.intValue++
    }

    fun resetInteractionState() {
        clearSelection()
        // finishAnimation nulls the animating stone id unconditionally, so an active chain cannot
        // leave it set when finishCaptureAnimation runs next.
        finishAnimation()
        finishCaptureAnimation()
        setCaptureChainActive(false)
        captureAvailable = false
        _invalidTapCount.intValue = 0
    }
}
