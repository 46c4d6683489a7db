/*
 * Home screen: a grid of categories is loaded through ClassItem.list, and tapping one opens MapAct
 * with that category's name and tp. The menu opens a policy page, the developer's store listing,
 * or this app's store page for feedback. Each resume may show a rating prompt. Its progress is
 * kept as an integer under "score", from 0 up to 3, and once the value is 3 the prompt never
 * appears again.
 */
package com.dx.mcbuilder.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.model.ClassItem;
import com.dx.mcbuilder.tool.AdTools;
import com.dx.mcbuilder.tool.PreferencesUtil;
import com.dx.mcbuilder.tool.Tools;
import com.dx.mcbuilder.ui.adp.ClassAdp;
import com.dx.mcbuilder.ui.base.BaseAct;
import com.dx.mcbuilder.ui.base.BaseRecyclerViewAdapter;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class HomeAct extends BaseAct {
    private ClassAdp classAdp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        AdTools.getInstance().showBanner(findViewById(R.id.adView));
        RecyclerView recyclerView = findViewById(R.id.class_recycler_view);
        recyclerView.setLayoutManager(getGridLayoutManager());
        recyclerView.setHasFixedSize(true);
        // The adapter exists before initData runs, so the callback has something to fill; a null
        // result leaves the grid as it is.
        recyclerView.setAdapter(classAdp = new ClassAdp(this));
        classAdp.setRecyclerViewClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewClickListener() {
            @Override
            public void onItemClick(View v, int position, Object object) {
                Intent intent = new Intent(getApplicationContext(), MapAct.class);
                // The item is read from the adapter at click time, so it reflects the latest
                // resetData.
                intent.putExtra("INTENT_TITLE_NAME", classAdp.getItem(position).getName());
                intent.putExtra("INTENT_TITLE_TP", classAdp.getItem(position).getTp());
                startActivity(intent);
            }
        });
        initData();
    }

    private void initData() {
        ClassItem.list(this, new ClassItem.Callback() {
            @Override
            public void call(List<ClassItem> resultList) {
                if (resultList == null) {
                    return;
                }
                classAdp.resetData(resultList);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.privacy_policy:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/index.html")));
                } catch (ActivityNotFoundException exc) {
                    exc.printStackTrace();
                }
                break;
            case R.id.nav_my_apps:
                launchDevDetail(getApplicationContext(), "ExampleDeveloper");
                break;
            case R.id.send_feedback:
                launchAppDetail(getApplicationContext(), getPackageName());
                break;
        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        score();
    }

    /**
     * Shows only when the random value is a multiple of 4, so not on every resume.
     */
    private void score() {
        if (Tools.getRandom(0, 100) % 4 != 0) {
            return;
        }
        final int scored = PreferencesUtil.getPreferences("score", 0);
        // Values above 2 end the prompts, and only the second listener writes 3.
        if (scored > 2) {
            return;
        }
        int msg = R.string.rate_msg_1;
        int pos = R.string.rate_positive;
        int neg = R.string.rate_negative;
        // Stage 0 uses the first message and button labels; stages 1 and 2 share the second pair
        // of labels, each with its own message.
        if (scored == 1) {
            msg = R.string.rate_msg_2;
            neg = R.string.rate_negative_1;
            pos = R.string.rate_positive_1;

        } else if (scored == 2) {
            msg = R.string.rate_msg_3;
            neg = R.string.rate_negative_1;
            pos = R.string.rate_positive_1;
        }
        Tools.showDialog(this, false, R.string.rate_title, msg, pos, neg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first listener moves the stage from 0 to 1 and from 1 to 2. At 2 it changes
                // nothing, so the third prompt can appear again.
                if (scored == 0) {
                    PreferencesUtil.putPreferences("score", 1);
                } else if (scored == 1) {
                    PreferencesUtil.putPreferences("score", 2);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The second listener opens this app's store page and sets 3, so no prompt appears
                // after that.
                launchAppDetail(getApplicationContext(), getPackageName());
                PreferencesUtil.putPreferences("score", 3);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * Does nothing for an empty package name. NEW_TASK is needed because the context passed in is
     * the application context, not an activity. Any failure, such as the store app not being
     * installed, shows a toast.
     */
    public void launchAppDetail(Context context, String appPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending"); // Google Play应用商店包名
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "jump error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * resolveActivity checks that some app can open the web link before it is started, so a
     * missing handler gives the toast instead of an exception. The link is started from this
     * activity rather than from context.
     */
    public void launchDevDetail(Context context, String devName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + devName));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "jump error", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "jump error", Toast.LENGTH_SHORT).show();
        }
    }
}
