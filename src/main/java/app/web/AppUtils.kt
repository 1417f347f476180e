/*
 * Collects helpers shared across the app, most of them standalone functions in the companion
 * object that keep no state of their own. Only the trace check keeps state: two fields that cache
 * a reflected lookup between calls. The pairing web pages are built in layers: formPage,
 * successPage and errorPage each produce an HTML card, and htmlPage wraps that card in a shared
 * shell themed from ThemeColors through toHexColor. Other groups read HTTP cache rules and
 * headers, look up cursor columns by name, apply text view metrics, load images into views through
 * a shared bitmap cache, and pack Bundles.
 */
package app.web

import android.annotation.SuppressLint
import android.icu.text.DecimalFormatSymbols
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.os.Trace
import android.text.InputType
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Size
import android.util.SizeF
import android.view.ActionMode
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.annotation.Px
import androidx.core.text.PrecomputedTextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Metadata
import androidx.media3.common.util.Assertions
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.dash.manifest.RangedUri
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.savedstate.SavedStateRegistryOwner
import androidx.sqlite.SQLiteStatement
import androidx.work.Logger as WorkLogger
import androidx.work.WorkRequest
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.EnqueueRunnable
import app.R
import app.images.FileImageLoad
import app.images.ImageCache
import app.images.ImageCallback
import app.images.UrlImageLoad
import app.images.WideImageLoad
import app.theme.ThemeColors
import app.xtream.api.UrlNormalizer
import app.xtream.api.XtreamAccount
import com.google.common.collect.ImmutableMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSource
import okio.ByteString.Companion.encodeUtf8
import pairing.PairingPageText
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.HttpURLConnection.HTTP_BAD_METHOD
import java.net.HttpURLConnection.HTTP_GONE
import java.net.HttpURLConnection.HTTP_MOVED_PERM
import java.net.HttpURLConnection.HTTP_MOVED_TEMP
import java.net.HttpURLConnection.HTTP_MULT_CHOICE
import java.net.HttpURLConnection.HTTP_NOT_AUTHORITATIVE
import java.net.HttpURLConnection.HTTP_NOT_FOUND
import java.net.HttpURLConnection.HTTP_NOT_IMPLEMENTED
import java.net.HttpURLConnection.HTTP_NO_CONTENT
import java.net.HttpURLConnection.HTTP_OK
import java.net.HttpURLConnection.HTTP_REQ_TOO_LONG
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.util.TreeSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.resume
import kotlin.math.abs

/**
 * Subclasses supply the reflection lookups and the raw decode step, while decode and enqueue are
 * open template methods built on top of them.
 */
abstract class AppUtils {

    /** Checks that the input's data buffer starts at offset 0 and is array backed, then decodes it. */
    open fun decode(inputBuffer: MetadataInputBuffer): Metadata {
        // The input's buffer must be non-null, or the `!!` throws a NullPointerException before
        // anything is checked.
        val buffer = inputBuffer.data!!
        // The condition passed along requires position 0, an accessible backing array and an array
        // offset of 0, so decodeData can work on the array from index 0.
        Assertions.checkArgument(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0)
        return decodeData(inputBuffer, buffer)
    }

    open fun enqueue(request: WorkRequest) {
        val requests = listOf(request)
        // The cast throws ClassCastException unless the receiver is a WorkManagerImpl, so only such
        // subclasses can call enqueue.
        val workManager = this as WorkManagerImpl
        if (requests.isEmpty()) {
            throw IllegalArgumentException("enqueue needs at least one WorkRequest.")
        }
        val continuation = WorkContinuationImpl(workManager, requests)
        // When the continuation is already enqueued, nothing is scheduled and its ids are
        // only joined into a log message.
        if (!continuation.isEnqueued) {
            workManager.workTaskExecutor.executeOnTaskThread(EnqueueRunnable(continuation))
        } else {
            val message = "Already enqueued work ids (" + TextUtils.join(", ", continuation.ids) + ")"
            WorkLogger.get().warning(WorkLogger.tagWithPrefix("WorkContinuationImpl"), message)
        }
    }

    abstract fun isSupported(type: Class<*>): Boolean

    /**
     * Called only from decode, after the buffer condition has been handed to Assertions.checkArgument.
     */
    abstract fun decodeData(inputBuffer: MetadataInputBuffer, buffer: ByteBuffer): Metadata

    abstract fun findAccessor(type: Class<*>, field: Field): Method

    abstract fun findConstructor(type: Class<*>): Constructor<*>

    abstract fun memberNames(type: Class<*>): Array<String>

