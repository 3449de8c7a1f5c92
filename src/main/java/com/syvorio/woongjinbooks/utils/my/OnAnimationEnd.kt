/*
 * Turns Animation.AnimationListener into one lambda run when an animation ends; start and repeat
 * do nothing.
 */
package com.syvorio.woongjinbooks.utils.my

import android.view.animation.Animation

open class OnAnimationEnd(val onEnd: () -> Unit) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
        onEnd()
    }
    override fun onAnimationRepeat(animation: Animation?) {}
}
