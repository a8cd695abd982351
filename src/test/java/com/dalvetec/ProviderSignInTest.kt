package com.dalvetec

import com.google.firebase.auth.FirebaseAuth
import com.l.SdkApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProviderSignInTest {
    private fun customLogin(type: String): ClientInfo? {
        var user: ClientInfo? = null
        SdkApi.customLogin(type) { code, _, info -> if (code == 1) user = info }
        TestApp.settle()
        return user
    }

    @Test
    fun providerSignInOrAnUnknownNameSignsInANewUser() {
        TestApp.start()
        // Facebook's token is turned into a Firebase credential: the new user holds that provider.
        val user = customLogin("facebook")!!
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, user.secretKey)
        assertEquals(listOf("facebook"), SdkApi.getUserTags())
        SdkApi.requestLoginStatus { _, _, _ -> }
        TestApp.settle()
        // An unknown provider name falls back to anonymous sign-in.
        val anonymous = customLogin("nope")!!
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, anonymous.secretKey)
        assertEquals(emptyList<String>(), SdkApi.getUserTags())
    }
}