    companion object {
        // Cached with isTagEnabledMethod so the reflected field read happens once, and reused on
        // every later isTraceEnabled call.
        var traceTagApp: Long = 0
        // Stays null while Trace.isEnabled works, and is set only once the reflection path has run
        // successfully. After that, the direct call is skipped for good.
        var isTagEnabledMethod: Method? = null

        /**
         * Builds the text metrics params of the given text view.
         */
        fun buildTextParams(textView: TextView): PrecomputedTextCompat.Params =
            if (Build.VERSION.SDK_INT >= 28) {
                // On API 28 and later the params come straight from textMetricsParams, and everything below
                // is the manual fallback for older versions.
                PrecomputedTextCompat.Params(textView.textMetricsParams)
            } else {
                // FIRSTSTRONG_LTR is the default heuristic, used for
                // TEXT_DIRECTION_FIRST_STRONG_LTR and for an unlisted direction in a left-to-right
                // layout.
                val textDir: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
                val breakStrategy = textView.breakStrategy
                val hyphenationFrequency = textView.hyphenationFrequency
                val textViewDirectionIsRtl =
                    textView.layoutDirection == View.LAYOUT_DIRECTION_RTL

                // Password fields are always forced to LTR, ahead of every other rule.
                @SuppressLint("WrongConstant")
                val textDirHeuristic =
                    if (textView.transformationMethod is PasswordTransformationMethod) {
                        TextDirectionHeuristics.LTR
                    } else if (Build.VERSION.SDK_INT >= 28 &&
                        (textView.inputType and InputType.TYPE_MASK_CLASS) ==
                        InputType.TYPE_CLASS_PHONE
                    ) {
                        val digitDirection = Character.getDirectionality(
                            DecimalFormatSymbols.getInstance(textView.textLocale).digitStrings[0].codePointAt(0),
                        )
                        if (digitDirection == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                            digitDirection == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                        ) {
                            TextDirectionHeuristics.RTL
                        } else {
                            TextDirectionHeuristics.LTR
                        }
                    } else {
                        // Maps each explicit text direction to its heuristic. Any other value
                        // falls back on the layout direction, so an RTL layout gets
                        // FIRSTSTRONG_RTL.
                        when (textView.textDirection) {
                            View.TEXT_DIRECTION_ANY_RTL -> TextDirectionHeuristics.ANYRTL_LTR
                            View.TEXT_DIRECTION_LTR -> TextDirectionHeuristics.LTR
                            View.TEXT_DIRECTION_RTL -> TextDirectionHeuristics.RTL
                            View.TEXT_DIRECTION_LOCALE -> TextDirectionHeuristics.LOCALE
                            View.TEXT_DIRECTION_FIRST_STRONG_LTR -> textDir
                            View.TEXT_DIRECTION_FIRST_STRONG_RTL -> TextDirectionHeuristics.FIRSTSTRONG_RTL
                            else -> if (textViewDirectionIsRtl) {
                                TextDirectionHeuristics.FIRSTSTRONG_RTL
                            } else
                                textDir
                        }
                    }

                // TextPaint(textView.paint) copies the paint, so later changes to the view's paint
                // don't alter the returned params.
                PrecomputedTextCompat.Params.Builder(
                    TextPaint(textView.paint),
                ).setTextDirection(textDirHeuristic)
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency).build()
            }

        fun Int.toHexColor(): String {
            // The mask drops the alpha byte, so 0xFF112233 formats as "#112233" with exactly six
            // upper-case hex digits.
            val v = this and 0xFFFFFF
            return "#%06X".format(v)
        }

        /**
         * Returns true if `response` can be stored to later serve another request.
         */
        fun isResponseCacheable(
            response: Response,
            request: Request,
        ): Boolean {
            // Listed codes fall through to the no-store checks, 302 and 307 need extra proof
            // first, and every other status returns false at once.
            when (response.code) {
                HTTP_OK, HTTP_NOT_AUTHORITATIVE, HTTP_NO_CONTENT, HTTP_MULT_CHOICE, HTTP_MOVED_PERM,
                HTTP_NOT_FOUND, HTTP_BAD_METHOD, HTTP_GONE, HTTP_REQ_TOO_LONG, HTTP_NOT_IMPLEMENTED,
                308, -> {
                    // These codes can be cached unless headers forbid it.
                }

                // A temporary redirect stays cacheable only if it has an Expires header or one of
                // the three checked response values is set. When none is present, it is rejected.
                HTTP_MOVED_TEMP, 307 -> {
                    // These codes can only be cached with the right response headers.
                    if (
                        response.header(
                            "Expires",
                        ) == null &&
                        response.cacheControl.maxAgeSeconds == -1 &&
                        !response.cacheControl.isPublic &&
                        !response.cacheControl.isPrivate
                    ) {
                        return false
                    }
                }

                else ->
                    return false
            }

            // A 'no-store' directive on request or response prevents the response from being cached.
            if (response.cacheControl.noStore) {
                return false
            }
            // The request's cache control is parsed from its headers once and then kept.
            // The request holds the parsed result, so repeated checks on the same
            // request skip the header parse.
            val requestCacheControl = request.cacheControl
            // A response that passed the response-side checks is still refused when the request's
            // own no-store is set.
            return !requestCacheControl.noStore
        }

