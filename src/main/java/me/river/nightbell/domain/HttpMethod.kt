/*
 * Lists serializable HTTP methods; every method except GET and HEAD allows a request body.
 */
package me.river.nightbell.domain

import kotlinx.serialization.Serializable

@Serializable
enum class HttpMethod {
    GET, POST, PUT, PATCH, DELETE, HEAD;
    val allowsBody: Boolean get() = this != GET && this != HEAD
}
