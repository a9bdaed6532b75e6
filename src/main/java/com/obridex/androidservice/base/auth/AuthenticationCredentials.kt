package com.obridex.androidservice.base.auth

/**
 * userKey and userSecret default to null when only a username and password are supplied.
 */
data class AuthenticationCredentials(
        val username: String,
        val password: String,
        val userKey: String? = null,
        val userSecret: String? = null
) {

    // Leaves the password and user key/secret out of the string form.
    override fun toString(): String =
            "AuthenticationCredentials(username=$username, hashCode=${hashCode()})"
}
