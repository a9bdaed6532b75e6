/*
 * Encrypts and decrypts strings with AES-GCM keys held in the Android Keystore under caller-chosen
 * aliases. The keystore and key generator are created lazily on first use and shared by both
 * methods. Both methods get their key from getOrCreateKey, which creates a key when the alias has
 * none. encrypt returns Base64 ciphertext and IV, decrypt reverses it, and both return null on
 * GeneralSecurityException.
 */
package keystore

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableEntryException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import timber.log.Timber

class KeystoreCipher @Inject constructor() {
    /**
     * The AndroidKeyStore instance must be loaded before containsAlias or getEntry can be called,
     * and null is passed because this keystore takes no load parameters.
     */
    private val keyStore by lazy {
        KeyStore.getInstance("AndroidKeyStore").also { it.load(null) }
    }
    /**
     * One generator is reused and re-initialized with a new spec each time a key is created.
     */
    private val keyGenerator by lazy {
        KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
    }

    /**
     * Encrypts with the AES key stored under the alias (created on first use). The cipher picks a
     * fresh IV, which is returned beside the value; both are Base64 text for decrypt. Null means
     * encryption failed.
     */
    fun encrypt(alias: String, value: String): EncryptedData? {
        try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // No parameters are passed: the IV is generated here and the tag length is 128 bits,
            // the length decrypt expects.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(alias))
            // GCM appends its 16-byte tag to the output; for example, a 5-byte UTF-8 value yields
            // 21 bytes before Base64.
            val encryptedDataBytes = cipher.doFinal(value.toByteArray(Charsets.UTF_8))

            return EncryptedData(
                Base64.encodeToString(encryptedDataBytes, Base64.DEFAULT),
                Base64.encodeToString(cipher.iv, Base64.DEFAULT)
            )
        } catch (cause: GeneralSecurityException) {
            Timber.e(cause, "Exception encrypting alias '%s'", alias)
            return null
        }
    }

    /**
     * Blank value or IV returns "" before any keystore access. Malformed Base64 makes
     * Base64.decode throw IllegalArgumentException, which the catch does not cover.
     */
    fun decrypt(alias: String, encrypted: EncryptedData): String? {
        val encryptedValue = encrypted.value
        val iv = encrypted.iv
        if (encryptedValue.isBlank() || iv.isBlank()) {
            return ""
        }

        try {
            val ivBytes = Base64.decode(iv, Base64.DEFAULT)
            val spec = GCMParameterSpec(128, ivBytes)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // getOrCreateKey runs here as well, so an alias with no key gets a new one. doFinal
            // then fails tag verification and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(alias), spec)

            val encryptedDataBytes = Base64.decode(encryptedValue, Base64.DEFAULT)
            val decryptedDataBytes = cipher.doFinal(encryptedDataBytes)

            return String(decryptedDataBytes, Charsets.UTF_8)
        } catch (cause: GeneralSecurityException) {
            Timber.e(cause, "Exception decrypting alias '%s'", alias)
            return null
        }
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        UnrecoverableEntryException::class
    )
    /**
     * Returns the key stored under the alias, or generates one if none exists; keys generated here
     * are created for that alias and found by later calls.
     */
    private fun getOrCreateKey(alias: String): SecretKey {
        // If the entry is available in the keystore, retrieve it, otherwise create it
        val keystore = keyStore
        if (keystore.containsAlias(alias)) {
            return keystore.getEntry(alias, null).let {
                // The cast throws ClassCastException, not a GeneralSecurityException, if the alias
                // holds a different entry type.
                val secretKeyEntry = it as KeyStore.SecretKeyEntry
                secretKeyEntry.secretKey
            }
        } else {
            val keyGenParameterSpec = KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build()

            // The spec restricts the key to GCM with no padding for encrypt and decrypt, matching
            // the "AES/GCM/NoPadding" transformation used above.
            keyGenerator.init(keyGenParameterSpec)
            return keyGenerator.generateKey()
        }
    }
}