        /**
         * Tells whether tracing is enabled. Uses `Trace.isEnabled()` until that is found missing,
         * then `Trace.isTagEnabled(long)` with `TRACE_TAG_APP` through reflection.
         */
        @SuppressLint("DiscouragedPrivateApi")
        fun isTraceEnabled(): Boolean {
            try {
                // Once reflection has filled isTagEnabledMethod, this direct call is skipped on
                // every later check.
                if (isTagEnabledMethod == null) {
                    return Trace.isEnabled()
                }
            } catch (e: NoSuchMethodError) {
                // Fall back to reflection below.
            } catch (e: NoClassDefFoundError) {
                // Fall back to reflection below.
            }

            return try {
                // The field read and the method lookup run only once. If either fails, the method
                // stays null and the next call starts again with Trace.isEnabled.
                if (isTagEnabledMethod == null) {
                    // Fetch the value of `Trace.TRACE_TAG_APP`
                    traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    // Query `Trace.isTagEnabled(long)`
                    isTagEnabledMethod = Trace::class.java.getMethod(
                        "isTagEnabled",
                        java.lang.Long.TYPE,
                    )
                }
                isTagEnabledMethod!!.invoke(null, traceTagApp) as Boolean
            } catch (e: Exception) {
                // An exception thrown inside isTagEnabled itself is rethrown: a RuntimeException
                // as is, anything else wrapped in a RuntimeException. Only lookup and access
                // failures are logged and reported as false.
                if (e is InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                }
                Log.v(
                    "Trace",
                    "Unable to call isTagEnabled via reflection",
                    e,
                )
                false
            }
        }

        /** Format [template], replacing each "%s" with the corresponding [args].  */
        fun formatTemplate(
            template: String,
            vararg args: Any?,
        ): String {
            // Convert [Any?]s to Strings, storing them back into the array.
            @Suppress("UNCHECKED_CAST")
            val values = args as Array<Any?>
            // Each argument is turned into a string before formatting. A null becomes "null", and
            // a toString that throws is logged as a warning and replaced by a marker naming the
            // class, identity hash and exception type.
            for (index in values.indices) {
                values[index] =
                    values[index]?.let { o: Any ->
                        try {
                            o.toString()
                        } catch (e: Exception) {
                            val objectToString =
                                o.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(o))
                            Logger.getLogger("com.google.common.base.Strings")
                                .log(Level.WARNING, "Exception during lenientFormat for $objectToString", e)
                            "<$objectToString threw ${e.javaClass.name}>"
                        }
                    } ?: "null"
            }

            // We will go through the entire template only once, capacity overshot is for %s's.
            val builder = StringBuilder(template.length + 16 * values.size)
            var templateStart = 0
            var i = 0
            // Fills placeholders left to right, one argument each, and stops at the first missing
            // "%s" or when the arguments run out. Any "%s" beyond the last argument stays literal.
            while (i < values.size) {
                val placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(values[i++])
                // Moves two characters past the placeholder so the next search starts after "%s".
                templateStart = placeholderStart + 2
            }
            builder.append(template, templateStart, template.length)

            // if we run out of placeholders, append the extra args in square braces
            if (i < values.size) {
                builder.append(" [")
                builder.append(values[i++])
                while (i < values.size) {
                    builder.append(", ")
                    builder.append(values[i++])
                }
                builder.append(']')
            }

