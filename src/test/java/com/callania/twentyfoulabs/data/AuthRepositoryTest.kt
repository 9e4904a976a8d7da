/*
 * Exercises AuthRepository end to end with a real AuthApiClient and AuthSessionStore on the
 * Robolectric context. Each test checks both what the repository answers and what token the store
 * holds, since the store is what restore reads from.
 */
package com.callania.twentyfoulabs.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.callania.twentyfoulabs.data.auth.AuthApiClient
import com.callania.twentyfoulabs.data.auth.AuthApiException
import com.callania.twentyfoulabs.data.auth.AuthRepository
import com.callania.twentyfoulabs.data.auth.AuthSession
import com.callania.twentyfoulabs.data.auth.AuthSessionStore
import com.callania.twentyfoulabs.data.auth.AuthUser
import com.callania.twentyfoulabs.data.backend.DeviceIdentity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Login, saved session and logout through AuthRepository against the stub backend (user 1 on device M530DATA01). */
@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val identity = DeviceIdentity(context).apply { configureSerial("M530DATA01") }
    private val store = AuthSessionStore(context)
    /**
     * The same identity instance is given to both the client and the repository.
     */
    private val repository = AuthRepository(AuthApiClient(identity), store, identity)

    // The session DataStore outlives a Robolectric test: start and end with it empty.
    @Before
    @After
    fun clearStore() = runBlocking { store.clear() }

    /**
     * Runs the suspend block inside assertThrows and returns the caught AuthApiException so
     * callers can check its statusCode. Any other exception type, or none at all, fails the test.
     */
    private fun apiError(block: suspend () -> Unit) =
        assertThrows(AuthApiException::class.java) { runBlocking { block() } }

    @Test
    fun loginSavesSessionThatRestoreAnswers() = runBlocking {
        // The email keeps its surrounding spaces, yet login still succeeds, and its token is what
        // the store then holds.
        val session = repository.login(" agent@example.com ", "secreto123")
        assertEquals(session.token, store.token.first())
        assertEquals("M530DATA01", session.device?.serialNumber)

        // restore must return a session here, and the !! turns a null into a test failure.
        val restored = repository.restore()!!
        assertEquals(1, restored.user.id)
        assertEquals(session.token, restored.token)
    }

    @Test
    fun wrongPasswordIs401AndSavesNothing() = runBlocking {
        // After the failed login the store stays as empty as clearStore left it.
        assertEquals(401, apiError { repository.login("agent@example.com", "incorrecta") }.statusCode)
        assertNull(store.token.first())
    }

    @Test
    fun logoutRevokesTokenAndA401OnRestoreOrLogoutClearsTheStore() = runBlocking {
        val session = repository.login("agent@example.com", "secreto123")
        // After logout the store is empty, and restore answers null instead of throwing.
        repository.logout()
        assertNull(store.token.first())
        assertNull(repository.restore())

        // The token revoked by the server's logout is no longer accepted.
        store.save(session)
        assertEquals(401, apiError { repository.restore() }.statusCode)
        assertNull(store.token.first())

        // A logout the server refuses still clears the local session.
        store.save(AuthSession(token = "bogus", user = AuthUser(id = 1)))
        assertEquals(401, apiError { repository.logout() }.statusCode)
        assertNull(store.token.first())
    }
}
