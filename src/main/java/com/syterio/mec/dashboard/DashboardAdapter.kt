/*
 * Shows one dashboard tile per category: each row gets the trimmed category name, an icon chosen
 * from that name, and a tap handler that hands the category's whole formula list to the caller's
 * listener. onBindViewHolder reads the name and formulas at the row's position and passes them to
 * DashboardViewHolder.bind. bind builds a StateListDrawable from two name-to-drawable lookups, a
 * white variant for pressed or focused and a normal one otherwise. The adapter keeps the list it
 * was given and reports its size as the item count.
 */
package com.syterio.mec.dashboard

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syterio.mec.R
import com.syterio.mec.ShadowLayout.ShadowLayout
import com.syterio.mec.api.response.FormulasItem
import com.syterio.mec.database.CategoryWithFormulas

/**
 * The list is kept by reference, so row count and content follow whatever it holds when the
 * RecyclerView next asks; clickListener receives the formula list of the tapped category.
 */
class DashboardAdapter(val context: Context,
                       private val list: ArrayList<CategoryWithFormulas>,
                       val clickListener: (ArrayList<FormulasItem>) -> Unit)
    : RecyclerView.Adapter<DashboardAdapter.DashboardViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.dashboard_adapter, parent, false)
        return DashboardViewHolder(view)
    }


    /**
     * Each bind reads the name and formulas fresh from the list, and the holder overwrites text,
     * icon and click handler, so a recycled row keeps nothing from its previous category.
     */
    override fun onBindViewHolder(holder: DashboardViewHolder, position: Int) {
        holder.bind(
            context,
            list.get(position).categories.category_name,
            list.get(position).formulasList as ArrayList<FormulasItem>,
            clickListener
        )
    }

    class DashboardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            context: Context,
            string: String,
            selectedList: ArrayList<FormulasItem>,
            clickListener: (ArrayList<FormulasItem>) -> Unit
        ) {
            itemView.findViewById<TextView>(R.id.tv_product_name).text =  string.trim()
            // The raw name, not the trimmed one, goes to getDrawableState; both lookups trim it
            // themselves, so names with stray outer spaces still find their icon.
            itemView.findViewById<ImageView>(R.id.img_product_pic).setImageDrawable(getDrawableState(context,string))
            // The click goes on the ShadowLayout tile rather than on itemView, and the lambda
            // captures this bind's list, so a tap reports the category bound last.
            itemView.findViewById<ShadowLayout>(R.id.layoutDashboardItem).setOnClickListener {
                clickListener(selectedList)
            }
        }

        /**
         * A StateListDrawable uses the first added state set that matches the view's current
         * state, so order matters: pressed and focused come first with the white icon, and the
         * empty set, which matches any state, comes last as the default. Added first, the empty
         * entry would hide the white variants.
         */
        private fun getDrawableState(context: Context, categoryName: String): StateListDrawable {
            val states = StateListDrawable()
            states.addState(
                intArrayOf(android.R.attr.state_pressed),
                context.getDrawable(getCategoryDrawableWhiteId(categoryName))
            )
            states.addState(
                intArrayOf(android.R.attr.state_focused),
                context.getDrawable(getCategoryDrawableWhiteId(categoryName))
            )
            states.addState(
                intArrayOf(),
                context.getDrawable(getCategoryDrawableId(categoryName))
            )
            return states
        }

        /**
         * Maps a trimmed category name to its normal icon; matching is exact and case-sensitive,
         * so "gravitation" falls to the else branch and gets the actuator icon, as does any
         * unknown name.
         */
        private fun getCategoryDrawableId(categoryName: String): Int {
            return when (categoryName.trim()) {
                "Gravitation" -> {
                    R.drawable.gravitation
                }
                "Kinematics" -> {
                    R.drawable.kinematic
                }
                "Kinetic Energy" -> {
                    R.drawable.kinetic_energy
                }
                "Rotational Motion" -> {
                    R.drawable.rotational_motion
                }
                "Kinetic theory  of Gases", "Kinetic theory of Gases" -> {
                    R.drawable.kinetic_theory_of_gases
                }
                "Work Energy Power" -> {
                    R.drawable.work_energy_power
                }
                "Thermodynamics" -> {
                    R.drawable.thermo_dynamics
                }
                "Fluid Power" -> {
                    R.drawable.fluid_power
                }
                "Algebra" -> {
                    R.drawable.algebra
                }
                "Trigonometry" -> {
                    R.drawable.trigonometry
                }
                "Waves and Sound" -> {
                    R.drawable.waves_and_sound
                }
                "Bearing" -> {
                    R.drawable.bearing
                }
                "Oscillations" -> {
                    R.drawable.oscillations
                }
                "Properties of Solid and Liquid" -> {
                    R.drawable.properties_of_solid_and_liquid
                }
                "Laws of motion" -> {
                    R.drawable.laws_of_motion
                }

                else -> {
                    R.drawable.actuator
                }
            }
        }
        /**
         * Mirrors getCategoryDrawableId label for label, returning the white icons for the pressed
         * and focused states; a name added to one lookup and not the other would show mismatched
         * icons between states.
         */
        private fun getCategoryDrawableWhiteId(categoryName: String): Int {
            return when (categoryName.trim()) {
                "Gravitation" -> {
                    R.drawable.gravitation_white
                }
                "Kinematics" -> {
                    R.drawable.kinematic_white
                }
                "Kinetic Energy" -> {
                    R.drawable.kinetic_energy_white
                }
                "Rotational Motion" -> {
                    R.drawable.rotational_motion_white
                }
                "Kinetic theory  of Gases", "Kinetic theory of Gases" -> {
                    R.drawable.kinetic_theory_of_gases_white
                }
                "Work Energy Power" -> {
                    R.drawable.work_energy_power_white
                }
                "Thermodynamics" -> {
                    R.drawable.thermo_dynamics_white
                }
                "Fluid Power" -> {
                    R.drawable.fluid_power_white
                }
                "Algebra" -> {
                    R.drawable.algebra_white
                }
                "Trigonometry" -> {
                    R.drawable.trigonometry_white
                }
                "Waves and Sound" -> {
                    R.drawable.waves_and_sound_white
                }
                "Bearing" -> {
                    R.drawable.bearing_white
                }
                "Oscillations" -> {
                    R.drawable.oscillations_white
                }
                "Properties of Solid and Liquid" -> {
                    R.drawable.properties_of_solid_and_liquid_white
                }
                "Laws of motion" -> {
                    R.drawable.laws_of_motion_white
                }

                else -> {
                    R.drawable.actuator_white
                }
            }
        }
    }
}