            return builder.toString()
        }

        /**
         * Returns the MD5 hex digest of this URL.
         */
        fun HttpUrl.hashUrl(): String =
            toString().encodeUtf8().md5().hex()

        /** Shared page chrome around a single card. */
        fun htmlPage(
            labels: PairingPageText,
            body: String,
        ): String {
            // Only the direction, language tag and app name are escaped here. The body is inserted
            // as given, so callers escape their own text, as the page builders below do.
            val dir = if (labels.isRtl) "rtl" else "ltr"
            val lang = escapeHtml(labels.languageTag)
            val brand = escapeHtml(labels.appName)
            return """
<!doctype html>
<html lang="$lang" dir="$dir">
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1, viewport-fit=cover">
<meta name="robots" content="noindex, nofollow">
<title>$brand</title>
<style>
  :root {
    --ink: ${ThemeColors.ink.toHexColor()};
    --surface: ${ThemeColors.surface.toHexColor()};
    --surface2: ${ThemeColors.surface2.toHexColor()};
    --line: ${ThemeColors.line.toHexColor()};
    --brand: ${ThemeColors.brand.toHexColor()};
    --accent: ${ThemeColors.accent.toHexColor()};
    --paper: ${ThemeColors.paper.toHexColor()};
    --muted: ${ThemeColors.muted.toHexColor()};
    --faint: ${ThemeColors.faint.toHexColor()};
    --danger: ${(-2520960).toHexColor()};
  }
  * { box-sizing: border-box; }
  body {
    margin: 0; padding: 24px 18px 40px;
    background: var(--ink); color: var(--paper);
    font: 16px/1.5 -apple-system, BlinkMacSystemFont, "Segoe UI", Roboto, system-ui, sans-serif;
    display: flex; justify-content: center;
  }
  main { width: 100%; max-width: 460px; }
  .brand {
    font-size: 13px; letter-spacing: .14em; text-transform: uppercase;
    color: var(--accent); margin-bottom: 22px; font-weight: 600;
  }
  h1 { font-size: 25px; line-height: 1.25; margin: 0 0 8px; font-weight: 700; }
  .sub { color: var(--muted); margin: 0 0 26px; }
  .note { color: var(--faint); font-size: 13px; margin-top: 22px; }
  .error {
    color: var(--danger); background: rgba(185,85,78,.12);
    border: 1px solid rgba(185,85,78,.4); border-radius: 12px;
    padding: 11px 14px; margin: 0 0 20px;
  }
  label {
    display: block; font-size: 13px; color: var(--muted);
    margin: 0 0 7px; font-weight: 600;
  }
  input {
    width: 100%; padding: 15px 16px; margin: 0 0 18px;
    background: var(--surface2); color: var(--paper);
    border: 1px solid var(--line); border-radius: 13px;
    font-size: 16px; /* 16px or iOS Safari zooms the page on focus. */
    -webkit-appearance: none; appearance: none;
  }
  input::placeholder { color: var(--faint); }
  input:focus { outline: none; border-color: var(--accent); }
  button {
    width: 100%; padding: 16px; margin-top: 6px;
    background: var(--brand); color: var(--paper);
    border: 0; border-radius: 13px;
    font-size: 16px; font-weight: 700; cursor: pointer;
    -webkit-appearance: none; appearance: none;
  }
  button:active { opacity: .82; }
  .mark {
    width: 62px; height: 62px; line-height: 62px; text-align: center;
    border-radius: 50%; background: var(--surface2);
    color: var(--accent); font-size: 30px; margin: 0 0 22px;
  }
  .mark.ok { background: var(--brand); color: var(--paper); }
</style>
</head>
<body>
<main>
  <div class="brand">$brand</div>
  $body
</main>
</body>
</html>
        """.trimIndent()
        }

        /** Reads a non-negative decimal int that must be followed directly by the line end. */
        fun readInt(source: BufferedSource): Int {
            try {
                // A value above Int.MAX_VALUE, such as 3000000000, is rejected here rather than
                // wrapped by toInt. Anything left on the line, as in "42 x", also fails, with the
                // message quoting "42 x".
                val value = source.readDecimalLong()
                val line = source.readUtf8LineStrict(Long.MAX_VALUE)
                if (value < 0L ||
                    value > Int.MAX_VALUE ||
                    line.isNotEmpty()
                ) {
                    throw IOException("expected an int but was \"$value$line\"")
                }
                return value.toInt()
            } catch (e: NumberFormatException) {
                // A parse failure becomes an IOException carrying the same message, so callers
                // handle a single exception type.
                throw IOException(e.message)
            }
        }

        // Builds the confirmation card: a check mark styled with the "ok" class, plus the escaped
        // sent title and body.
        fun successPage(labels: PairingPageText): String =
            htmlPage(
                labels,
                """
            <div class="mark ok">&#10003;</div>
            <h1>${escapeHtml(labels.sentTitle)}</h1>
            <p class="sub">${escapeHtml(labels.sentBody)}</p>
        """.trimIndent(),
            )

        fun View.setViewTreeOnBackPressedDispatcherOwner(value: OnBackPressedDispatcherOwner?) {
            setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, value)
        }

        fun View.setViewTreeSavedStateRegistryOwner(value: SavedStateRegistryOwner?) {
            setTag(R.id.view_tree_saved_state_registry_owner, value)
        }

        fun ImageView.loadImage(
            url: String?,
            scope: CoroutineScope,
            centerInside: Boolean = false,
            callback: ImageCallback? = null
        ) {
            // A null url is treated as an empty one. The tags are set before any loading, so the
            // view always carries the url last requested and a not-yet-loaded flag.
            val safeUrl = url.orEmpty()
            setTag(R.id.imageKey, safeUrl)
            setTag(R.id.isTvPosterLoaded, false)

            // In center-inside mode, the view first shows the bitmap cached under
            // ImageCache.currentKey, or the placeholder drawable. A file load is launched only
            // when that key is non-blank.
            if (centerInside) {
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                val embeddedPath = ImageCache.currentKey
                val embeddedCacheKey = embeddedPath ?: ""
                ImageCache.bitmapCache[embeddedCacheKey]?.let { cachedBitmap ->
                    setImageBitmap(cachedBitmap)
                } ?: run {
                    setImageResource(R.drawable.movie_place)
                    if (!embeddedPath.isNullOrBlank()) {
                        scope.launch(block = FileImageLoad(embeddedPath, this, safeUrl))
                    }
                }
            } else {
                setImageDrawable(null)
            }

            // An empty url reports failure to the callback at once, and no network load is
            // started.
            if (safeUrl.isEmpty()) {
                callback?.onResult(false)
                return
            }

            // On a cache hit the image is shown synchronously and the loaded tag turns true.
            // Center-inside mode also switches to CENTER_CROP for the real poster.
            ImageCache.bitmapCache[safeUrl]?.let { cachedBitmap ->
                setTag(R.id.isTvPosterLoaded, true)
                if (centerInside) {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
                setImageBitmap(cachedBitmap)
                callback?.onResult(true)
                return
            }

            // On a cache miss, UrlImageLoad does the work on the given scope, and any result
            // reaches the callback through it.
            scope.launch(block = UrlImageLoad(safeUrl, this, centerInside, callback))
        }

        /** Loads [url] into [view] on [scope]; [onError] runs when no image could be shown. */
        fun loadImage(view: ImageView, url: String?, scope: CoroutineScope, onError: (() -> Unit)? = null) {
            view.loadImage(url, scope, false, onError?.let { onFailure ->
                object : ImageCallback {
                    override fun onResult(loaded: Boolean) {
                        if (!loaded) onFailure()
                    }
                }
            })
        }

        /** Loads [url] into [poster] while [lifecycleOwner] lives; [hideWhenEmpty] hides it for no url. */
        fun loadImage(poster: ImageView, url: String?, lifecycleOwner: LifecycleOwner, hideWhenEmpty: Boolean) {
            if (hideWhenEmpty && url.isNullOrBlank()) {
                poster.visibility = View.GONE
                return
            }
            poster.loadImage(url, lifecycleOwner.lifecycleScope)
        }

        /**
         * Moves the first text baseline to [topDistance] below the top of this TextView,
         * taking into account the space the text draws above the top of the line.
         *
         * @param topDistance The distance between the top of the View and the baseline of the
         * first text line.
         */
        fun TextView.setFirstBaselineTop(topDistance: Int) {
            // Negative distances are rejected. On API 28 and later the platform setter does the work, and the
            // padding math below runs only on older versions.
            if (topDistance < 0) {
                throw IllegalArgumentException()
            }
            if (Build.VERSION.SDK_INT >= 28) {
                firstBaselineToTopHeight = topDistance
                return
            }
            val fontMetricsInt = paint.fontMetricsInt
            // With font padding included, the top metric is used instead of the ascent. Both are
            // negative, counted upward from the baseline.
            val lineAscent = if (includeFontPadding) {
                fontMetricsInt.top
            } else {
                fontMetricsInt.ascent
            }
            // Padding changes only when the distance is larger than the ascent. For example, an
            // ascent of -20 and a topDistance of 30 give paddingTop 10, while a topDistance of 15
            // leaves the padding untouched.
            if (topDistance > abs(lineAscent)) {
                val paddingTop = topDistance + lineAscent
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            }
        }

        /**
         * We want the bottom of the given TextView to be the same as the bottom of the last line
         * of its text but we have to take into account the space required to draw the part of
         * text characters that lies under the bottom of the line.
         *
         * @param bottomDistance The distance between the bottom of the View and the baseline of the last
         * text line.
         */
        fun TextView.setLastBaselineBottom(bottomDistance: Int) {
            if (bottomDistance < 0) {
                throw IllegalArgumentException()
            }
            val fontMetricsInt = paint.fontMetricsInt
            // Uses bottom when font padding is included, otherwise descent. Both are positive,
            // counted downward from the baseline.
            val lineDescent = if (includeFontPadding) {
                fontMetricsInt.bottom
            } else {
                fontMetricsInt.descent
            }
            // For example, a descent of 5 and a bottomDistance of 12 give paddingBottom 7. A
            // distance no larger than the descent leaves the padding as it was.
            if (bottomDistance > abs(lineDescent)) {
                val paddingBottom = bottomDistance - lineDescent
                setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            }
        }

        fun TextView.setLineHeightCompat(@Px lineHeight: Int) {
            if (lineHeight < 0) {
                throw IllegalArgumentException()
            } else {
                // getFontMetricsInt(null) returns the font's recommended line spacing. The
                // difference becomes extra spacing with multiplier 1, so metrics of 20 and a
                // lineHeight of 24 add 4 pixels.
                val currentLineHeight = paint.getFontMetricsInt(null)
                if (lineHeight != currentLineHeight) {
                    setLineSpacing(lineHeight - currentLineHeight.toFloat(), 1f)
                }
            }
        }

        fun ImageView.loadWideImage(url: String, scope: LifecycleCoroutineScope) {
            // The "wide|" prefix keeps these entries apart from loadImage entries for the same url
            // in the shared bitmapCache.
            val cacheKey = "wide|$url"
            setTag(R.id.imageKey, cacheKey)
            setTag(R.id.isTvPosterLoaded, false)
            scaleType = ImageView.ScaleType.CENTER_CROP
            // A cache hit shows the bitmap and returns. The drawable is cleared only on a miss,
            // before WideImageLoad is launched.
            ImageCache.bitmapCache["wide|$url"]?.let { cachedBitmap ->
                setTag(R.id.isTvPosterLoaded, true)
                setImageBitmap(cachedBitmap)
                return
            }
            setImageDrawable(null)

            scope.launch(block = WideImageLoad(url, this, cacheKey))
        }

        /** Unwrap the original Callback in case it was wrapped. */
        fun ActionMode.Callback?.unwrapCallback(): ActionMode.Callback? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Returns the callback held by the wrapper, so unwrapping a value made by
                // wrapCallback gives back the original. Any other value, null included, passes
                // through unchanged.
                TextViewCompat.unwrapCustomSelectionActionModeCallback(this)
            } else {
                this
            }

        fun varyHeaders(headers: Headers): Set<String> {
            var result: MutableSet<String>? = null
            var i = 0
            val size = headers.size
            while (i < size) {
                // Only headers whose name equals "Vary", ignoring case, are collected. All of them
                // are merged, not just the first.
                if (!"Vary".equals(headers.name(i), ignoreCase = true)) {
                    i++
                    continue
                }
                val value = headers.value(i)
                if (result == null) {
                    // The set is created lazily and ignores case, so "Accept" and "accept" count
                    // once. With no Vary header the shared empty set is returned.
                    result = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
                }
                // Each value is split on commas and trimmed, so "Accept-Encoding, User-Agent" adds
                // two names.
                value.split(',').forEach { result!!.add(it.trim()) }
                i++
            }
            return result ?: emptySet()
        }

        /**
         * Wraps the given ActionMode.Callback on API 26 and 27 unless it is already wrapped.
         */
        fun ActionMode.Callback?.wrapCallback(floatingToolbar: TextView): ActionMode.Callback? {
            // Wraps only on API 26 and 27, only a non-null callback, and never one that is already
            // wrapped, so repeated calls don't nest wrappers.
            return if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 &&
                TextViewCompat.unwrapCustomSelectionActionModeCallback(this) === this &&
                this != null
            ) {
                TextViewCompat.wrapCustomSelectionActionModeCallback(floatingToolbar, this)
            } else {
                this
            }
        }

        fun createExecutor(isTaskExecutor: Boolean): ExecutorService {
            // Uses one thread fewer than the core count, capped at 4 and never below 2. For
            // example, 8 cores give 4 threads and 2 cores give 2. A factory numbering its threads
            // "WM.task-N" for the task executor (isTaskExecutor) and "androidx.work-N" otherwise is passed as the
            // thread factory.
            return Executors.newFixedThreadPool(
                minOf(
                    Runtime.getRuntime().availableProcessors() - 1,
                    4,
                ).coerceAtLeast(2),
                object : ThreadFactory {
                    private val threadCount = AtomicInteger(0)

                    override fun newThread(runnable: Runnable): Thread {
                        val prefix = if (isTaskExecutor) "WM.task-" else "androidx.work-"
                        return Thread(runnable, prefix + threadCount.incrementAndGet())
                    }
                },
            )
        }

        fun XtreamAccount.playerApiUrl(params: String): String {
            // Username and password are form-encoded as UTF-8, so characters such as '&' or spaces
            // can't break the query string.
            val u = URLEncoder.encode(username, "UTF-8")
            val p = URLEncoder.encode(password, "UTF-8")
            // Extra params are joined with a leading '&' only when non-blank. For example, "a=1"
            // becomes "&a=1", and a blank string adds nothing.
            val extra = if (params.isNotBlank()) "&$params" else ""
            return "${UrlNormalizer.normalizeUrl(serverUrl)}/player_api.php?username=$u&password=$p$extra"
        }

        /**
         * Appends a [value] to this [StringBuilder] instance. If a [transform] function is provided, its
         * result is appended. Otherwise null values, char sequences and chars are appended as they are
         * and any other value is converted to a string.
         */
        @Throws(IOException::class)
        fun <T> StringBuilder.appendValue(value: T, transform: ((T) -> CharSequence)?) {
            when {
                // A transform wins over every other rule. Without one, a null value goes through
                // the CharSequence overload, which appends the text "null".
                transform != null -> append(transform(value))
                value == null || value is CharSequence -> append(value as CharSequence?)
                value is Char -> append(value)
                else -> append(value.toString())
            }
        }

        /**
         * Suspends until this producer's channel is closed, then runs [block], also when cancelled.
         */
        suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
            // The coroutine's own Job must be this producer, so calling from a child coroutine or
            // another context fails fast with IllegalStateException.
            check(kotlin.coroutines.coroutineContext[Job] === this) {
                "awaitClose() can only be invoked from the producer context"
            }
            try {
                // Suspends until the channel closes, which resumes it through the close handler. A
                // channel accepts only one such handler, so a second one throws.
                suspendCancellableCoroutine<Unit> { cont ->
                    invokeOnClose {
                        cont.resume(Unit)
                    }
                }
            } finally {
                // The finally block runs block on normal close and on cancellation alike, so
                // cleanup always happens once the wait ends.
                block()
            }
        }

        fun createRequest(
            representation: Representation,
            baseUrl: String,
            rangedUri: RangedUri,
            flags: Int
        ): DataSpec {
            // Fills the builder fields in turn and then builds. The http method is never set here,
            // so it keeps the builder's default.
            val builder = DataSpec.Builder()
            builder.setUri(rangedUri.resolveUri(baseUrl))
            builder.setPosition(rangedUri.start)
            builder.setLength(rangedUri.length)
            val cacheKey = representation.cacheKey
            // When representation.cacheKey is null, the cache key falls back to a value built from the
            // first base url of the representation combined with rangedUri's reference uri.
            builder.setKey(cacheKey
                ?: rangedUri.resolveUriString(representation.baseUrls[0].url))
            builder.setFlags(flags)
            builder.setHttpRequestHeaders(ImmutableMap.of())
            // The uri is checked just before construction, so a missing value fails with "The uri
            // must be set."
            return builder.build()
        }

        /**
         * Returns a new [Bundle] with the specified [pairs].
         * If more than one pair with the same key are provided, the last one defines the stored value.
         */
        fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
            val dataSize = pairs.size
            // The Bundle is sized to the number of pairs. A later pair with a repeated key
            // overwrites the earlier value.
            val bundle = Bundle(dataSize)
            for ((key, value) in pairs) {
                when (value) {
                    // A null value is stored through putString, so the key is still present and
                    // maps to null.
                    null -> bundle.putString(key, null)
                    is Boolean -> bundle.putBoolean(key, value)
                    is Byte -> bundle.putByte(key, value)
                    is Char -> bundle.putChar(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Float -> bundle.putFloat(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Short -> bundle.putShort(key, value)
                    is Bundle -> bundle.putBundle(key, value)
                    is CharSequence -> bundle.putCharSequence(key, value)
                    is Parcelable -> bundle.putParcelable(key, value)
                    is BooleanArray -> bundle.putBooleanArray(key, value)
                    is ByteArray -> bundle.putByteArray(key, value)
                    is CharArray -> bundle.putCharArray(key, value)
                    is DoubleArray -> bundle.putDoubleArray(key, value)
                    is FloatArray -> bundle.putFloatArray(key, value)
                    is IntArray -> bundle.putIntArray(key, value)
                    is LongArray -> bundle.putLongArray(key, value)
                    is ShortArray -> bundle.putShortArray(key, value)
                    is Array<*> -> {
                        // Array branches are tested in order, which matters because String is also
                        // a CharSequence and may be Serializable. For example, Array<String> takes
                        // putStringArray, while Array<Int> falls through to putSerializable.
                        val componentType = value::class.java.componentType!!
                        @Suppress("UNCHECKED_CAST") // Checked by reflection.
                        when {
                            Parcelable::class.java.isAssignableFrom(componentType) -> {
                                bundle.putParcelableArray(key, value as Array<Parcelable>)
                            }
                            String::class.java.isAssignableFrom(componentType) -> {
                                bundle.putStringArray(key, value as Array<String>)
                            }
                            CharSequence::class.java.isAssignableFrom(componentType) -> {
                                bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                            }
                            Serializable::class.java.isAssignableFrom(componentType) -> {
                                bundle.putSerializable(key, value as Serializable)
                            }
                            else -> {
                                // An element type matching none of the branches throws, naming the
                                // type and the key.
                                val valueType = componentType.canonicalName
                                throw IllegalArgumentException(
                                    "Illegal value array type $valueType for key \"$key\"",
                                )
                            }
                        }
                    }
                    is Serializable -> bundle.putSerializable(key, value)
                    is IBinder -> bundle.putBinder(key, value)
                    is Size -> bundle.putSize(key, value)
                    is SizeF -> bundle.putSizeF(key, value)
                    else -> {
                        // Any type not handled above throws instead of being dropped silently.
                        val valueType = value::class.java.canonicalName
                        throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
                    }
                }
            }
            return bundle
        }

        /**
         * Ensures the truth of an expression involving one or more parameters to the calling method.
         *
         * @param errorMessage the exception message to use if the check fails
         * @param expression a boolean expression
         * @throws IllegalArgumentException if `expression` is false
         */
        fun checkArgument(
            errorMessage: String,
            expression: Boolean,
        ) {
            // Eager form: the message string is built before the check, even when the check
            // passes.
            if (!expression) {
                throw IllegalArgumentException(errorMessage)
            }
        }

        /**
         * Ensures that `value` is non-negative. Throws an [IllegalArgumentException] if it is negative.
         *
         * @param name the name of the parameter for the error.
         * @param value the value to check.
         */
        fun checkNonNegative(
            name: String,
            value: Long,
        ) {
            // For example, name "count" with value -3 throws with the message "count (-3) must be
            // >= 0". Zero passes.
            if (value < 0) {
                throw IllegalArgumentException("$name ($value) must be >= 0")
            }
        }

        fun checkNotNull(x: Any?, message: String) {
            // Throws a NullPointerException with the given message for null. Any non-null value
            // passes.
            if (x == null) {
                throw NullPointerException(message)
            }
        }

        fun SQLiteStatement?.closeFinally(cause: Throwable?) {
            // A null receiver is a no-op, so callers can pass a resource that may never have been
            // opened.
            if (this == null) return
            when {
                cause == null -> close()
                else ->
                    try {
                        // When a failure is already in flight, an exception thrown by close is
                        // attached to it as suppressed, so the original error is not masked. With
                        // no cause, close exceptions propagate as usual.
                        close()
                    } catch (closeException: Throwable) {
                        cause.addSuppressed(closeException)
                    }
            }
        }

        fun columnIndexOrNull(
            statement: SQLiteStatement,
            name: String,
        ): Int {
            val directIndex = columnIndexOf(statement, name)

            // Tries an exact match first, then the same name in back ticks. Both matches are
            // case-sensitive.
            if (directIndex >= 0) return directIndex
            val escapedIndex = columnIndexOf(statement, "`$name`")
            if (escapedIndex >= 0) return escapedIndex

            // Fallback on API 25 and lower: match a column whose name ends with the given
            // name after a dot, optionally in back ticks.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && name.isNotEmpty()) {
                var backTicksIndex = -1
                val columnCount = statement.getColumnCount()
                val suffix = ".$name"
                val backTicksSuffix = ".$name`"
                for (i in 0 until columnCount) {
                    val currentName = statement.getColumnName(i)

                    if (
                        currentName.length >= 2 + name.length &&
                        (
                            currentName.endsWith(suffix) ||
                                (currentName[0] == '`' && currentName.endsWith(backTicksSuffix))
                            )
                    ) {
                        backTicksIndex = i
                        break
                    }
                }
                // Returns the first qualified match, or -1 when no column qualifies.
                return backTicksIndex
            }
            return -1
        }

        fun columnIndexOf(statement: SQLiteStatement, name: String): Int {
            val columnCount = statement.getColumnCount()

            // Returns the first column whose name matches exactly and case-sensitively, so
            // duplicate names resolve to the lowest index.
            for (i in 0 until columnCount) if (name == statement.getColumnName(i)) return i

            return -1
        }

        public fun enumEntries(entries: Array<out Enum<*>>): List<Enum<*>> = java.util.Collections.unmodifiableList(entries.asList())

        fun escapeHtml(s: String): String =
            s
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;")

        // Builds the expired-session card: a circular-arrow mark without the "ok" styling, plus
        // the escaped expired title and body.
        fun errorPage(labels: PairingPageText): String =
            htmlPage(
                labels,
                """
            <div class="mark">&#8635;</div>
            <h1>${escapeHtml(labels.expiredTitle)}</h1>
            <p class="sub">${escapeHtml(labels.expiredBody)}</p>
        """.trimIndent(),
            )

        // Label and placeholder are escaped, while id and type are inserted as given. A "text"
        // field gets inputmode "url", and any other type gets inputmode "text".
        fun formField(id: String, label: String, placeholder: String, type: String): String = """
        <label for="$id">${escapeHtml(label)}</label>
        <input id="$id" name="$id" type="$type"
               placeholder="${escapeHtml(placeholder)}"
               autocapitalize="none" autocorrect="off" spellcheck="false"
               inputmode="${if (type == "text") "url" else "text"}">
    """.trimIndent()

        /** The entry form. [error] re-renders the page with an inline message. */
        fun formPage(
            labels: PairingPageText,
            token: String,
            error: String?,
        ): String =
            htmlPage(labels, buildString {
                append("<h1>${escapeHtml(labels.title)}</h1>")
                append("<p class=\"sub\">${escapeHtml(labels.subtitle)}</p>")
                // The error paragraph appears only for a non-null error, so the first render and a
                // failed retry share one builder.
                if (error != null) {
                    append("<p class=\"error\">${escapeHtml(error)}</p>")
                }
                append("<form method=\"post\" action=\"/submit\" autocomplete=\"off\">")
                // Each submission carries the page's token back in a hidden field, escaped because
                // it is placed inside an attribute value.
                append("<input type=\"hidden\" name=\"token\" value=\"${escapeHtml(token)}\">")
                // The field ids name, username, password and server are also the names the posted
                // form uses for its values.
                append(formField("name", labels.nameLabel, labels.nameHint, "text"))
                append(formField("username", labels.usernameLabel, "", "text"))
                append(formField("password", labels.passwordLabel, "", "password"))
                append(formField("server", labels.serverLabel, labels.serverHint, "text"))
                append("<button type=\"submit\">${escapeHtml(labels.sendLabel)}</button>")
                append("</form>")
                append("<p class=\"note\">${escapeHtml(labels.privateNote)}</p>")
            })

        @Throws(IOException::class)
        fun String.parseProtocol(): Protocol =
            when (this) {
                "http/1.0" -> Protocol.HTTP_1_0
                "http/1.1" -> Protocol.HTTP_1_1
                "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
                "h2" -> Protocol.HTTP_2
                "spdy/3.1" -> Protocol.SPDY_3
                "quic" -> Protocol.QUIC
                else -> throw IOException("Unexpected protocol: $this")
            }

        /**
         * Returns the index of the named column, or throws if no such column exists.
         */
        fun SQLiteStatement.getColumnIndexOrThrow(name: String): Int {
            // Uses the same lookup as columnIndexOrNull, including the back-tick and
            // qualified-name fallbacks.
            val index = columnIndexOrNull(this, name)
            if (index >= 0) return index

            // Throw, fail fast
            throw IllegalArgumentException(
                "Column '$name' does not exist. " +
                    "Available columns: [${List(getColumnCount()) { getColumnName(it) }.joinToString()}]",
            )
        }

        /** Returns the last element of the progression from [start] towards [end] with the given [step]. */
        fun alignToStep(
            start: Int,
            end: Int,
            step: Int,
        ): Int =
            when {
                // For a positive step, the result lands on the last value that is congruent to
                // start and does not pass end. For example, start 0, end 10, step 3 gives 10 - (1
                // - 0).mod(3) = 9.
                step > 0 -> if (start < end) end - (end.mod(step) - start.mod(step)).mod(step) else end
                // For a negative step, the calculation mirrors upward. For example, start 10, end
                // 0, step -3 gives 0 + (1 - 0).mod(3) = 1, the last value of 10, 7, 4, 1. An empty
                // progression returns end unchanged.
                step < 0 -> if (start > end) end + (start.mod(-step) - end.mod(-step)).mod(-step) else end
                else -> throw IllegalArgumentException("Step is zero.")
            }
    }
}
