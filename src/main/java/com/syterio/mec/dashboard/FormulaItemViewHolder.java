/*
 * Binds one formula row shown under a category in the expandable list. bind applies the selected
 * look, the formula name and the star icon from the item's favourite flag, then wires two click
 * handlers. Tapping the star flips the flag on the item, swaps the icon, reports to the caller and
 * writes the item back through the database DAO. Tapping the name hands the item and its owning
 * category to the caller.
 */
package com.syterio.mec.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.syterio.mec.R;
import com.syterio.mec.api.response.FormulasItem;
import com.syterio.mec.database.CategoryWithFormulas;
import com.syterio.mec.database.MecDatabase;
import com.syterio.mec.expandablerecyclerview.ChildViewHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class FormulaItemViewHolder extends ChildViewHolder {

    private TextView mFormulaNametTextView;

    private ImageView mFavouriteIcon;
    /**
     * Marker shown only while the row is selected.
     */
    private View dummyView;
    private ConstraintLayout mainLayout;
    public FormulaItemViewHolder(View itemView) {
        super(itemView);
        mFormulaNametTextView = itemView.findViewById(R.id.txtFormulaName);
        mFavouriteIcon = itemView.findViewById(R.id.imgFavouriteIcon);
        dummyView = itemView.findViewById(R.id.dummyView);
        mainLayout = itemView.findViewById(R.id.mainLayout);
    }

    /**
     * Every call resets visibility, elevation, text, icon and both listeners, so a recycled holder
     * carries nothing over from the item it showed before.
     */
    public void bind(FormulasItem formulasItem, CategoryWithFormulas categoryWithFormulas, boolean isSelected, Function2<? super FormulasItem, ? super CategoryWithFormulas, Unit> onFormulaItemClickListener,
                     Function2<? super FormulasItem, ? super Boolean, Unit> onIsFavouriteClickListener) {
        if (isSelected) {
            dummyView.setVisibility(View.VISIBLE);
            // setElevation takes pixels, so 10 is a raw pixel value, not dp.
            mainLayout.setElevation(10);
        } else {
            dummyView.setVisibility(View.GONE);
            mainLayout.setElevation(0);
        }
        mFormulaNametTextView.setText(formulasItem.getCardName());
        if (formulasItem.isFavourite()) {
            mFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.selected_star));
        } else {
            mFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.star));
        }
        // The handler reads the item's flag at click time, not the value seen during bind, so
        // repeated taps keep toggling between the two states.
        mFavouriteIcon.setOnClickListener(view -> {
            if (formulasItem.isFavourite()) {
                mFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.star));
                formulasItem.setFavourite(false);
                // The Boolean reported is the state before the tap. It is true when the item was a
                // favourite and has just been removed, and false when it has just been added.
                onIsFavouriteClickListener.invoke(formulasItem, true);
            } else {
                mFavouriteIcon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.selected_star));
                formulasItem.setFavourite(true);
                onIsFavouriteClickListener.invoke(formulasItem, false);
            }
            // The new flag is saved only after the caller's listener has run, on the thread that
            // delivered the click.
            MecDatabase.Companion.getInstance().formulasDao().update(formulasItem);
        });
        mFormulaNametTextView.setOnClickListener(view -> onFormulaItemClickListener.invoke(formulasItem, categoryWithFormulas));
    }
}
