/*
 * Compound view that inflates a menu-row layout into itself, then fills its title text and icon
 * from the menuIcon and menuTitle XML attributes. The title can be replaced later through
 * setMenuTitle.
 */
package com.rallevo.callyzerpro.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevo.callyzerpro.R;

public class CustomMenu extends RelativeLayout {

    /**
     * iconIndex and titleIndex are positions in the attribute array passed to
     * obtainStyledAttributes, so they must follow that array's order.
     */
    int iconIndex = 0;
    int titleIndex = 1;
    TextView titleView;
    ImageView iconView;

    public CustomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_menu_title);
        iconView = findViewById(R.id.ic_menu);
        ImageView arrowView = findViewById(R.id.ic_more);
    }

    private void init(Context context, AttributeSet attrs) {

        // Inflation must come before bindViews, because findViewById only finds the children added
        // here.
        inflate(context,R.layout.layout_custom_menu_view,this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[]{R.attr.menuIcon, R.attr.menuTitle, R.attr.arrowVisible});

        // Attribute initialization
        Drawable icon = typedArray.getDrawable(iconIndex);
        CharSequence title = typedArray.getText(titleIndex);
        // Both values are read before recycling, because the TypedArray must not be used after
        // this call.
        typedArray.recycle();

        bindViews();

        // Set values
        titleView.setText(title);
        iconView.setImageDrawable(icon);

    }

    /**
     * Works only after the constructor has run init, which assigns titleView.
     */
    public void setMenuTitle(String title) {
        titleView.setText(title);

    }
}
