// Stand-in for Google Play services' Task (part of Google's push service, not rebuilt): an already finished result.
package com.google.android.gms.tasks

class Task<T>(val result: T?, val exception: Exception?) {
    val isSuccessful: Boolean
        get() = exception == null

    fun interface OnCompleteListener<T> {
        fun onComplete(task: Task<T>)
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
}
