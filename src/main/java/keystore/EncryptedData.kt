package keystore

/**
 * A value encrypted by KeystoreCipher, with the IV it was encrypted with, both Base64 text.
 */
data class EncryptedData(val value: String, val iv: String)
