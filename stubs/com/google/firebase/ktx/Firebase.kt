// Stand-in for Firebase (com.google.firebase): the Kotlin entry point that the ktx extensions hang on.
package com.google.firebase.ktx

object Firebase
