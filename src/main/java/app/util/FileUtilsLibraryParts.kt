// Library leftovers cut from FileUtils.kt: androidx / Play services / billing /
// WorkManager / protobuf internals that no app job reaches. Kept as text only; not built
// (pom.xml not-built list). The app part lives on in FileUtils.kt.

// ----

import A0.LocaleCompat
import A0.ViewGroupSuppressor

import C3.ParcelParseException

import E.StringFormatter

import H0.Feature2
import H0.FeatureFlag
import H0.FeatureRegistry
import H0.FileListListener

import I0.UriEntry
import I0.UriList
import I0.WorkLogger
import I0.WorkRequest

import M.TextParams

import O.ReaderCallbacks
import O.ViewCompatHolder
import O.ViewElevation

import U.ActionModeCallbackWrapper
import U.TextLocaleApi
import U.TextViewApi23
import U.TextViewApi28

// ----
import android.content.res.ColorStateList

// ----
import android.content.res.TypedArray

// ----
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable

// ----
import android.os.Bundle

// ----
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

// ----
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod

// ----
import android.util.TypedValue
import android.view.ActionMode

// ----
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView

// ----

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.gms.internal.ads.Hc
import com.google.android.gms.internal.ads.WB
import com.google.android.gms.internal.play_billing.C_2
import com.google.android.gms.internal.play_billing.G_2
import com.google.android.gms.internal.play_billing.K_2
import com.google.android.gms.internal.play_billing.N_2
import com.google.android.gms.internal.play_billing.d0_2
import com.google.android.gms.internal.play_billing.l0_2
import com.google.android.gms.internal.play_billing.o0_2
import com.google.android.gms.internal.play_billing.u_2
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout

import java.io.ByteArrayInputStream

// ----
import java.io.ObjectInputStream
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

// ----
import java.util.Arrays

// ----

import k3.IMeasurementService

import m.DrawableManager

import m3.ContextLambdas
import m3.CoroutineContext
import m3.EmptyCoroutineContext

import i3.PrefKeys

import t2.ProgressInfo

import u.ConstantMapper

import x2.AnimatedDrawable
import x2.FadeStrategy
import x2.RippleStrategy

import E2.AnimationStrategy

import J0.EnqueueRunnable
import J0.WorkManagerHolder

import J1.ExecutorLog

import H.DrawableTintCompat

import A2.TabItem

import N1.AppSetIdClient

import S0.EnqueueTask


// ----
abstract class FileUtils : ReaderCallbacks {

    open fun createProvider(context: Context, obj: Any?): FileListListener? {
        return null
    }

    abstract fun getFraction(progress: ProgressInfo): Float

    abstract fun onError(th: Throwable)

    override fun onStart() {
    }

    abstract fun onresult(resultEvent: Hc)

    override fun onStop() {
    }

    abstract fun handleActivityResult(resultCode: Int, intent: Intent?): Any?

    abstract fun createIntent(context: Context, input: Any?): Intent

    abstract fun setProgress(progress: ProgressInfo, frac: Float)

    open fun enqueue(workRequest: WorkRequest) {
        val list = Collections.singletonList(workRequest)
        // Throws ClassCastException unless the subclass is also a WorkManagerHolder.
        val workManager = this as WorkManagerHolder
        if (list.isEmpty()) {
            throw IllegalArgumentException("enqueue needs at least one WorkRequest.")
        }
        val continuation = EnqueueRunnable(workManager, list)
        // An already-enqueued continuation is not run again; only its ids are logged.
        if (!continuation.enqueued) {
            val task = EnqueueTask(continuation)
            workManager.taskExecutor.execute(task)
        } else {
            val logger = WorkLogger.get()
            val message = StringFormatter.concat3("Already enqueued work ids (", TextUtils.join(", ", continuation.ids), ")")
            logger.warning(EnqueueRunnable.TAG, message)
        }
    }

// ----

        @JvmField
        var layoutApiSupported = true

        /**
         * Must be called with the end returned by readObjectSize. For example, an end of 140 with
         * the position at 136 throws.
         */
        @JvmStatic
        fun checkParcelEnd(parcel: Parcel, i: Int) {
            if (parcel.dataPosition() != i) {
                throw ParcelParseException(PrefKeys.concatInt(i, "Overread allowed size end="), parcel)
            }
        }

        /**
         * Below API 29 the call may be missing. The first NoSuchMethodError clears the
         * process-wide layoutApiSupported flag, and later calls then do nothing.
         */
        @JvmStatic
        fun setLayoutSuppressed(viewGroup: ViewGroup, suppress: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                ViewGroupSuppressor.suppress(viewGroup, suppress)
            } else if (layoutApiSupported) {
                try {
                    ViewGroupSuppressor.suppress(viewGroup, suppress)
                } catch (unused: NoSuchMethodError) {
                    layoutApiSupported = false
                }
            }
        }

