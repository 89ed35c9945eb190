/*
 * Binds one category header row of an expandable list. bind fills the name label and sets a small
 * icon chosen from the category name. Expansion toggles go first to the ParentViewHolder base, and
 * then a 200 ms rotation is prepared whose direction depends on the new state.
 */
package com.syterio.mec.dashboard;

import android.os.Build;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syterio.mec.R;
import com.syterio.mec.database.CategoryWithFormulas;
import com.syterio.mec.expandablerecyclerview.ParentViewHolder;
import com.syterio.mec.utils.Utils;

public class CategoryViewHolder extends ParentViewHolder {

    /**
     * Angles are in degrees. Each rotation starts at ROTATED_POSITION or its negative and ends at
     * INITIAL_POSITION.
     */
    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;
    private TextView mCategoryTextView;

    private ImageView mCategoryImageView;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        mCategoryTextView = itemView.findViewById(R.id.txtCategoryName);
        mCategoryImageView = itemView.findViewById(R.id.imgCategoryIcon);
    }

    public void bind(CategoryWithFormulas category) {
        mCategoryTextView.setText(category.categories.getCategory_name());
        // The icon resource is looked up through Utils from the category name rather than read
        // from the category itself.
        mCategoryImageView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), Utils.Companion.getCategoryDrawableSmallId(category.categories.getCategory_name())));
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);
        // The rotation is only built on API level 11 and above. Older devices still get the base
        // class toggle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotateAnimation;
            if (expanded) { // rotate counterclockwise
                // Expanding runs from 180 to 0 degrees and collapsing from -180 to 0, so the two
                // directions turn opposite ways about the view's centre (pivot 0.5, 0.5 relative
                // to self).
                rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                        INITIAL_POSITION,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            } else { // rotate clockwise
                rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                        INITIAL_POSITION,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            }
            rotateAnimation.setDuration(200);
            // fillAfter keeps the end angle once the animation finishes instead of returning to
            // the start.
            rotateAnimation.setFillAfter(true);
        }
    }
}
