/*
 * Shows each catalog building as an adp_map row with its name and its image.
 */
package com.dx.mcbuilder.ui.adp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.model.Building;
import com.dx.mcbuilder.tool.LoadSource;
import com.dx.mcbuilder.ui.base.BaseRecyclerViewAdapter;

/**
 * The buildings of one category, a row each with its name and image.
 */
public class MapAdp extends BaseRecyclerViewAdapter<Building> {

    public MapAdp(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adp_map;
    }

    @Override
    protected void bind(View itemView, Building item) {
        ((TextView) itemView.findViewById(R.id.map_name)).setText(item.getName());
        // The image is requested through LoadSource by the building's src on every bind, including
        // rows reused while scrolling.
        LoadSource.loadImage(item.getSrc(), itemView.findViewById(R.id.map_img));
    }
}