// ----
            }
        }

        /**
         * Throws only for a value made by wrapFailure; anything else passes through.
         */
        @JvmStatic
        fun rethrowIfFailed(obj: Any?) {
            if (obj is IMeasurementService) {
                throw obj.exception

// ----
            }
        }

        /**
         * On API 26 and above, returns the callback inside an ActionModeCallbackWrapper; any other
         * callback is returned as is.
         */
        @JvmStatic
        fun unwrapActionModeCallback(actionModeCallback: ActionMode.Callback?): ActionMode.Callback? {
            return if (actionModeCallback is ActionModeCallbackWrapper && Build.VERSION.SDK_INT >= 26) {
                actionModeCallback.delegate
            } else {
                actionModeCallback

// ----
         * Reads an object header and returns the absolute position where the object ends, to be
         * checked later by checkParcelEnd. readSize runs before the marker check, so a long-form
         * size is consumed even when the header is rejected. dataPosition is taken after the size.
         */
        @JvmStatic
        fun readObjectSize(parcel: Parcel): Int {
            val readInt = parcel.readInt()
            val size = readSize(parcel, readInt)
            val dataPosition = parcel.dataPosition()
            // The low 16 bits of an object header hold a fixed marker
            if (readInt.toChar() != '\u4f45') {
                throw ParcelParseException("Expected object header. Got 0x" + Integer.toHexString(readInt), parcel)
            }
            val end = size + dataPosition
            // end < dataPosition catches int overflow from a huge size. For example, at position
            // 100 a size of 40 gives end 140, which must not exceed dataSize().
            if (end < dataPosition || end > parcel.dataSize()) {
                throw ParcelParseException(
                    StringFormatter.joinRange("Size read is invalid start=", dataPosition, end, " end="), parcel
                )
            }
            return end
        }

        /**
         * A referenced resource is resolved through C_2.q first. A zero id or a null result falls
         * back to client's own lookup.
         */
        @JvmStatic
        fun resolveColorStateList(context: Context, client: AppSetIdClient, i: Int): ColorStateList? {
            val typedArray = client.typedArray as TypedArray
            if (typedArray.hasValue(i)) {
                val resourceId = typedArray.getResourceId(i, 0)
                if (resourceId != 0) {
                    val resolved = C_2.q(context, resourceId)
                    if (resolved != null) {
                        return resolved
                    }
                }
            }
            return client.getColorStateList(i)
        }

        /**
         * Wraps only on API 26 and 27. It never wraps twice, and null passes through.
         */
        @JvmStatic
        fun wrapActionModeCallback(
            actionModeCallback: ActionMode.Callback?,
            textView: TextView?
        ): ActionMode.Callback? {
            return if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT > 27 || actionModeCallback is ActionModeCallbackWrapper || actionModeCallback == null) {
                actionModeCallback
            } else {
                ActionModeCallbackWrapper(actionModeCallback, textView)
            }
        }

        /**
         * A referenced resource is resolved through C_2.q first. A zero id or a null result falls
         * back to the TypedArray's own color.
         */
        @JvmStatic
        fun getColorStateList(context: Context, typedArray: TypedArray, i: Int): ColorStateList? {
            if (typedArray.hasValue(i)) {
                val resourceId = typedArray.getResourceId(i, 0)
                if (resourceId != 0) {
                    val resolved = C_2.q(context, resourceId)
                    if (resolved != null) {
                        return resolved
                    }
                }
            }
            return typedArray.getColorStateList(i)
        }

        /**
         * Reads a length-prefixed byte field into registers.c and returns the position after it.
         * For example, 03 'a' 'b' 'c' at pos 0 gives start 1, length 3 and a return of 4.
         */
        @JvmStatic
        @Throws(N_2::class)
        fun readBytes(bytes: ByteArray, pos: Int, registers: WB): Int {
            val start = readVarint32(bytes, pos, registers)
            val length = registers.a
            // A negative length comes from a varint above Int.MAX_VALUE.
            if (length < 0) {
                throw N_2.b()
            }
            if (length > bytes.size - start) {
                throw N_2.d()
            }
            if (length == 0) {
                registers.c = u_2.c
                return start
            }
            registers.c = u_2.g(bytes, start, length)
            return start + length
        }

        /**

// ----
         * Four bytes, least significant first, each masked with 255 to stop sign extension. For
         * example, 78 56 34 12 gives 0x12345678.
         */
        @JvmStatic
        fun readLittleEndianInt(pos: Int, bytes: ByteArray): Int {
            return (bytes[pos + 2].toInt() and 255) shl 16 or (bytes[pos].toInt() and 255) or ((bytes[pos + 1].toInt() and 255) shl 8) or ((bytes[pos + 3].toInt() and 255) shl 24)
        }

        @JvmStatic
        fun getDimensionPixelSize(context: Context, typedArray: TypedArray, i: Int, defValue: Int): Int {
            val value = TypedValue()
            // Type 2 is an attribute reference, resolved against the theme
            if (typedArray.getValue(i, value) && value.type == 2) {
                val themed = context.theme.obtainStyledAttributes(intArrayOf(value.data))
                val dimensionPixelSize = themed.getDimensionPixelSize(0, defValue)
                // The themed array is separate from typedArray and must be recycled here.
                themed.recycle()
                return dimensionPixelSize
            }
            return typedArray.getDimensionPixelSize(i, defValue)
        }

        /**
         * Fixed-width fields must declare exactly their width: 4 for int and boolean, 8 for long.
         */
        @JvmStatic
        fun checkFieldSize(parcel: Parcel, i: Int, expected: Int) {
            val size = readSize(parcel, i)
            if (size != expected) {
                val hex = Integer.toHexString(size)
                val message = StringFormatter.appendAndBuild(
                    StringBuilder("Expected size ").append(expected).append(" got ").append(size).append(" (0x"),
                    hex, ")"
                )
                throw ParcelParseException(message, parcel)
            }
        }

        @JvmStatic
        fun getDrawableById(context: Context, i: Int): Drawable? {
            return DrawableManager.get().getDrawable(context, i)
        }

        /**
         * schema.a runs on the message after parsing and before it is published in registers.c.
         */
        @JvmStatic
        fun parseMessage(
            schema: l0_2,
            bytes: ByteArray,
            pos: Int,
            limit: Int,
            endGroup: Int,
            registers: WB
        ): Int {
            val message = schema.zze()
            val end = mergeFromBytes(message, schema, bytes, pos, limit, endGroup, registers)
            schema.a(message)
            registers.c = message
            return end
        }

        /**
         * Same order as getColorStateList, with the drawable loaded through DrawableManager.
         */
        @JvmStatic
        fun getDrawableFromArray(context: Context, typedArray: TypedArray, i: Int): Drawable? {
            if (typedArray.hasValue(i)) {
                val resourceId = typedArray.getResourceId(i, 0)
                if (resourceId != 0) {
                    val drawableById = getDrawableById(context, resourceId)
                    if (drawableById != null) {
                        return drawableById
                    }
                }
            }
            return typedArray.getDrawable(i)
        }

        /**
         * pos points just past the first element's tag. Elements are parsed while the following
         * tag equals tag. On the first different tag the method returns the position before that
         * tag, so the caller reads it again.
         */
        @JvmStatic
        @Throws(N_2::class)
        fun parseRepeatedMessage(
            schema: l0_2,
            tag: Int,
            bytes: ByteArray,
            pos: Int,
            limit: Int,
            list: K_2,
            registers: WB
        ): Int {
            val message = schema.zze()
            var position = parseLengthDelimited(message, schema, bytes, pos, limit, registers)
            schema.a(message)
            registers.c = message
            list.add(message)
            while (position < limit) {
                val next = readVarint32(bytes, position, registers)
                // registers.a now holds the tag, not a value. Breaking here leaves position
                // unchanged.
                if (tag != registers.a) {
                    break
                }
                val nextMessage = schema.zze()
                position = parseLengthDelimited(nextMessage, schema, bytes, next, limit, registers)
                schema.a(nextMessage)
                registers.c = nextMessage
                list.add(nextMessage)
            }
            return position
        }

        /**

// ----
        /**
         * Packed layout is a byte-length varint followed by varints back to back. For example, 03
         * 01 02 03 adds 1, 2 and 3 and returns pos + 4.
         */
        @JvmStatic
        @Throws(N_2::class)
        fun readPackedInts(bytes: ByteArray, pos: Int, list: K_2, registers: WB): Int {
            val intList = list as G_2
            var position = readVarint32(bytes, pos, registers)
            val dataLimit = registers.a + position
            while (position < dataLimit) {
                position = readVarint32(bytes, position, registers)
                intList.f(registers.a)
            }
            // A final varint that runs past dataLimit means the declared length was wrong.
            if (position != dataLimit) {
                throw N_2.d()
            }
            return position
        }


// ----
        /**
         * Keeps a field the schema does not know, choosing its encoding from the wire type in the
         * low 3 bits of the tag. The field number is tag ushr 3, so tag 0x0A is field 1 with wire
         * type 2. Only wire types 0, 1, 2, 3 and 5 are accepted; 4, 6 and 7 throw.
         */

// ----
        @Throws(N_2::class)
        fun parseField(tag: Int, bytes: ByteArray, pos: Int, limit: Int, unknownFields: o0_2, registers: WB): Int {
            var position = pos
            if (tag ushr 3 == 0) {
                throw N_2("Protocol message contained an invalid tag (zero).")
            }
            val wireType = tag and 7
            if (wireType != 0) {
                if (wireType != 1) {
                    if (wireType != 2) {
                        if (wireType != 3) {
                            if (wireType != 5) {
                                throw N_2("Protocol message contained an invalid tag (zero).")
                            }
                            // Wire type 5 is four little-endian bytes.
                            unknownFields.c(tag, readLittleEndianInt(position, bytes))
                            return position + 4
                        }
                        // Start group: read nested fields up to the matching end-group tag
                        val endGroupTag = (tag and 7.inv()) or 4
                        val group = o0_2.b()
                        var lastTag = 0
                        while (position < limit) {
                            position = readVarint32(bytes, position, registers)
                            lastTag = registers.a
                            if (lastTag == endGroupTag) {
                                break
                            }
                            position = parseField(lastTag, bytes, position, limit, group, registers)
                        }
                        // Leaving the loop by reaching limit without seeing the end tag means the
                        // group was cut short.
                        if (position > limit || lastTag != endGroupTag) {
                            throw N_2.c()
                        }
                        unknownFields.c(tag, group)
                        return position
                    }
                    // Wire type 2 is a varint length followed by that many bytes. Here the bound
                    // is the array end rather than limit.
                    val start = readVarint32(bytes, position, registers)
                    val length = registers.a
                    if (length < 0) {
                        throw N_2.b()
                    }
                    if (length > bytes.size - start) {
                        throw N_2.d()
                    }
                    if (length == 0) {
                        // An empty field stores the shared u_2.c value instead of a zero-length
                        // slice.
                        unknownFields.c(tag, u_2.c)
                    } else {
                        unknownFields.c(tag, u_2.g(bytes, start, length))
                    }
                    return start + length
                }
                // Wire type 1 is eight little-endian bytes.
                unknownFields.c(tag, readLittleEndianLong(position, bytes))
                return position + 8
            }
            // Wire type 0 is a varint, read as 64 bits into registers.b.
            val end = readVarint64(bytes, position, registers)
            unknownFields.c(tag, registers.b)
            return end
        }

        /**
         * Fast path for one-byte varints (0..127). For example, byte 0x05 sets registers.a to 5
         * and returns pos + 1.
         */
        @JvmStatic
        fun readVarint32(bytes: ByteArray, pos: Int, registers: WB): Int {
            val next = pos + 1
            val b = bytes[pos]
            if (b >= 0) {
                registers.a = b.toInt()
                return next
            }
            return readVarintTail(b.toInt(), bytes, next, registers)
        }

        /**
         * From API 28 the view supplies its own parameters. Below that they are rebuilt from a
         * copy of the paint, so later paint changes on the view do not leak in.
         */
        @JvmStatic
        fun createTextParams(view: AppCompatTextView): TextParams {
            if (Build.VERSION.SDK_INT >= 28) {
                return TextParams(TextViewApi28.getTextMetricsParams(view))
            }
            val textPaint = TextPaint(view.paint)
            val strategy: Int
            val frequency: Int
            if (Build.VERSION.SDK_INT >= 23) {
                strategy = TextViewApi23.getBreakStrategy(view)
                frequency = TextViewApi23.getHyphenationFrequency(view)
            } else {
                strategy = 0
                frequency = 0
            }
            var textDirectionHeuristic: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
            // Password fields always lay out left to right.
            if (view.transformationMethod is PasswordTransformationMethod) {
                textDirectionHeuristic = TextDirectionHeuristics.LTR
            } else if (Build.VERSION.SDK_INT < 28 || view.inputType and 15 != 3) {
                val isRtlLayout = view.layoutDirection == 1
                // These are the View.TEXT_DIRECTION constants. 6 (first strong, LTR) keeps the
                // FIRSTSTRONG_LTR default. Any other value follows the layout direction, where 1
                // means RTL.
                when (view.textDirection) {
                    2 -> textDirectionHeuristic = TextDirectionHeuristics.ANYRTL_LTR
                    3 -> textDirectionHeuristic = TextDirectionHeuristics.LTR
                    4 -> textDirectionHeuristic = TextDirectionHeuristics.RTL
                    5 -> textDirectionHeuristic = TextDirectionHeuristics.LOCALE
                    6 -> {
                    }
                    7 -> textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                    else -> if (isRtlLayout) textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                }
            } else {
                val directionality = Character.getDirectionality(
                    TextViewApi28.getLanguageTags(
                        TextLocaleApi.toLocaleList(view.textLocale)
                    )[0].codePointAt(0)
                )
                textDirectionHeuristic =
                    if (directionality == 1.toByte() || directionality == 2.toByte()) TextDirectionHeuristics.RTL else TextDirectionHeuristics.LTR
            }
            return TextParams(textPaint, textDirectionHeuristic, strategy, frequency)
        }

        /**
         * Continues a base-128 varint whose first byte had its high bit set. Each byte adds its
         * low 7 bits, least significant group first, and a non-negative byte ends the value. For
         * example, bytes 0xAC 0x02 give 44 | (2 shl 7) = 300. The value goes to registers.a and
         * the return is the position after the last byte read.
         */
        @JvmStatic
        fun readVarintTail(firstByte: Int, bytes: ByteArray, pos: Int, registers: WB): Int {
            var b = bytes[pos]
            val pos1 = pos + 1
            val value0 = firstByte and 127
            if (b >= 0) {
                // A non-negative byte has its high bit clear, so it is shifted in without masking.
                registers.a = value0 or (b.toInt() shl 7)
                return pos1
            }
            val value1 = value0 or ((b.toInt() and 127) shl 7)
            val pos2 = pos + 2
            b = bytes[pos1]
            if (b >= 0) {
                registers.a = value1 or (b.toInt() shl 14)
                return pos2
            }
            val value2 = value1 or ((b.toInt() and 127) shl 14)
            val pos3 = pos + 3
            b = bytes[pos2]
            if (b >= 0) {
                registers.a = value2 or (b.toInt() shl 21)
                return pos3
            }
            val value3 = value2 or ((b.toInt() and 127) shl 21)
            var position = pos + 4
            b = bytes[pos3]
            if (b >= 0) {
                // Shifting by 28 keeps only the low 4 bits of this byte; the rest fall outside 32
                // bits.
                registers.a = value3 or (b.toInt() shl 28)
                return position
            }
            val value4 = value3 or ((b.toInt() and 127) shl 28)
            // Skip the remaining bytes of an over-long varint
            while (true) {
                val next = position + 1
                if (bytes[position] >= 0) {
                    // Continuation bytes past the fifth are read only to find the end, so a
                    // ten-byte encoding of a negative int32 yields its low 32 bits.
                    registers.a = value4
                    return next
                }
                position = next
            }
        }

        /**
         * Non-packed layout, where each element after the first is preceded by its own tag. pos
         * points just past the first tag. Returns the position of the first non-matching tag,
         * which is left unread.
         */
        @JvmStatic
        fun readRepeatedVarint(
            tag: Int,
            bytes: ByteArray,
            pos: Int,
            limit: Int,
            list: K_2,
            registers: WB
        ): Int {
            val intList = list as G_2
            var position = readVarint32(bytes, pos, registers)
            intList.f(registers.a)

            while (position < limit) {
                val newPosition = readVarint32(bytes, position, registers)
                if (tag != registers.a) {
                    break
                }
                position = readVarint32(bytes, newPosition, registers)
                intList.f(registers.a)
            }
            return position
        }

        /**
         * Stored codes 0 and 1 become 1 and 2. Any other code throws rather than falling back to a
         * default.
         */
        @JvmStatic
        fun toBackoffPolicy(policy: Int): Int {
            if (policy == 0) {
                return 1
            } else if (policy == 1) {
                return 2
            } else {
                throw IllegalArgumentException(
                    StringFormatter.formatValue(policy, "Could not convert ", " to BackoffPolicy")
                )
            }
        }

        /**
         * 64-bit variant that stores the value in registers.b. Nothing caps the length, so input
         * with no terminating byte runs off the array and throws ArrayIndexOutOfBoundsException.
         */
        @JvmStatic
        fun readVarint64(bytes: ByteArray, pos: Int, registers: WB): Int {
            val first = bytes[pos].toLong()
            val next = pos + 1
            if (first >= 0L) {
                registers.b = first
                return next
            }
            var position = pos + 2
            var b = bytes[next]
            // Once the first byte is negative, the second byte is always consumed before the loop
            // tests for more.
            var result = (first and 0x7fL) or ((b.toInt() and 0x7f).toLong() shl 7)
            var shift = 7
            while (b < 0) {
                b = bytes[position]
                shift += 7
                result = result or ((b.toInt() and 0x7f).toLong() shl shift)
                position++
            }
            registers.b = result
            return position
        }

        /**
         * Codes 0..4 become 1..5. Code 5 is accepted only on API 30 and above and otherwise
         * throws.
         */
        @JvmStatic
        fun toNetworkType(networkType: Int): Int {
            if (networkType == 0) {
                return 1
            } else if (networkType == 1) {
                return 2
            } else if (networkType == 2) {
                return 3
            } else if (networkType == 3) {
                return 4
            } else if (networkType == 4) {
                return 5
            } else if (Build.VERSION.SDK_INT >= 30 && networkType == 5) {
                return 6
            } else {
                throw IllegalArgumentException(
                    StringFormatter.formatValue(networkType, "Could not convert ", " to NetworkType")
                )
            }
        }

        /**
         * schema must be a d0_2; any other l0_2 throws ClassCastException.
         */
        @JvmStatic
        fun mergeFromBytes(
            message: Any?,
            schema: l0_2,
            bytes: ByteArray,
            pos: Int,
            limit: Int,
            endGroup: Int,
            registers: WB
        ): Int {
            val end = (schema as d0_2).s(message, bytes, pos, limit, endGroup, registers)
            registers.c = message
            return end
        }

        /**
         * Codes 0 and 1 become 1 and 2; anything else throws.
         */
        @JvmStatic
        fun toOutOfQuotaPolicy(policy: Int): Int {
            if (policy == 0) {
                return 1
            } else if (policy == 1) {
                return 2
            } else {
                throw IllegalArgumentException(
                    StringFormatter.formatValue(policy, "Could not convert ", " to OutOfQuotaPolicy")
                )
            }
        }

        /**
         * Reads a varint length and then has schema.d fill message from exactly that many bytes.
         * Returns the position just after them. Unlike readBytes, the length is bounded by limit,
         * not by the array size.
         */
        @JvmStatic
        @Throws(N_2::class)
        fun parseLengthDelimited(
            message: Any?,
            schema: l0_2,
            bytes: ByteArray,
            pos: Int,
            limit: Int,
            registers: WB
        ): Int {
            var start = pos + 1
            // A byte with its high bit set is negative as an Int and marks a multi-byte length.
            // readVarintTail masks that raw byte with 127 itself.
            var length = bytes[pos].toInt()
            if (length < 0) {
                start = readVarintTail(length, bytes, start, registers)
                length = registers.a
            }
            // A negative length means the varint exceeded Int.MAX_VALUE.
            if (length < 0 || length > limit - start) {
                throw N_2.d()
            }
            val end = length + start
            schema.d(message, bytes, start, end, registers)
            registers.c = message
            return end
        }

        /**
         * Codes 0..5 become 1..6; anything else throws.
         */
        @JvmStatic
        fun toWorkState(state: Int): Int {
            if (state == 0) {
                return 1
            } else if (state == 1) {
                return 2
            } else if (state == 2) {
                return 3
            } else if (state == 3) {
                return 4
            } else if (state == 4) {
                return 5
            } else if (state == 5) {
                return 6
            } else {
                throw IllegalArgumentException(
                    StringFormatter.formatValue(state, "Could not convert ", " to State")
                )
            }
        }

        /**
         * Eight bytes, least significant first. Masking with 0xff keeps negative bytes from
         * filling the upper bits.
         */
        @JvmStatic
        fun readLittleEndianLong(pos: Int, bytes: ByteArray): Long {
            return (bytes[pos].toLong() and 0xffL) or
                ((bytes[pos + 1].toLong() and 0xffL) shl 8) or
                ((bytes[pos + 2].toLong() and 0xffL) shl 16) or
                ((bytes[pos + 3].toLong() and 0xffL) shl 24) or
                ((bytes[pos + 4].toLong() and 0xffL) shl 32) or
                ((bytes[pos + 5].toLong() and 0xffL) shl 40) or
                ((bytes[pos + 6].toLong() and 0xffL) shl 48) or
                ((bytes[pos + 7].toLong() and 0xffL) shl 56)
        }

        /**
         * An unknown name throws. If several features share the name, one supported by the
         * framework or the WebView is enough.
         */
        @JvmStatic
        fun isFeatureSupported(name: String): Boolean {
            FeatureRegistry.source
            val features = Collections.unmodifiableSet(Feature2.values)
            val hashSet = HashSet<FeatureFlag>()
            for (feature in features) {
                val candidate = feature as Feature2
                if (candidate.name == name) {
                    hashSet.add(candidate)
                }
            }
            if (hashSet.isEmpty()) {
                throw RuntimeException("Unknown feature " + name)
            }
            for (feature in hashSet) {
                val candidate = feature as Feature2
                if (candidate.isSupportedByFramework() || candidate.isSupportedByWebView()) {
                    return true
                }
            }
            return false

// ----
                LocaleCompat.firstLocale(applicationContext.resources.configuration.locales)

// ----
            }
        }

        /**
         * Layout states come first and button states follow, so the color reflects both views. The
         * tint becomes one fixed color and has to be reapplied when either state changes.
         */
        @JvmStatic
        fun tintEndIcon(
            textInputLayout: TextInputLayout,
            checkableImageButton: CheckableImageButton,
            colorStateList: ColorStateList?,
            mode: PorterDuff.Mode?
        ) {
            var drawable = checkableImageButton.drawable
            if (drawable != null) {
                // mutate() keeps the tint from reaching other users of the same drawable state.
                drawable = ExecutorLog.wrapForTinting(drawable).mutate()
                if (colorStateList != null && colorStateList.isStateful) {
                    val layoutStates = textInputLayout.drawableState
                    val buttonStates = checkableImageButton.drawableState
                    val length = layoutStates.size
                    val mergedStates: IntArray = Arrays.copyOf(layoutStates, layoutStates.size + buttonStates.size)
                    System.arraycopy(buttonStates, 0, mergedStates, length, buttonStates.size)
                    val color = colorStateList.getColorForState(mergedStates, colorStateList.defaultColor)
                    DrawableTintCompat.setTintList(drawable, ColorStateList.valueOf(color))
                } else {
                    DrawableTintCompat.setTintList(drawable, colorStateList)
                }
                if (mode != null) {
                    DrawableTintCompat.setTintMode(drawable, mode)
                }
            }
            // Set only when wrapping produced a different instance.
            if (checkableImageButton.drawable !== drawable) {
                checkableImageButton.setImageDrawable(drawable)

// ----
         * The format is an int count, then for each entry a UTF string and a boolean. Null bytes
         * give an empty list. On IOException the entries read so far are kept, and a negative
         * count adds nothing.
         */
        @JvmStatic
        fun deserializeUris(bytes: ByteArray?): UriList {
            val uriList = UriList()
            if (bytes == null) {
                return uriList
            }

            val byteArrayInputStream = ByteArrayInputStream(bytes)
            var objectInputStream: ObjectInputStream? = null
            try {
                val stream = ObjectInputStream(byteArrayInputStream)
                objectInputStream = stream

                val size = stream.readInt()
                repeat(size) {
                    val uri = Uri.parse(stream.readUTF())
                    val isFolder = stream.readBoolean()
                    uriList.entries.add(UriEntry(uri, isFolder))
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                objectInputStream?.let {
                    try {
                        it.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                try {
                    byteArrayInputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            return uriList
        }

        /**
         * The identity check returns base untouched for the empty context without folding.
         */
        @JvmStatic
        fun combineContext(base: CoroutineContext, context: CoroutineContext): CoroutineContext {
            return if (context !== EmptyCoroutineContext.INSTANCE) {
                context.fold(base, ContextLambdas.plus) as CoroutineContext
            } else {
                base
            }
        }

        /**

// ----
         * A null handler gives null. The proxy implements only clazz, which must be an interface,
         * and is defined in FileUtils' class loader.
         */
        @JvmStatic
        fun <T> newProxy(clazz: Class<T>, invocationHandler: InvocationHandler?): T? {
            if (invocationHandler == null) {
                return null
            }
            return clazz.cast(
                Proxy.newProxyInstance(
                    FileUtils::class.java.classLoader, arrayOf<Class<*>>(clazz), invocationHandler
                )
            )
        }

        @JvmStatic
        fun readBoolean(parcel: Parcel, i: Int): Boolean {
            checkFieldSize(parcel, i, 4)
            // Any non-zero int reads as true.
            return parcel.readInt() != 0
        }

        /**
         * 4 and any unlisted value give CENTER.
         */
        @JvmStatic
        fun toScaleType(i: Int): ImageView.ScaleType {
            return when (i) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
        }

        /**
         * A size of 0 encodes null. After reading, the position jumps to the start plus the
         * declared size, whatever the reader consumed, so the next field stays aligned.
         */
        @JvmStatic
        fun readBinder(parcel: Parcel, i: Int): IBinder? {
            val size = readSize(parcel, i)
            val dataPosition = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val binder = parcel.readStrongBinder()
            parcel.setDataPosition(dataPosition + size)
            return binder
        }

        /**

// ----
        fun readInt(parcel: Parcel, i: Int): Int {
            checkFieldSize(parcel, i, 4)
            return parcel.readInt()
        }

        @JvmStatic

// ----
        }

        @JvmStatic
        fun readLong(parcel: Parcel, i: Int): Long {
            checkFieldSize(parcel, i, 8)
            return parcel.readLong()
        }

        /**
         * Same layout as readBinder: size 0 is null, and the position moves to the declared end
         * after reading.
         */
        @JvmStatic
        fun readBundle(parcel: Parcel, i: Int): Bundle? {
            val size = readSize(parcel, i)
            val dataPosition = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val readBundle = parcel.readBundle()
            parcel.setDataPosition(dataPosition + size)
            return readBundle
        }

        /**
         * A header whose high 16 bits are not all ones carries the size in those bits. For
         * example, 0x00080003 gives 8. With 0xFFFF0003 the size is the next int in the parcel, so
         * that form consumes four more bytes.
         */
        @JvmStatic
        fun readSize(parcel: Parcel, i: Int): Int {
            // The size is in the high 16 bits unless they are all set, then it follows as an int
            return if (i and -65536 != -65536) {
                i shr 16 and 65535
            } else {
                parcel.readInt()
            }
        }

        /**
         * Same null and realignment rule as readBinder.
         */
        @JvmStatic
        fun readByteArray(parcel: Parcel, i: Int): ByteArray? {
            val size = readSize(parcel, i)
            val dataPosition = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val createByteArray = parcel.createByteArray()
            parcel.setDataPosition(dataPosition + size)
            return createByteArray
        }

        /**
         * Does nothing for a null or non-stateful list. Otherwise it resolves a single color from
         * the merged states, as tintEndIcon does.
         */
        @JvmStatic
        fun applyIconTint(
            textInputLayout: TextInputLayout,
            checkableImageButton: CheckableImageButton,
            colorStateList: ColorStateList?
        ) {
            val drawable = checkableImageButton.drawable
            if (checkableImageButton.drawable != null && colorStateList != null && colorStateList.isStateful) {
                val layoutStates = textInputLayout.drawableState
                val buttonStates = checkableImageButton.drawableState
                val length = layoutStates.size
                val mergedStates: IntArray = Arrays.copyOf(layoutStates, layoutStates.size + buttonStates.size)
                System.arraycopy(buttonStates, 0, mergedStates, length, buttonStates.size)
                val color = colorStateList.getColorForState(mergedStates, colorStateList.defaultColor)
                val tinted = ExecutorLog.wrapForTinting(drawable).mutate()
                DrawableTintCompat.setTintList(tinted, ColorStateList.valueOf(color))
                checkableImageButton.setImageDrawable(tinted)
            }
        }

        /**
         * 1 gives a fade; anything else, including 0, gives a ripple.
         */
        @JvmStatic
        fun createStrategy(i: Int): AnimationStrategy {
            return if (i != 0) {
                if (i != 1) RippleStrategy() else FadeStrategy()
            } else {
                RippleStrategy()
            }

// ----
        fun wrapFailure(exception: Throwable): IMeasurementService {
            return IMeasurementService(exception)
        }

        @JvmStatic

// ----
                if (sdkInt >= 24) LocaleCompat.fromHtml(body) else Html.fromHtml(body)

// ----
        }

        @JvmStatic
        fun setFontTopPadding(view: TextView, i: Int) {
            C_2.c(i)
            if (Build.VERSION.SDK_INT >= 28) {
                TextViewApi28.setFirstBaselineToTopHeight(view, i)
                return
            }
            // Below API 28, top (or ascent) is negative, so i + top leaves i pixels from the
            // view's top to the first baseline. For example, i = 40 and top = -30 give padding 10.
            // If i is not larger than |top| the padding is left alone.
            val fontMetricsInt = view.paint.fontMetricsInt
            val top = if (view.includeFontPadding) {
                fontMetricsInt.top
            } else {
                fontMetricsInt.ascent
            }
            if (i > Math.abs(top)) {
                view.setPadding(
                    view.paddingLeft, i + top, view.paddingRight, view.paddingBottom
                )
            }
        }

        /**
         * Same null and realignment rule as readBinder. creator reads from the current position.
         */
        @JvmStatic
        fun readParcelable(parcel: Parcel, i: Int, creator: Parcelable.Creator<*>): Parcelable? {
            val size = readSize(parcel, i)
            val dataPosition = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val parcelable = creator.createFromParcel(parcel) as Parcelable?
            parcel.setDataPosition(dataPosition + size)
            return parcelable
        }

        /**
         * Focusable if either listener exists, but clickable only with a click listener. 1 and 2
         * are IMPORTANT_FOR_ACCESSIBILITY yes and no.
         */
        @JvmStatic
        fun setIconClickable(button: CheckableImageButton, listener: View.OnLongClickListener?) {
            ViewCompatHolder.animatorMap
            val hasOnClickListeners = button.hasOnClickListeners()
            val hasLongClickListener = listener != null
            val clickable = hasOnClickListeners || hasLongClickListener
            button.isFocusable = clickable
            button.isClickable = hasOnClickListeners
            button.setPressable(hasOnClickListeners)
            button.isLongClickable = hasLongClickListener
            button.importantForAccessibility = if (clickable) 1 else 2
        }

        /**
         * Same null and realignment rule as readBinder.
         */
        @JvmStatic
        fun readString(parcel: Parcel, i: Int): String? {
            val size = readSize(parcel, i)
            val dataPosition = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val readString = parcel.readString()
            parcel.setDataPosition(dataPosition + size)
            return readString
        }

        @JvmStatic
        fun setFontBottomPadding(view: TextView, i: Int) {
            C_2.c(i)
            // Padding i - bottom puts i pixels between the last baseline and the view's bottom.
            // For example, i = 20 and descent 8 give 12. No change is made unless i exceeds the
            // metric.
            val fontMetricsInt = view.paint.fontMetricsInt
            val bottom = if (view.includeFontPadding) {
                fontMetricsInt.bottom
            } else {
                fontMetricsInt.descent
            }
            if (i > Math.abs(bottom)) {
                view.setPadding(
                    view.paddingLeft, view.paddingTop, view.paddingRight, i - bottom
                )
            }
        }

        /**
         * Same null and realignment rule as readBinder.
         */
        @JvmStatic
        fun readStringArray(parcel: Parcel, i: Int): Array<String?>? {
            val size = readSize(parcel, i)
            val dataPosition = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val createStringArray = parcel.createStringArray()
            parcel.setDataPosition(dataPosition + size)
            return createStringArray
        }

        @JvmStatic
        fun setFontLineSpacing(view: TextView, i: Int) {
            C_2.c(i)
            // The int result is the font's recommended line spacing. The difference becomes extra
            // spacing, for example 60 - 47 = 13, and can be negative.
            val fontMetricsInt = view.paint.getFontMetricsInt(null)
            if (i != fontMetricsInt) {
                view.setLineSpacing((i - fontMetricsInt).toFloat(), 1.0f)
            }
        }

        /**
         * Same null and realignment rule as readBinder.
         */
        @JvmStatic
        fun readStringList(parcel: Parcel, i: Int): ArrayList<String?>? {
            val size = readSize(parcel, i)
            val dataPosition = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val createStringArrayList = parcel.createStringArrayList()
            parcel.setDataPosition(dataPosition + size)
            return createStringArrayList
        }

        /**
         * Sums the elevation of every ancestor up to the first non-View parent, and redraws only
         * when the total changes.
         */
        @JvmStatic
        fun updateParentOffset(view: View, animatedDrawable: AnimatedDrawable) {
            val scrollState = animatedDrawable.state.scrollState

            if (scrollState != null && scrollState.enabled) {
                var parent: ViewParent? = view.parent
                var totalElevation = 0f

                while (parent is View) {
                    ViewCompatHolder.animatorMap
                    totalElevation += ViewElevation.getElevation(parent)
                    parent = parent.parent
                }

                val state = animatedDrawable.state
                if (state.offset != totalElevation) {
                    state.offset = totalElevation
                    animatedDrawable.redraw()
                }
            }
        }

        /**
         * Same null and realignment rule as readBinder.
         */
        @JvmStatic
        fun <T> readTypedArray(parcel: Parcel, i: Int, creator: Parcelable.Creator<T?>?): Array<T?>? {
            val size = readSize(parcel, i)
            val dataPosition = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val createTypedArray = parcel.createTypedArray(creator)
            parcel.setDataPosition(dataPosition + size)
            return createTypedArray
        }

        @JvmStatic
        fun setTextAppearanceCompat(textView: TextView, i: Int) {
            if (Build.VERSION.SDK_INT >= 23) {
                textView.setTextAppearance(i)
            } else {
                @Suppress("DEPRECATION")
                textView.setTextAppearance(textView.context, i)
            }
        }

        /**
         * Same null and realignment rule as readBinder.
         */
        @JvmStatic
        fun <T> readTypedList(parcel: Parcel, i: Int, creator: Parcelable.Creator<T?>?): ArrayList<T?>? {
            val size = readSize(parcel, i)
            val dataPosition = parcel.dataPosition()
            if (size == 0) {
                return null
            }
            val createTypedArrayList = parcel.createTypedArrayList(creator)
            parcel.setDataPosition(dataPosition + size)
            return createTypedArrayList

// ----
        fun setTabTitle(context: Context, tabItem: TabItem, titleRes: Int) {

// ----
            // Inflating with a null parent drops the root's layout params. The callback refreshes
            // only if one is set.

// ----
            tabItem.customView = inflate
            tabItem.callback?.refresh()

// ----
        /**
         * Skips a field's body by its declared size without reading it.
         */
        @JvmStatic
        fun skipField(parcel: Parcel, i: Int) {
            val size = readSize(parcel, i)
            parcel.setDataPosition(parcel.dataPosition() + size)
        }

        /**
         * Indices 0..5 from ConstantMapper pass through unchanged; any other value throws.
         */
        @JvmStatic
        fun toStatusCode(i: Int): Int {
            val indexOf = ConstantMapper.indexOf(i)
            if (indexOf == 0) {
                return 0
            }
            if (indexOf == 1) {
                return 1
            }
            return if (indexOf == 2) {
                2
            } else if (indexOf == 3) {
                3
            } else if (indexOf == 4) {
                4
            } else if (indexOf == 5) {
                5
            } else {
                throw IllegalArgumentException("Could not convert " + StringFormatter.describe(i) + " to int")
            }
        }
