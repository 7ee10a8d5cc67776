/*
 * Shows place predictions as a RecyclerView list and reports the one the user taps.
 * setSearchResult replaces the whole backing list and redraws every row, onBindViewHolder fills
 * each row's two address lines, and the click handler made once per holder looks the tapped
 * prediction up in dataset and passes it to locationSelectionListener. The listener is optional,
 * so taps do nothing until one is set.
 */
package ch.belvavio.loop.config.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import ch.belvavio.core.model.PlacePrediction
import ch.belvavio.loop.R

class LocationSearchAdapter : RecyclerView.Adapter<LocationSearchAdapter.SearchViewHolder>() {
    var locationSelectionListener: LocationSelectionListener? = null
    internal val dataset = ArrayList<PlacePrediction>()

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list show
     * up only after another call here; an empty list clears every row.
     */
    fun setSearchResult(options: ArrayList<PlacePrediction>) {
        dataset.clear()
        dataset.addAll(options)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_location_search, parent, false)
        val viewHolder = SearchViewHolder(view)
        viewHolder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at creation, because a holder
            // is reused for different rows as the list scrolls. A holder without a position, as
            // while the list is replaced, ignores the tap.
            if (viewHolder.adapterPosition != RecyclerView.NO_POSITION)
                locationSelectionListener?.onLocationSelected(dataset[viewHolder.adapterPosition])
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.bind(dataset[position])
    }

    inner class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val itemRoot: RelativeLayout = view.findViewById(R.id.itemRoot)
        private val tvPrimaryAddress: AppCompatTextView = view.findViewById(R.id.tvPrimaryAddress)
        private val tvSecondaryAddress: AppCompatTextView = view.findViewById(R.id.tvSecondaryAddress)

        fun bind(prediction: PlacePrediction) {
            tvPrimaryAddress.text = prediction.primaryAddress
            // The last comma-separated part is dropped, so "Main St 1, Bern, Switzerland" shows as
            // "Main St 1, Bern"; a string with no comma is shown whole.
            tvSecondaryAddress.text = prediction.secondaryAddress.substringBeforeLast(",")
        }
    }

    interface LocationSelectionListener {
        fun onLocationSelected(placePrediction: PlacePrediction)
    }
}
