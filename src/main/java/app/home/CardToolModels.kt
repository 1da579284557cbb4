package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.beltarix.pro.R

/**
 * Pager over the home screen's tool cards. The list is kept by reference, so addItem and clear
 * change the caller's list. Every data change re-creates all pages.
 */
class CardToolModels(
    private val items: MutableList<Item>,
    private val onClick: (CardToolType?) -> Unit
) : PagerAdapter() {

    enum class CardToolType {
        MESSAGE,
        JUNK_CLEANER,
        SPEED_BOOSTER,
        CPU_COOLER,
        BATTERY_SAVER,
        NOTIFICATIONS_CLEANER,
        DUPLICATED_PHOTOS,
        LARGE_FILES,
        THREATS_CHECK,
        SUSPICIOUS_CHECK,
        LOADING
    }

    /**
     * One page: text is the main value, subText its unit, description the line below and
     * buttonText the button caption. MESSAGE pages show only text, LOADING pages nothing.
     */
    class Item(
        val text: String?,
        val subText: String?,
        val description: String?,
        val buttonText: String?,
        val type: CardToolType?
    )

    // The page views now in the pager, by position.
    private val views = HashMap<Int, View>()

    fun addItem(item: Item) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun isEmpty(): Boolean = items.isEmpty()

    fun getTypeAt(position: Int): CardToolType? = items.getOrNull(position)?.type

    fun getViewAt(position: Int): View? = views[position]

    override fun getCount(): Int = items.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val inflater = LayoutInflater.from(container.context)
        val view = when (item.type) {
            CardToolType.MESSAGE -> inflater.inflate(R.layout.item_header_slider_all_cleaned, container, false).apply {
                findViewById<TextView>(R.id.message).text = item.text
            }
            CardToolType.LOADING -> inflater.inflate(R.layout.item_header_slider_loading, container, false)
            else -> inflater.inflate(R.layout.item_header_slider, container, false).apply {
                findViewById<TextView>(R.id.boostValue).text = item.text
                findViewById<TextView>(R.id.boostName).text = item.subText
                findViewById<TextView>(R.id.boostDescription).text = item.description
                findViewById<TextView>(R.id.btnBoostText).text = item.buttonText
                iconOf(item.type)?.let { findViewById<ImageView>(R.id.card_icon_view).setImageResource(it) }
                findViewById<View>(R.id.btnBoost).setOnClickListener { onClick(item.type) }
            }
        }
        container.addView(view)
        views[position] = view
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        if (views[position] === `object`) {
            views.remove(position)
        }
    }

    // POSITION_NONE re-creates every page on notifyDataSetChanged, so pages never show old items.
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    private fun iconOf(type: CardToolType?): Int? = when (type) {
        CardToolType.JUNK_CLEANER -> R.drawable.ic_junks_small
        CardToolType.CPU_COOLER -> R.drawable.ic_cpu_cooler
        CardToolType.BATTERY_SAVER -> R.drawable.ic_battery_saver
        CardToolType.DUPLICATED_PHOTOS -> R.drawable.ic_duplicate_photos
        CardToolType.LARGE_FILES -> R.drawable.ic_large_files
        CardToolType.THREATS_CHECK -> R.drawable.ic_threats_small
        CardToolType.SUSPICIOUS_CHECK -> R.drawable.ic_suspicious_small
        else -> null
    }
}
