package com.example.unitvplusnative.utils

import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.ParserException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/**
 * Only the retry delay and the minimum retry count differ from the default policy.
 */
class IptvLoadErrorPolicy : DefaultLoadErrorHandlingPolicy() {
    
    // Delay progressivo entre retries; desiste em erros de parse, 403 e 404.
    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val exception = loadErrorInfo.exception
        
        // 1. Erros de Parse ou 403/404
        if (exception is ParserException) {
            return C.TIME_UNSET // Não retentar.
        }
        
        if (exception is HttpDataSource.InvalidResponseCodeException) {
            val responseCode = exception.responseCode
            if (responseCode == 403 || responseCode == 404) {
                // Stream indisponível: não retentar.
                return C.TIME_UNSET 
            }
        }

        // 2. Demais falhas: retenta algumas vezes internamente.
        val errorCount = loadErrorInfo.errorCount
        
        // Desiste depois de 3 tentativas
        if (errorCount > 3) {
            return C.TIME_UNSET
        }

        // Delay progressivo (2^n segundos).
        val retryMs = (1L shl errorCount.coerceAtMost(4)) * 1000L
        
        Log.w(
            "UnitvPlayer", 
            "🌐 Falha de carregamento do IPTV! Erro: ${exception.message}. Tentativa $errorCount. Agendando retry interno em ${retryMs}ms"
        )
        
        return retryMs.coerceAtMost(10_000L) // Teto máximo de 10 segundos num laço.
    }
    
    override fun getMinimumLoadableRetryCount(dataType: Int): Int {
        // Minimum retry count of 3 for every data type.
        return 3 // Mínimo de 3 retries.
    }
}
