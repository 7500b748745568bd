/*
 * Retrofit declarations for a login POST whose body the client's converter serializes, and a
 * notification GET, both suspend calls.
 */
package com.example.unitvplusnative.api

import com.example.unitvplusnative.models.LoginRequest
import com.example.unitvplusnative.models.LoginResponse
import com.example.unitvplusnative.models.NotificationResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {
    @POST("login.php")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @GET("notification.php")
    suspend fun getNotification(): NotificationResponse
}
