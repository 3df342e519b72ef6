/*
 * Checks the JSON that DeviceParameters builds, using a GaidController that always returns gaid-1
 * with the opt-out flag set. The advertising id is fetched by running GaidCoroutine before
 * getParameters is called. The age-restricted flag decides whether that id or android_id is sent.
 */
package com.draratix.android.sdk.parameters

import android.Manifest
import android.content.Context
import com.draratix.android.sdk.utility.ConnectionInfo
import com.draratix.android.sdk.utility.GaidController
import com.draratix.android.sdk.utility.GaidResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceParametersTest {
    private val context = RuntimeEnvironment.getApplication()
    private val gaidController = object : GaidController {
        override suspend fun getGaid(context: Context) = GaidResult.GaidSuccess("gaid-1", true)
    }

    private fun parameters(ageRestricted: Boolean) = runBlocking {
        val deviceParameters = DeviceParameters(context, "distributor-1", "user-1", gaidController, ConnectionInfo(context), ageRestricted)
        // invokeSuspend is called directly so that the id is stored before getParameters reads it.
        GaidCoroutine(deviceParameters, context).invokeSuspend()
        deviceParameters.getParameters()
    }

    @Test
    fun gaidIsSentUnlessTheUserIsAgeRestricted() {
        val withGaid = parameters(ageRestricted = false)
        assertEquals("gaid-1", withGaid.getString("gaid"))
        assertEquals("gaid-1", withGaid.getString("persistent_id"))
        // ad_id_opted_out follows the second argument of GaidSuccess, which is true here.
        assertEquals(true, withGaid.getBoolean("ad_id_opted_out"))
        assertFalse(withGaid.has("android_id"))

        // An age-restricted user gets neither gaid nor persistent_id, but gets an android_id field
        // instead.
        val restricted = parameters(ageRestricted = true)
        assertEquals(true, restricted.getBoolean("age_restricted_user"))
        assertFalse(restricted.has("gaid"))
        assertFalse(restricted.has("persistent_id"))
        assertEquals("", restricted.getString("android_id"))
    }

    @Test
    fun permissionsAndTargetSdkComeFromTheManifest() {
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        val parameters = parameters(ageRestricted = false)

        // permissions lists what the manifest declares, while user_permissions reports runtime
        // grants. Camera is granted above without being declared, and location, never granted, is
        // denied.
        assertEquals(
            "[\"android.permission.INTERNET\",\"android.permission.ACCESS_NETWORK_STATE\"]",
            parameters.getJSONArray("permissions").toString()
        )
        assertEquals(34, parameters.getInt("target_sdk_version"))
        val userPermissions = parameters.getJSONObject("user_permissions")
        assertEquals("granted", userPermissions.getString("camera"))
        assertEquals("denied", userPermissions.getString("location"))
    }
}
