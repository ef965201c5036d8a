/*
 * Bundles the access token, refresh token and email that SessionStore.save stores.
 */
package com.ralmetia.concepts.data

data class Tokens(val access: String, val refreshToken: String, val email: String)
