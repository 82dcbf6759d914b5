/** Stand-in for Firebase's Kotlin entry point: the receiver of the `analytics` and `messaging` extensions. */
package com.google.firebase.ktx

object Firebase
