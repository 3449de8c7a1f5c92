/*
 * A title-and-message dialog that an outside touch cannot cancel. Callers configure it through
 * setDialogUi, which returns the dialog so show() can be chained. Button clicks run the supplied
 * callback and then dismiss. When isForced is set, onBackPressed ends the whole process on a
 * second back press within two seconds.
 */
package com.syvorio.woongjinbooks.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import androidx.databinding.DataBindingUtil
import com.syvorio.woongjinbooks.R
import com.syvorio.woongjinbooks.databinding.DialogNewDefaultBinding
import com.syvorio.woongjinbooks.utils.my.U
import kotlin.system.exitProcess

class NewDefaultDialog(context: Context): Dialog(context) {

    lateinit var binding: DialogNewDefaultBinding

    var isForced = false
    var mBackWait: Long = 0

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = DataBindingUtil.inflate(layoutInflater, R.layout.dialog_new_default, null, false)
        setContentView(binding.root)

        setCancelable(false)
        setCanceledOnTouchOutside(false)

    }

    /**
     * The negative button is made visible only when its label is given. For the positive button,
     * only the text and listener are set, and its visibility is left to the layout. A null label
     * leaves any earlier listener on that button in place.
     */
    fun setDialogUi(
        titleStr: String,
        contentStr: String,
        negativeBtnStr: String? = null,
        positiveBtnStr: String? = null,
        onNegativeClick: () -> Unit = {},
        onPositiveClick: () -> Unit = {},
        isForced: Boolean = false
    ): NewDefaultDialog {
        this.isForced = isForced

        binding.tvTitle.text = titleStr
        binding.tvDesc1.text = contentStr

        negativeBtnStr?.let {
            binding.btnNegative.visibility = View.VISIBLE
            binding.btnNegative.text = negativeBtnStr

            binding.btnNegative.setOnClickListener {
                onNegativeClick()

                dismiss()
            }
        }

        positiveBtnStr?.let {
            binding.btnPositive.text = positiveBtnStr
            binding.btnPositive.setOnClickListener {
                onPositiveClick()

                dismiss()
            }
        }

        return this
    }

    /**
     * Does not call super, so the back key never dismisses the dialog. Example: with mBackWait 0,
     * a press at 10000 ms gives 10000 >= 2000, so the time is stored and U.toast is called. A
     * press at 11500 ms gives 1500 < 2000, so exitProcess(0) runs. When isForced is false, back
     * does nothing.
     */
    override fun onBackPressed() {
        if(isForced) {
            if(System.currentTimeMillis() - mBackWait >= 2000L){
                mBackWait = System.currentTimeMillis()
                U.toast("'뒤로버튼'을 한번 더 누르시면 종료됩니다.")
            } else {
                exitProcess(0)
            }
        }
    }

    override fun show() {
        super.show()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
