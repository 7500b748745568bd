/*
 * Checks a remote endpoint for a newer build and, when one is offered, asks the user to update,
 * downloads the APK and hands it to the system installer. checkForUpdates starts a coroutine on
 * the activity's lifecycle scope and fetches JSON on the IO dispatcher. handleUpdateResult
 * compares the server's version_code with a fixed local value and then shows either a dialog or a
 * toast on the UI thread. Accepting the dialog runs downloadAndInstall, which streams the APK to a
 * .tmp file in the app's external Downloads directory, updates a progress dialog on the Main
 * dispatcher, renames the file to .apk and calls installApk. The silent flag only controls whether
 * failure and "already up to date" toasts appear.
 */
package com.example.unitvplusnative.utils

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * UpdateChecker — Verifica e instala atualizações do app.
 *
 * - Servidor retorna: status, version_code, version_name, apk_url, update_notes, force_update
 * - APK é baixado via OkHttp
 * - Instalação via FileProvider
 */
class UpdateChecker(private val activity: ComponentActivity) {

    /**
     * TAG tags every log line from this class, and BASE_URL is the prefix for the check endpoint.
     */
    companion object {
        private const val TAG = "UpdateChecker"
        private const val BASE_URL = "https://app.streamhub.example/api"
        private const val APK_FILE_NAME = "Duckplay_update.apk"
    }

