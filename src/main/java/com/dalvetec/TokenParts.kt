package com.dalvetec

/** The parts of a purchase's obfuscated profile id, which the purchase flow joins with '^'. */
class TokenParts(profileId: String?) {
    private val parts = profileId?.split('^').orEmpty()
    val first: String? = parts.getOrNull(0)
    val second: String? = parts.getOrNull(1)
    val third: String? = parts.getOrNull(2)
    val fourth: String? = parts.getOrNull(3)
}
