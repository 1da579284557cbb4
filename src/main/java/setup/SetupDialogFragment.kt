/*
 * Shows a cancelable dialog offering to pin the home-screen widget. OK asks the launcher to pin it
 * and records that the offer need not show again, while close and cancel only dismiss.
 */
package setup

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import com.beltarix.pro.R

class SetupDialogFragment : AppCompatDialogFragment() {

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = true
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.popup_pin_widget, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val closeBtn: View = view.findViewById(R.id.btn_close)
        // dismissAllowingStateLoss is used on every button so that a click arriving after the
        // fragment state is saved does not throw, as plain dismiss would.
        closeBtn.setOnClickListener { dismissAllowingStateLoss() }

        val okBtn = view.findViewById<View>(R.id.btnOk)
        okBtn.setOnClickListener {
            WidgetPrefs.requestPinWidget(view.context.applicationContext)
            WidgetPrefs.setNeedShow(view.context.applicationContext, false)
            dismissAllowingStateLoss()
        }

        val cancelBtn = view.findViewById<View>(R.id.btn_cancel)
        cancelBtn.setOnClickListener { dismissAllowingStateLoss() }

    }
}
