/*
 * Launches activities with clear-top, either a given class or HomeActivity.
 */
package com.weldato.animeopro.utils

import android.content.Context
import android.content.Intent
import com.weldato.animeopro.activity.HomeActivity

fun goHomeAndClearTop(context: Context){
    goToActivityAndClearTop(context, HomeActivity::class.java)
}

fun goToActivityAndClearTop(context: Context, cls : Class<*>){
    val intent = Intent(context, cls)
    // If the target already runs in this task, the activities above it are closed.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    context.startActivity(intent)
}
