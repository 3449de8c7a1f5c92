/*
 * A loading dialog that has no title and cannot be cancelled by the back key or an outside touch.
 * It shows R.drawable.img_loading in imgLoading through the glide helper.
 */
package com.syvorio.woongjinbooks.view.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.databinding.DataBindingUtil
import com.syvorio.woongjinbooks.R
import com.syvorio.woongjinbooks.databinding.DialogLoadingBinding
import com.syvorio.woongjinbooks.utils.my.glide

class LoadingPop(context: Context) : Dialog(context) {

    @SuppressLint("InflateParams")
    lateinit var binding: DialogLoadingBinding

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_loading, null, false)
        setContentView(binding.root)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        binding.imgLoading.glide(R.drawable.img_loading, true)
    }

    override fun show() {
        super.show()
        // The transparent background is applied after super.show(), so only the inflated layout
        // shows rather than the default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
