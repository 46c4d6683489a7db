/*
 * Shows a paged, pull-to-refresh list of buildings of one type taken from the intent, and opens
 * DetailAct for a tapped item after storing it in preferences. Building.list hands each page to a
 * callback in initData. That callback updates the loading and end flags, which the scroll listener
 * checks before asking for the next page. Page 1 replaces the list and later pages append, with a
 * native ad item possibly inserted. Interstitial and banner ads are requested after the first load
 * is started.
 */
package com.dx.mcbuilder.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.model.Building;
import com.dx.mcbuilder.tool.AdTools;
import com.dx.mcbuilder.tool.Tools;
import com.dx.mcbuilder.ui.adp.MapAdp;
import com.dx.mcbuilder.ui.base.BaseAct;
import com.dx.mcbuilder.ui.base.BaseRecyclerViewAdapter;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.util.List;

public class MapAct extends BaseAct {
    public static final String INTENT_TITLE_TP = "INTENT_TITLE_TP";
    public static final String INTENT_TITLE_NAME = "INTENT_TITLE_NAME";


    private MapAdp mapAdp;

    /**
     * Set while a request is outstanding, so the scroll listener cannot start a second one on top
     * of it.
     */
    private boolean loading = false;
    /**
     * Becomes true after an empty later page and is reset only when page 1 is loaded, which stops
     * further scroll loading.
     */
    private boolean end = false;
    /**
     * The page most recently requested; the scroll listener asks for page + 1.
     */
    private int page = 1;
    private SwipeRefreshLayout mMainRefresh;
    /**
     * Type id read from the intent (0 when absent) and passed to every Building.list call.
     */
    private int mapTp = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map);
        showBackBtn();


        mapTp = getIntent().getIntExtra(INTENT_TITLE_TP,0);
        String typName = getIntent().getStringExtra(INTENT_TITLE_NAME);

        // The title is replaced only when a non-empty name is supplied; otherwise the layout's
        // default title stays.
        if (typName!=null&&!"".equals(typName)){
            setTitle(typName);
        }


        mMainRefresh = findViewById(R.id.main_refresh);
        mMainRefresh.setColorSchemeResources(R.color.colorPrimary,R.color.colorPrimary);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from page 1, which replaces the data and clears
                // the end flag.
                initData(1,false);
            }
        });
        final RecyclerView recyclerView = findViewById(R.id.buildings_recycler_view);
        final RecyclerView.LayoutManager layoutManager = getLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        mapAdp = new MapAdp(this);
        recyclerView.setAdapter(mapAdp);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The cast requires getLayoutManager to return a LinearLayoutManager or a
                // subclass, otherwise a ClassCastException is thrown here.
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                // Prefetch threshold: with 20 items and the last visible position 16, 20 <= 16 + 4
                // holds, so the next page loads once scrolling stops.
                if (!loading&&!end&&mapAdp.getItemCount()<=(manager.findLastVisibleItemPosition()+4)){
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        initData(page+1, false);
                    }
                }
            }
        });
        mapAdp.setRecyclerViewClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewClickListener() {
            @Override
            public void onItemClick(View view, int position, Object obj) {


                // Stores the tapped item in the same preference files and keys as MainAct before
                // starting DetailAct.
                saveBuilding(mapAdp.getItem(position));
                save(mapAdp.getItem(position));

                try {
                    Intent intent = new Intent(getApplicationContext(), DetailAct.class);
                    startActivity(intent);
                }catch (Exception e){e.printStackTrace();}
            }
        });


        // The initial load passes true for initRecyclerView, while refresh and scroll loads pass
        // false.
        initData(1,true);

        AdTools.getInstance().showInterstitialAd(2,null);


        AdTools.getInstance().showBanner(findViewById(R.id.adView));

    }

    public void saveBuilding(Building obj) {
        SharedPreferences sp = getSharedPreferences("building_obj",MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        mEdit1.putString("building_obj",  json);
        mEdit1.apply();
    }
    public void save(Building buildingObj) {
        SharedPreferences sp = getSharedPreferences("last_pack",MODE_PRIVATE);
        SharedPreferences sp2 = getSharedPreferences("last_position",MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = sp.edit();

        mEdit1.putString("last_pack",  String.valueOf(buildingObj.getPack()));
        mEdit1.apply();

        SharedPreferences.Editor mEdit2 = sp2.edit();

        mEdit2.putString("last_position",  String.valueOf(buildingObj.getPosition()));
        mEdit2.apply();

    }

    /**
     * Page 1 replaces the adapter data and later pages append. An empty later page marks the end,
     * and no more pages are requested until page 1 is loaded again.
     */
    private void initData(final int page, final boolean initRecyclerView){
        // The page field is updated as soon as the request starts, before any data arrives.
        this.page = page;
        // a native ad is inserted somewhere among the first n items of each further page
        final int n = 10;
        // Cleared at the top of the callback, before the null check, so a failed request never
        // blocks later loads.
        loading = true;
        Building.list(this, page, mapTp, initRecyclerView, new Building.Callback() {
            @Override
            public void call(List<Building> data) {
                loading = false;
                // A null result only stops the refresh spinner and leaves the list, page and end
                // flag as they were.
                if (data==null){
                    mMainRefresh.setRefreshing(false);
                    return;
                }
                if (page == 1) {
                    mapAdp.resetData(data);
                    end = false;
                }else{
                    // Ads are added only to non-empty later pages, at a position from
                    // Tools.getRandom between 0 and min(n - 1, size - 1). For example, a page of 4
                    // items gives bounds 0..3, and a page of 25 gives 0..9. The list passed to the
                    // callback must be mutable for this insert.
                    if (data.size()>0){
                        Building building = AdTools.getInstance().getAdNativeModel(Building.class);
                        if (building!=null) {
                            data.add(Tools.getRandom(0, Math.min(n - 1, data.size() - 1)), building);
                        }
                    }
                    mapAdp.addData(data);
                    // Checked after addData, so an empty page adds nothing and then marks the end.
                    if (data.size()==0){
                        end = true;
                    }
                }
                // Reached for every non-null result, on both page 1 and later pages.
                mMainRefresh.setRefreshing(false);
            }


        });
    }
}
