/*
 * Loads a global notification from the auth API and writes it into four Compose state holders
 * supplied by the caller. Every path (success, no content, or exception) ends by setting
 * showNotificationDialog to true, so a dialog always appears once the call finishes. Only a
 * response with content updates the stored server version.
 */
package com.example.unitvplusnative.ui.dashboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.unitvplusnative.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope

internal class FetchNotification(
    private val notificationTitle: MutableState<String>,
    private val notificationMessage: MutableState<String>,
    private val serverNotificationVersion: MutableIntState,
    private val showNotificationDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = RetrofitClient.authApi.getNotification()
            // A false status or a null or empty message falls through to the fallback text, and
            // the version is left unchanged.
            if (response.status && !response.message.isNullOrEmpty()) {
                notificationTitle.value = response.title ?: "Notificação Global"
                notificationMessage.value = response.message
                serverNotificationVersion.intValue = response.version
                showNotificationDialog.value = true
            } else {
                notificationTitle.value = "Notificações"
                notificationMessage.value = "Nenhuma nova notificação cadastrada pelo administrador."
                showNotificationDialog.value = true
            }
        } catch (e: Exception) {
            notificationTitle.value = "Aviso"
            notificationMessage.value = "Não foi possível conectar ao servidor para buscar notificações."
            showNotificationDialog.value = true
        }
    }
}
