/*
 * Draws a horizontal playback seek bar and turns touch drags and left/right or rewind/fast-forward
 * keys into a pending scrub position, which is reported through onSeek only when committed.
 * Callers push durationMs, positionMs and bufferedMs in. scrubMs and the scrubbing flag hold the
 * user's pending target, and onDraw renders scrubMs instead of positionMs while scrubbing. Touch,
 * keys and focus loss all go through setScrubbing and commitScrub, so onScrubbing fires once when
 * a scrub starts and once when it ends.
 */
package com.cytavex.tv.ui.player

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import app.theme.ThemeColors
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * D-pad friendly seek bar drawn with [Canvas]. Every time the backing value changes
 * it just redraws. Colors come from [ThemeColors].
 *
 *  - Touch: drag anywhere to scrub; releasing commits the seek through [onSeek].
 *  - D-pad LEFT/RIGHT and media rewind/fast-forward: enters scrubbing at the current
 *    position; each press moves the indicator by an accelerating step; releasing the key
 *    commits the seek.
 *  - Buffered region is drawn underneath the played portion.
 */
class SeekBarView(
    context: Context,
    attrs: AttributeSet?,
) : View(context, attrs, 0) {

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /** Called when the user commits a seek (touch release or key release). */
    var onSeek: ((Long) -> Unit)? = null

    /** Called when scrubbing state toggles. */
    var onScrubbing: ((Boolean) -> Unit)? = null

    /**
     * Setting a smaller duration does not re-clamp an existing positionMs or bufferedMs; onDraw
     * clamps the fractions to 0..1 instead.
     */
    var durationMs: Long = 0
        set(value) {
            field = value.coerceAtLeast(0L); invalidate()
        }

    /**
     * Clamped to 0..durationMs, so durationMs must be set first: a position pushed while the
     * duration is still 0 is stored as 0. Updates that arrive during a scrub are dropped, not
     * queued.
     */
    var positionMs: Long = 0
        set(value) {
            if (scrubbing) return   // don't fight the user's scrub
            field = value.coerceIn(0L, durationMs.coerceAtLeast(0L))
            invalidate()
        }

    var bufferedMs: Long = 0
        set(value) {
            field = value.coerceAtLeast(0L); invalidate()
        }

    /**
     * Pending target while scrubbing; it only becomes positionMs in commitScrub, and only if it
     * moved far enough.
     */
    private var scrubMs: Long = 0
    private var scrubbing = false
    /**
     * Counts key presses in the current scrub to pick the step size; reset when a new key scrub
     * starts and on commit.
     */
    private var scrubSteps = 0

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bufferedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackRect = RectF()

    /** Centralised scrub mutator: notifies [onScrubbing] and redraws only on actual transitions. */
    private fun setScrubbing(value: Boolean) {
        // Returning on no change keeps repeated key-downs from firing onScrubbing again.
        if (scrubbing == value) return
        scrubbing = value
        onScrubbing?.invoke(value)
        invalidate()
    }

    /** Finishes any active scrub and seeks to the scrub position (if it moved materially). */
    fun commitScrub() {
        val committed = scrubMs
        // The scrubbing flag must be cleared before positionMs is assigned, because the positionMs
        // setter ignores writes while scrubbing.
        setScrubbing(false)
        scrubSteps = 0
        // Targets within 900 ms of the current position are dropped: scrubMs 60_500 against
        // positionMs 60_000 differs by 500, so there is no seek and the bar redraws at 60_000.
        if (abs(committed - positionMs) > 900) {
            positionMs = committed
            onSeek?.invoke(committed)
        }
        invalidate()
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Losing focus mid-scrub commits the pending target rather than discarding it; focus also
        // changes the track and thumb size, hence the redraw.
        if (!gainFocus && scrubbing) commitScrub()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val density = resources.displayMetrics.density
        // Track is 5 dp tall while scrubbing or focused and 3 dp otherwise, e.g. 15 px vs 9 px at
        // density 3.
        val heightPx = (if (scrubbing || isFocused) 5f else 3f) * density
        val cy = height / 2f
        val left = paddingStart.toFloat()
        val right = (width - paddingEnd).toFloat()
        val rail = right - left
        // A zero or negative width after padding leaves nothing to draw.
        if (rail <= 0f) return
        val radius = heightPx / 2f

        backgroundPaint.color = ThemeColors.trackColor
        bufferedPaint.color = ThemeColors.bufferedColor
        progressPaint.color = ThemeColors.accentColor
        thumbPaint.color = ThemeColors.accentColor

        // Track (unplayed background)
        canvas.drawSegment(left, rail, cy, heightPx, radius, 1f, backgroundPaint)

        // Buffered fill — drawn only as wide as the buffer actually extends, so gaps show naked track.
        val bufferedFrac = if (durationMs > 0) (bufferedMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
        canvas.drawSegment(left, rail, cy, heightPx, radius, bufferedFrac, bufferedPaint)

        // Played fill
        val playedMs = if (scrubbing) scrubMs else positionMs
        // While scrubbing, the fill follows scrubMs so the user sees the pending target; e.g.
        // scrubMs 30_000 of 120_000 fills a quarter of the rail.
        val playedFrac = if (durationMs > 0) (playedMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f
        canvas.drawSegment(left, rail, cy, heightPx, radius, playedFrac, progressPaint)

        // Thumb — drawn at the playhead. Grows while scrubbing/focused so the user can see
        // exactly where the seek will land.
        if (durationMs > 0) {
            val thumbR = density * (if (scrubbing || isFocused) 8f else 5f)
            // The thumb centre sits at the end of the played fill: at left when playedFrac is 0
            // and at right when it is 1.
            val thumbX = left + playedFrac * rail
            canvas.drawCircle(thumbX, cy, thumbR, thumbPaint)
        }
    }

    private fun Canvas.drawSegment(
        left: Float, rail: Float, cy: Float, heightPx: Float, radius: Float,
        frac: Float, color: Paint,
    ) {
        // The fraction is clamped again here, and a zero-width segment is skipped, so a 0 buffer
        // or 0 position draws nothing. trackRect is shared and overwritten by each call.
        val right = left + rail * frac.coerceIn(0f, 1f)
        if (right <= left) return
        trackRect.set(left, cy - heightPx / 2f, right, cy + heightPx / 2f)
        drawRoundRect(trackRect, radius, radius, color)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        // Taller touch target so the thumb is easy to grab; the slim track is drawn centered.
        val wantedHeight = (density * 40f).toInt()
        // Width follows the parent's spec. Height asks for 40 dp, but resolveSize lets an EXACTLY
        // spec override it or an AT_MOST spec cap it.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(wantedHeight, heightMeasureSpec),
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a duration there is nothing to map x to, so touches are left unhandled.
        if (durationMs <= 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keep the scroll container from hijacking the gesture mid-drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                // Entering the scrub first means the positionMs setter ignores player updates from
                // here until release.
                setScrubbing(true); scrubMs = xToPositionMs(event.x); invalidate()
            }
            MotionEvent.ACTION_MOVE -> { scrubMs = xToPositionMs(event.x); invalidate() }
            // Release goes through commitScrub, which still applies the 900 ms threshold, so a tap
            // near the playhead does not seek.
            MotionEvent.ACTION_UP -> commitScrub()
            // Cancel ends the scrub without seeking; scrubMs is left as it is and the bar redraws
            // at positionMs.
            MotionEvent.ACTION_CANCEL -> { setScrubbing(false); invalidate() }
            else -> return false
        }
        return true
    }

    /**
     * Maps an x coordinate on the padded rail to a time; e.g. width 1000 with no padding, x 250
     * and durationMs 120_000 gives 30_000. Points outside the rail clamp to 0 or durationMs.
     */
    fun xToPositionMs(x: Float): Long {
        val rail = (width - paddingStart - paddingEnd).toFloat()
        if (rail <= 0f) return 0
        val frac = ((x - paddingStart) / rail).coerceIn(0f, 1f)
        return (frac * durationMs).roundToLong()
    }

    /** Each press enters or continues scrubbing and moves the scrub position by an accelerating step. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys are passed on when there is no duration, so a focused bar with nothing loaded does
        // not swallow navigation.
        if (durationMs <= 0) return super.onKeyDown(keyCode, event)
        val direction = when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND -> -1
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> 1
            else -> return super.onKeyDown(keyCode, event)
        }
        // The first press of a scrub starts from the live position; later presses, including key
        // auto-repeats, continue from scrubMs.
        if (!scrubbing) {
            scrubMs = positionMs
            setScrubbing(true)
            scrubSteps = 0
        }
        // Accelerating ramp: the longer the key is held, the bigger each step.
        scrubSteps += 1
        // scrubSteps 1-3 move 10 s, 4-11 move 30 s, and 12 and up move 60 s; twelve presses from 0
        // reach 3*10 + 8*30 + 60 = 330 s.
        val stepMs = when {
            scrubSteps < 4 -> 10_000L      // 10s for the first few steps
            scrubSteps < 12 -> 30_000L     // then 30s
            else -> 60_000L                // then 60s
        }
        // The target is clamped to 0..durationMs, so holding a key at either end keeps it pinned
        // there.
        scrubMs = (scrubMs + direction * stepMs).coerceIn(0L, durationMs)
        invalidate()
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND,
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                // Commit the seek as soon as the hold is released.
                if (scrubbing) { commitScrub(); return true }
            }
        }
        // Other keys, and these keys when no scrub is active, get the default handling.
        return super.onKeyUp(keyCode, event)
    }
}
