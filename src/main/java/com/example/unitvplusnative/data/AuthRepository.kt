/*
 * Sends a login request through the shared Retrofit auth API and returns the outcome as a Result
 * rather than throwing.
 */
package com.example.unitvplusnative.data

import com.example.unitvplusnative.api.RetrofitClient
import com.example.unitvplusnative.models.LoginRequest
import com.example.unitvplusnative.models.LoginResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthRepository {
    /**
     * Runs on the IO dispatcher, and any Exception from the call becomes Result.failure.
     */
    suspend fun login(request: LoginRequest): Result<LoginResponse> = withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.authApi.login(request)
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