    /** Verifica se há atualização disponível. */
    fun checkForUpdates(silent: Boolean = true) {
        // The coroutine belongs to the activity's lifecycle scope, so it is cancelled when the
        // activity is destroyed. It starts on the main dispatcher, which is why the network call
        // is moved to IO.
        activity.lifecycleScope.launch {
            try {
                val updateInfo = withContext(Dispatchers.IO) { fetchUpdateInfo() }
                // fetchUpdateInfo catches its own exceptions and returns null, so network and
                // parse failures normally arrive here as null and not in the catch below.
                if (updateInfo != null) {
                    handleUpdateResult(updateInfo, silent)
                } else if (!silent) {
                    activity.runOnUiThread {
                        Toast.makeText(activity, "Falha ao buscar atualização. Tente novamente.", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Erro ao verificar atualizacao", e)
                if (!silent) {
                    activity.runOnUiThread {
                        Toast.makeText(activity, "Erro de rede ao buscar atualização.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Performs a blocking GET and returns the parsed object only for a 2xx response. It returns
     * null for a non-2xx status or any exception, including a body that is not a JSON object.
     */
    private fun fetchUpdateInfo(): JSONObject? {
        return try {
            val userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                           "(KHTML, like Gecko) Chrome/114.0.0.0 Safari/537.36"
            // A new client is built on every call, and with no timeouts set, OkHttp's defaults
            // apply.
            val client = okhttp3.OkHttpClient.Builder()
                .build()
            val response = client.newCall(
                Request.Builder()
                    .url("$BASE_URL/check_update.php")
                    .header("User-Agent", userAgent)
                    .build()
            ).execute()
            if (response.isSuccessful) {
                // A missing body becomes "", which makes the JSONObject constructor throw, so the
                // catch returns null.
                JSONObject(response.body?.string() ?: "")
            } else { response.close(); null }
        } catch (e: Exception) {
            Log.e(TAG, "Falha ao buscar info de atualizacao", e)
            null
        }
    }

    /** false = modo manual (mostra toast "já está atualizado" se não houver update)
     *  true = modo automático silencioso (não mostra nada se já atualizado) */
    private fun handleUpdateResult(json: JSONObject, silent: Boolean) {
        // A false or missing status returns quietly even in manual mode, so the user sees no toast
        // at all.
        val status = json.optBoolean("status", false)
        if (!status) return

        // A missing version_code defaults to 0, which is never above the local code, so it counts
        // as up to date.
        val serverVersionCode = json.optInt("version_code", 0)
        val serverVersionName = json.optString("version_name", "")
        val apkUrl            = json.optString("apk_url", "")
        val updateNotes       = json.optString("update_notes", "")
        val forceUpdate       = json.optBoolean("force_update", false)

        // versionCode atual do app
        val currentVersionCode = 4

        // The comparison is strict. With a server code of 5 and a local code of 4 the dialog is
        // shown; with a server code of 4 or lower, only the non-silent toast appears.
        if (serverVersionCode > currentVersionCode) {
            activity.runOnUiThread {
                showUpdateDialog(serverVersionCode, serverVersionName, apkUrl, updateNotes, forceUpdate)
            }
        } else if (!silent) {
            activity.runOnUiThread {
                Toast.makeText(activity, "Você já está na versão mais recente!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * With forceUpdate, the negative button is omitted and the dialog is not cancelable, so back
     * and outside taps do nothing and the only way out is the update button.
     */
    private fun showUpdateDialog(
        serverVersionCode: Int, serverVersionName: String,
        apkUrl: String, updateNotes: String, forceUpdate: Boolean
    ) {
        val message = buildString {
            append("Nova versão disponível!\n\n")
            append("Atual: v1.3\n")
            append("Nova:  v$serverVersionName\n")
            // The notes section is appended only when the server sent non-empty notes.
            if (updateNotes.isNotEmpty()) append("\nO que há de novo:\n$updateNotes")
            if (forceUpdate) append("\n\nEsta atualização é obrigatória.")
        }

        val builder = AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
            .setTitle("Atualização Disponível")
            .setMessage(message)
            .setPositiveButton("Atualizar Agora") { _, _ ->
                downloadAndInstall(apkUrl, serverVersionCode)
            }
        if (!forceUpdate) builder.setNegativeButton("Agora não") { d, _ -> d.dismiss() }
        builder.setCancelable(!forceUpdate)
        builder.show()
    }

    /**
     * The file name includes the version code, so a finished download for the same version is
     * reused and files from other versions can be told apart.
     */
    private fun downloadAndInstall(apkUrl: String, serverVersionCode: Int) {
        // Nome único por versão
        val apkFile = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                           "Duckplay_update_v${serverVersionCode}.apk")

        // APK já baixado e não vazio — instala direto
        if (apkFile.exists() && apkFile.length() > 0) {
            // Bytes are written to .tmp and renamed only after the whole stream is copied, so a
            // non-empty .apk here comes from a completed download.
            installApk(apkFile)
            return
        }

        // Baixa primeiro para .tmp, só renomeia para .apk ao concluir com sucesso
        val tmpFile = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                           "Duckplay_update_v${serverVersionCode}.tmp")
        // Any partial file left by an interrupted attempt is discarded, so the download starts
        // from zero.
        if (tmpFile.exists()) tmpFile.delete()

        // Remove APKs de atualizações anteriores
        activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.listFiles()
            ?.filter { it.name.startsWith("Duckplay_update_") && it.name.endsWith(".apk") && it.name != apkFile.name }
            ?.forEach { it.delete() }

        // The dialog is created on the calling UI thread before the switch to IO. Its views are
        // then touched only inside withContext(Main).
        val (progressDialog, progressBar, progressText) = showProgressDialog()

        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val client = okhttp3.OkHttpClient.Builder().build()
                val response = client.newCall(Request.Builder().url(apkUrl).build()).execute()
                // A non-2xx status closes the response and throws, and the catch then shows the
                // HTTP code in a toast.
                if (!response.isSuccessful) { response.close(); throw Exception("HTTP ${response.code}") }
                val body = response.body ?: throw Exception("Resposta vazia do servidor")
                // contentLength is -1 when the server sends no length, which leads to the
                // indeterminate branch below.
                val totalBytes = body.contentLength()
                var bytesRead = 0L
                // -2 is a value progress never takes (it is either -1 or 0..100), so the first
                // chunk always triggers a UI update.
                var lastProgress = -2
                var lastReported = 0L

                body.byteStream().use { input ->
                    tmpFile.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            bytesRead += read

                            // -1 = tamanho total desconhecido
                            val progress = if (totalBytes > 0) (bytesRead * 100 / totalBytes).toInt() else -1
                            // For a known size, the UI is updated once per whole percent. For
                            // example, 1 MB of 10 MB gives 1048576*100/10485760 = 10. For an
                            // unknown size, progress stays -1, so updates come every 256 KiB.
                            if (progress != lastProgress || (progress < 0 && bytesRead - lastReported >= 256 * 1024)) {
                                lastProgress = progress
                                lastReported = bytesRead
                                val mbRead = bytesRead / (1024.0 * 1024.0)
                                val mbTotal = totalBytes / (1024.0 * 1024.0)
                                // Each update suspends the read loop until the main thread applies
                                // it; with a known size there are at most about 101 such pauses.
                                withContext(Dispatchers.Main) {
                                    if (progress >= 0) {
                                        progressBar.isIndeterminate = false
                                        progressBar.progress = progress
                                        progressText.text = String.format(Locale.US, "Baixando atualização... %d%%\n(%.1f MB / %.1f MB)", progress, mbRead, mbTotal)
                                    } else {
                                        progressBar.isIndeterminate = true
                                        progressText.text = String.format(Locale.US, "Baixando atualização...\n(%.1f MB baixados)", mbRead)
                                    }
                                }
                            }
                        }
                    }
                }

                // If the rename fails, the .tmp stays on disk and is deleted by the next attempt
                // before it downloads again.
                if (!tmpFile.renameTo(apkFile)) throw Exception("Falha ao salvar o APK")

                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    // installApk runs on Main because it shows toasts and starts an activity.
                    installApk(apkFile)
                }
            } catch (e: Exception) {
                // Read and write errors in the middle of the stream also land here; the dialog is
                // always dismissed so the non-cancelable window does not stay on screen.
                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    Toast.makeText(activity, "Erro ao baixar: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Builds a status text above a horizontal bar that starts indeterminate until the first sized
     * update. It returns the dialog and both views so the download loop can update them and
     * dismiss the dialog.
     */
    private fun showProgressDialog(): Triple<AlertDialog, ProgressBar, TextView> {
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 40, 60, 20)
        }
        val text = TextView(activity).apply {
            this.text = "Conectando ao servidor..."
            textSize = 14f
        }
        val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            isIndeterminate = true
            setPadding(0, 20, 0, 0)
        }
        layout.addView(text)
        layout.addView(bar)

        val dialog = AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
            .setTitle("Atualizando App")
            .setView(layout)
            .setCancelable(false)
            .show()
        return Triple(dialog, bar, text)
    }

    /**
     * Must be called on the main thread. The authority passed to FileProvider must match a
     * provider declared for this package, or getUriForFile throws.
     */
    private fun installApk(apkFile: File) {
        try {
            // Verifica se o APK existe
            if (!apkFile.exists()) {
                Toast.makeText(activity, "Arquivo não encontrado após download.", Toast.LENGTH_LONG).show()
                return
            }

            // URI de conteúdo via FileProvider
            val apkUri: Uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                apkFile
            )

            // NEW_TASK allows the activity context to start the installer. The grant flag gives
            // the receiver read access to the content URI.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // NEW_TASK + permissão de leitura do URI
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }

            // Concede leitura do URI a cada app capaz de abrir o APK
            val resInfoList = activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                activity.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            activity.startActivity(intent)

        } catch (e: Exception) {
            Log.e(TAG, "Erro ao instalar APK", e)
            Toast.makeText(activity, "Erro ao instalar: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
