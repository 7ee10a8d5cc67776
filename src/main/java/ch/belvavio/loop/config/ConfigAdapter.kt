/*
 * Feeds a RecyclerView from a private list of Config rows, picking one of two layouts per row from
 * its type and passing taps on item rows to an optional listener. The view type is the layout
 * resource id itself, so onCreateViewHolder inflates it directly and chooses a TitleViewHolder or
 * a ConfigViewHolder from the same value. The list is replaced whole by setConfigOptions or one
 * row at a time by updatePosition; both notify the view, which rebinds the affected rows through
 * each holder's bind.
 */
package ch.belvavio.loop.config

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import ch.belvavio.core.RepeatSafeToast
import ch.belvavio.loop.R
import ch.belvavio.loop.widget.CircledImageView

/**
 * Lists a flat run of Config rows; rows whose type is TYPE_ITEM are selectable items and every other type
 * is drawn as a section header.
 */
class ConfigAdapter : RecyclerView.Adapter<ConfigAdapter.ConfigHolder>() {
    /**
     * Owned by the adapter: setConfigOptions copies the caller's elements in, so later adds or
     * removes on the caller's list do not reach the adapter.
     */
    private val dataset = arrayListOf<Config>()
    var itemClickListener: ItemClickListener<Config>? = null

    fun setConfigOptions(options: ArrayList<Config>) {
        dataset.clear()
        dataset.addAll(options)
        notifyDataSetChanged()
    }

    /**
     * position must lie in 0 until dataset.size; the list set throws IndexOutOfBoundsException
     * otherwise.
     */
    fun updatePosition(position: Int, config: Config) {
        dataset[position] = config
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = dataset.size

    /**
     * Using the layout id as the view type removes any separate mapping from type to layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (dataset[position].type == TYPE_ITEM) {
            R.layout.item_config
        } else {
            R.layout.item_config_header
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        if (viewType == R.layout.item_config_header) {
            return TitleViewHolder(view)
        } else {
            val configViewHolder = ConfigViewHolder(view)
            // The row is looked up at click time through adapterPosition rather than captured at
            // creation, because holders are recycled across rows. A holder without a position, as
            // right after the list is replaced, ignores the tap.
            configViewHolder.itemLayout.setOnClickListener {
                if (configViewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val config = dataset[configViewHolder.adapterPosition]
                // Only TYPE_ITEM rows react; a disabled one shows a toast instead of notifying the
                // listener.
                if (config.type == TYPE_ITEM) {
                    if (config.enabled)
                        itemClickListener?.onItemClick(configViewHolder.adapterPosition, config)
                    else
                        RepeatSafeToast.show(parent.context, "Buy premium to unlock")
                }
            }
            return configViewHolder
        }
    }

    override fun onBindViewHolder(holder: ConfigHolder, position: Int) {
        holder.bind(dataset[position])
    }

    interface ItemClickListener<T> {
        fun onItemClick(position: Int, item: T)
    }

    inner class ConfigViewHolder(itemView: View) : ConfigHolder(itemView) {
        private val iconView: CircledImageView = itemView.findViewById(R.id.configIcon)
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)
        private val subtitleView: AppCompatTextView = itemView.findViewById(R.id.subtitleView)
        val itemLayout: View = itemView.findViewById(R.id.itemLayout)

        override fun bind(config: Config) {
            // A bgColor of 0 hides the whole icon and leaves its image untouched; any other value
            // is treated as a colour resource id.
            if (config.bgColor == 0) {
                iconView.visibility = View.GONE
            } else {
                iconView.visibility = View.VISIBLE
                // Theme rows fill the circle with color instead of bgColor; both go through
                // getColor, so each must be a colour resource id.
                if (config.isThemeConfig) {
                    iconView.setCircleColor(titleView.context.getColor(config.color))
                } else {
                    iconView.setCircleColor(titleView.context.getColor(config.bgColor))
                }
                if (config.imageId != 0) {
                    iconView.setImageResource(config.imageId)
                    iconView.setImageTint(itemView.context.getColor(config.imageTint))
                } else {
                    // Clearing the image matters because holders are recycled: without it a row
                    // with no imageId would keep the previous row's icon.
                    iconView.setImageDrawable(null)
                }
            }
            titleView.text = config.title

            // A null subtitle only hides the view; the old text stays but is not shown.
            config.subtitle?.let {
                subtitleView.text = it
                subtitleView.visibility = View.VISIBLE
            } ?: run {
                subtitleView.visibility = View.GONE
            }
            // Colours are set on every bind, so a recycled holder never keeps the grey of a
            // disabled row it showed before.
            titleView.setTextColor(if (config.enabled) Color.WHITE else Color.GRAY)
            subtitleView.setTextColor(if (config.enabled.not()) Color.GRAY else Color.WHITE)
        }
    }

    inner class TitleViewHolder(itemView: View): ConfigHolder(itemView) {
        private val titleView: AppCompatTextView = itemView.findViewById(R.id.titleView)

        override fun bind(config: Config) {
            titleView.text = config.title
        }
    }

    /**
     * Common base so onBindViewHolder can call bind without knowing which kind of row it holds.
     */
    abstract class ConfigHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(config: Config)
    }


}
