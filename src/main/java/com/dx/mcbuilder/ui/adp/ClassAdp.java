/*
 * Fills each adp_class row with its category's name; the base adapter owns the data, the rows and
 * the taps, so this class only picks the layout and sets the text.
 */
package com.dx.mcbuilder.ui.adp;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.model.ClassItem;
import com.dx.mcbuilder.ui.base.BaseRecyclerViewAdapter;

/**
 * The home screen's grid of categories.
 */
public class ClassAdp extends BaseRecyclerViewAdapter<ClassItem> {

    public ClassAdp(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adp_class;
    }

    @Override
    protected void bind(View itemView, ClassItem item) {
        ((TextView) itemView.findViewById(R.id.class_name)).setText(item.getName());
    }
}
