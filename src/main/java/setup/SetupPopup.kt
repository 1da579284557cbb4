/*
 * Shows the pin-widget offer as a focusable drop-down below an anchor view, full width and as tall
 * as its content. OK requests pinning and clears the show flag, and cancel or a touch on the
 * layout closes it.
 */
package setup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import com.beltarix.pro.R

class SetupPopup {

    fun show(anchor: View) {

        val inflater = anchor.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.setup_popup, null)
        // The final true makes the window focusable, so it receives key events and closes on
        // outside touches.
        val pop = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        pop.showAsDropDown(anchor)

        val okBtn = layout.findViewById<Button>(R.id.btnOk)
        okBtn.setOnClickListener {
            WidgetPrefs.requestPinWidget(anchor.context.applicationContext)
            WidgetPrefs.setNeedShow(anchor.context.applicationContext, false)
            pop.dismiss()
        }

        val cancelBtn = layout.findViewById<View>(R.id.btn_cancel)
        cancelBtn.setOnClickListener { pop.dismiss() }

        layout.setOnTouchListener { view, event ->
            pop.dismiss()
            true
        }

    }
}
