/*
 * Gathers helpers for background media uploads: the ongoing progress notification for
 * SendBackgroundService, parsing and checking a chunked AES-GCM upload spec, and per-upload keys
 * kept in SharedPreferences. Those keys are wrapped under an AndroidKeyStore key. storeUploadKey
 * writes and loadUploadKey reads one shared byte layout, and both get the wrapping key from
 * getOrCreateWrapKey, which creates it on first use. Store, load and remove synchronize on this
 * object, so they don't interleave. parseChunkSpec decodes its Base64 inputs with decodeBase64
 * before building a ChunkedFileCipher, and validateParts checks caller part ranges against that
 * cipher's chunk layout.
 */
package app.upload

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import com.cyvelor.MainActivity
import com.cyvelor.R
import com.cyvelor.SendBackgroundService
import java.io.ByteArrayOutputStream
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

object UploadCrypto {
    fun createNotification(service: SendBackgroundService): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // On Android O and later the channel name follows lastChannelName, falling back to the
            // sending title string when that is blank.
            val label = SendBackgroundService.lastChannelName.ifBlank {
                service.getString(R.string.notification_title_sending)
            }
            val existing = NotificationChannels.getSendBgChannel(manager)
            if (existing == null) {
                NotificationChannels.noop()
                manager.createNotificationChannel(
                    NotificationChannels.createBgChannel(label).also(NotificationChannels::silenceChannel)
                        .also(NotificationChannels::disableVibration)
                        .also(NotificationChannels::hideBadge)
                )
            } else if (existing.name?.toString() != label) {
                // Keep the channel name in sync with the current label
                existing.name = label
                // Registering an already existing channel again updates its name, while its other
                // settings stay as they are.
                manager.createNotificationChannel(existing)
            }
        }
        val launchIntent = Intent(service, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        // With a fixed request code and FLAG_UPDATE_CURRENT, each call reuses and updates the same
        // PendingIntent rather than adding another.
        val pendingIntent = PendingIntent.getActivity(
            service,
            6180278,
            launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Before O there are no channels, so quiet behaviour is set on the builder itself: low
        // priority, no sound and no vibration.
        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.sendBgNotificationBuilder(service)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(service).setPriority(Notification.PRIORITY_LOW).setSound(null).setVibrate(null)
        }
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(SendBackgroundService.lastTitle.ifBlank { service.getString(R.string.notification_title_sending) })
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setCategory(Notification.CATEGORY_PROGRESS)
        // Content text is only set when lastText is non-empty, whereas the title falls back to the
        // sending string.
        if (SendBackgroundService.lastText.isNotEmpty()) notification.setContentText(SendBackgroundService.lastText)
        return notification.build()
    }

    // Writes the low 32 bits of value big-endian into out at offset.
    @JvmStatic
    fun writeUInt32BigEndian(value: Long, out: ByteArray, offset: Int) {
        // For example, 0x1_0A0B0C0D writes 0A 0B 0C 0D, because the shifts and masks drop every
        // bit above 32.
        out[offset] = (value ushr 24 and 0xffL).toByte()
        out[offset + 1] = (value ushr 16 and 0xffL).toByte()
        out[offset + 2] = (value ushr 8 and 0xffL).toByte()
        out[offset + 3] = (value and 0xffL).toByte()
    }

    // Decodes unpadded or padded Base64, accepting both the standard and the URL-safe alphabet.
    fun decodeBase64(raw: String): ByteArray? {
        val input = raw.trim().trimEnd('=')
        // A remainder of 1 would leave one lone 6-bit character that can't complete a byte, so
        // such lengths return null.
        if (input.length % 4 != 1) {
            val out = ByteArrayOutputStream(input.length * 3 / 4 + 1)
            var accumulator = 0
            var bits = 0
            input.forEach { ch ->
                val value = when (ch) {
                    in 'A'..'Z' -> ch - 'A'
                    in 'a'..'z' -> ch - 'a' + 26
                    in '0'..'9' -> ch - '0' + 52
                    '+', '-' -> 62
                    '/', '_' -> 63
                    else -> return null
                }
                // The accumulator is masked to 24 bits, and at most 12 unread bits are ever
                // pending, so no needed bit is lost.
                accumulator = ((accumulator shl 6) or value) and 0xffffff
                bits += 6
                if (bits >= 8) {
                    bits -= 8
                    // Example: "TWE" gives the values 19, 22 and 4. The second character emits 77,
                    // and the third emits 97, leaving 2 unused bits.
                    out.write((accumulator ushr bits) and 0xff)
                }
            }
            return out.toByteArray()
        }
        return null
    }

    @JvmStatic
    fun parseChunkSpec(algorithm: String?, key: String?, noncePrefix: String?, chunkSize: Double?, plainSize: Double?): ChunkedFileCipher? {
        // NaN and infinite sizes also fail this check, since their remainder by 1.0 is NaN.
        if (algorithm != "A256GCM-CHUNK" || key == null || noncePrefix == null || chunkSize == null || plainSize == null ||
            chunkSize % 1.0 != 0.0 || plainSize % 1.0 != 0.0
        ) {
            return null
        }
        val keyBytes = decodeBase64(key) ?: return null
        val nonceBytes = decodeBase64(noncePrefix) ?: return null
        return try {
            ChunkedFileCipher(keyBytes, nonceBytes, chunkSize.toLong(), plainSize.toLong())
        } catch (_: IllegalArgumentException) {
            null
        } finally {
            // The decoded key array handed to ChunkedFileCipher is zero-filled here, whether
            // construction returned or threw.
            keyBytes.fill(0)
        }
    }

    // Each part is (1-based part number, start offset, end offset) and must match the chunk layout.
    @JvmStatic
    fun validateParts(spec: ChunkedFileCipher, partsList: List<Triple<Int, Long, Long>>): String? {
        if (partsList.isEmpty()) return "empty parts"
        val seen = mutableSetOf<Int>()
        partsList.forEach { part ->
            val number = part.first
            val index = number - 1L
            // Part numbers are 1-based. A number outside the chunk range, or one already seen,
            // fails.
            if (index !in 0 until spec.chunkCount || !seen.add(number)) return "invalid parts"
            // Example with chunkSize 5 and plainSize 12: part 1 must be (0, 5) and part 3 must be
            // (10, 12), with the last end clipped to plainSize.
            if (part.second != index * spec.chunkSize ||
                part.third != minOf(spec.plainSize, number * spec.chunkSize)
            ) {
                return "invalid parts"
            }
        }
        // Null means every listed part matched; the list need not cover every chunk.
        return null
    }

    @Synchronized
    fun loadUploadKey(ctx: Context, uploadId: String): ByteArray? {
        return try {
            // A missing entry returns null without logging. Any failure below, such as a bad tag
            // or malformed data, is logged by exception class and also yields null.
            val encoded = ctx.getSharedPreferences("bonbon_e2ee_media_upload_keys", Context.MODE_PRIVATE).getString(uploadId, null) ?: return null
            // Layout: [iv length][iv][ciphertext + tag]
            val wire = Base64.decode(encoded, Base64.NO_WRAP)
            // The length byte is read unsigned, matching the single byte storeUploadKey writes.
            val ivLength = wire[0].toInt() and 0xff
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // The IV is read in place from the bytes after the length byte, with a 128-bit tag.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateWrapKey(), GCMParameterSpec(128, wire, 1, ivLength))
            cipher.doFinal(wire, 1 + ivLength, wire.size - 1 - ivLength)
        } catch (err: Exception) {
            Log.w("UploadE2eeKeys", "get failed: ${err.javaClass.simpleName}")
            null
        }
    }

    /**
     * Stores the upload key wrapped under the keystore key, in the layout loadUploadKey reads:
     * [iv length][iv][ciphertext + tag], Base64 without line breaks. Errors propagate.
     */
    @Synchronized
    fun storeUploadKey(ctx: Context, uploadId: String, key: ByteArray) {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is given: the provider makes a fresh one.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateWrapKey())
        // The generated IV is read back so it can be stored in front of the ciphertext.
        val iv = cipher.iv
        val wire = byteArrayOf(iv.size.toByte()) + iv + cipher.doFinal(key)
        val stored = ctx.getSharedPreferences("bonbon_e2ee_media_upload_keys", Context.MODE_PRIVATE).edit()
            .putString(uploadId, Base64.encodeToString(wire, Base64.NO_WRAP)).commit()
        // commit writes synchronously and reports success, so a failed write reaches the caller as
        // an exception.
        if (!stored) throw IllegalStateException("key store failed")
    }

    @Synchronized
    fun removeUploadKey(context: Context, uploadId: String) {
        context.getSharedPreferences("bonbon_e2ee_media_upload_keys", Context.MODE_PRIVATE).edit().remove(uploadId).commit()
    }

    fun getOrCreateWrapKey(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey("bonbon_e2ee_media_upload_wrap_v1", null) as? SecretKey)?.let { return it }
        // This point is only reached when the alias has no key yet. The new 256-bit AES key lives
        // in AndroidKeyStore and is limited to GCM without padding, for encrypt and decrypt.
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        generator.init(
            KeyGenParameterSpec.Builder(
                "bonbon_e2ee_media_upload_wrap_v1",
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build(),
        )
        return generator.generateKey()
    }
}
