/*
 * Fills the side menu from parallel arrays: the label and icon at the same position make one row,
 * and a tap hands that row's label to clickListener. imgList needs at least as many entries as
 * list, since the item count comes from list alone.
 */
package com.syterio.mec.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.syterio.mec.R

class SideMenuAdapter(val context: Context,
                      private val list: Array<String>,
                      val imgList: Array<Int>,
                      val clickListener: (String) -> Unit)
    : RecyclerView.Adapter<SideMenuAdapter.SideMenuViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SideMenuViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.side_menu_list, parent, false)
        return SideMenuViewHolder(view)
    }



    override fun onBindViewHolder(holder: SideMenuViewHolder, position: Int) {
        // The Boolean is true only for the final position; bind sets the divider both ways because
        // holders are recycled, and a row reused from the last position would otherwise keep its
        // divider hidden.
        holder.bind(context, list[position],imgList[position], list.size-1 == position, clickListener)
    }

    class SideMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            context: Context,
            string: String,
            drawable: Int,
            bool: Boolean,
            clickListener: (String) -> Unit
        ) {
            // the last entry has no divider below it
            if(bool){
                itemView.findViewById<View>(R.id.divider).visibility = View.GONE
            }else{
                itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tvName).text =  string
            itemView.findViewById<ImageView>(R.id.icon).setImageDrawable(
                ContextCompat.getDrawable(context, drawable)
            )
            // The listener receives the label, not the position, so two rows with equal labels
            // cannot be told apart by it.
            itemView.setOnClickListener {
                clickListener(string)
            }
        }
    }
}
