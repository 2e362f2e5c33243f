/*
 * Shows a recommendation list built from the JSON string passed in the launching intent under
 * "data", whose "data" array feeds a RecyclerView through the XZPenskter adapter, below a fixed
 * header. Tapping an item opens that item's Play Store page when an app can handle it, then writes
 * the item's fields into XZPTorManager preferences and closes the screen. The other public methods
 * take a single View, the signature Android uses for onClick handlers declared in layouts. One
 * opens this app's own store listing, one offers a share message that can be copied to the
 * clipboard, and one closes the screen.
 */
package com.evveren.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XZPNelDuoAc extends AppCompatActivity {
    private ProgressBar progressBar;
    private InterstitialAd interstitialAd;
    private String text;
    private JSONArray dataArray;
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xzp_duoview);
        // 初始化Google Mobile Ads SDK
        MobileAds.initialize(this);
        progressBar = findViewById(R.id.LtdmView);
        rootLayout = findViewById(R.id.root);
        // 获取传入的文本
        Intent intent = getIntent();

        String jsonStr = intent.getStringExtra("data");

        // With no extra or an empty one, nothing below runs and the layout from xzp_duoview stays
        // exactly as inflated, with no list.
        if (!TextUtils.isEmpty(jsonStr)) {
            // Only the two parsing calls can throw JSONException, and both run before
            // removeAllViews, so a malformed string or one without a "data" array leaves the
            // inflated layout untouched and the error is only printed.
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // The click handlers receive one JSONObject per item and read it with optString,
                // which gives an empty string for a missing field rather than throwing.
                dataArray = jsonObject.getJSONArray("data");
                // 清空根布局中的所有内容
                rootLayout.removeAllViews();

                // Header and list are built in code in place of whatever the layout held;
                // setPadding takes raw pixels, while setTextSize(20.0f) is in scaled pixels.
                TextView headerView = new TextView(XZPNelDuoAc.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                headerView.setPadding(30, 30, 30, 30);
                headerView.setTextSize(20.0f);
                headerView.setTextColor(Color.parseColor("#000000"));
                headerView.setLayoutParams(layoutParams);
                headerView.setBackgroundColor(Color.parseColor("#ffffff"));
                headerView.setText("更多優秀App推薦");
                // 将新创建的 TextView 添加到根布局中
                rootLayout.addView(headerView);

                RecyclerView recyclerView = new RecyclerView(XZPNelDuoAc.this);
                // MATCH_PARENT height lets the list take the space left under the header inside
                // the root LinearLayout.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                recyclerView.setLayoutParams(lp);
                rootLayout.addView(recyclerView);

                // The adapter gets the same array held in dataArray, so both refer to the parsed
                // items.
                XZPenskter adapter = new XZPenskter(XZPNelDuoAc.this, dataArray);
                recyclerView.setLayoutManager(new LinearLayoutManager(XZPNelDuoAc.this));
                recyclerView.setAdapter(adapter);

                // This listener is not given to the adapter; it runs only from the adapter's
                // listener below, after the store link is tried, so saving and finish() happen
                // even when no app can open the link.
                XZPenskter.OnMyItemClickListener saveItem = new XZPenskter.OnMyItemClickListener() {
                    @Override
                    public void onItemClick(JSONObject data) {
                        Log.e("test", "onItemClick:" + data.toString());
                        // 处理 RecyclerView 项的点击事件并传递数据
                        XZPTorManager.DanLiFunc(XZPNelDuoAc.this).putString("logo", data.optString("logo_url"));
                        XZPTorManager.DanLiFunc(XZPNelDuoAc.this).putString("name", data.optString("name"));
                        XZPTorManager.DanLiFunc(XZPNelDuoAc.this).putString("desc", data.optString("description"));
                        // The item's gxrl_title field is stored under the key "url", not under its
                        // own name.
                        XZPTorManager.DanLiFunc(XZPNelDuoAc.this).putString("url", data.optString("gxrl_title"));
                        XZPTorManager.DanLiFunc(XZPNelDuoAc.this).putString("pkg", data.optString("pkg"));
                        // Each putString above has already been applied through the shared editor,
                        // so the values are written before the screen closes.
                        finish();
                    }
                };
                // Opens the Play Store web page for the item's "pkg" when an app can open the
                // link, then saves the item and closes this screen.
                adapter.setOnMyItemClickListener(new XZPenskter.OnMyItemClickListener() {
                    @Override
                    public void onItemClick(JSONObject data) {
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                        storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + data.optString("pkg")));
                        if (storeIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(storeIntent);
                        }
                        // Running after startActivity means this screen finishes while the store
                        // page opens over it.
                        saveItem.onItemClick(data);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Both URIs end in details?id= followed by getPackageName(), so they point at this app's own
     * listing, not at a list item. If neither intent resolves, the method does nothing.
     */
    public void LsrtEvent(View view) {
        try {
            // Open Google Play Store with the app's package name
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + getPackageName()));
            if (marketIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(marketIntent);
            } else {
                // Open Google Play Store in a browser if the Play Store app is not installed
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                if (browserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browserIntent);
                }
            }
        } catch (ActivityNotFoundException e) {
            // No Google Play Store or a browser available on the device
            Log.e("app", "GoogleMarket Intent not found");
        }
    }

    /**
     * The positive button copies the message as plain text and shows a toast; the negative button
     * has a null listener, so it only dismisses the dialog.
     */
    public void HcbrFunc(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("我在玩這個遊戲,您也來玩吧。下載地址：https://play.google.com/store/apps/details?id=" + this.getPackageName());
        builder.setPositiveButton("復製以上文字", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The message is built again here instead of read from the dialog, so both
                // literals must be changed together to keep the dialog text and the copied text
                // the same.
                ClipData clip = ClipData.newPlainText("Label", "我在玩這個遊戲,您也來玩吧。下載地址：https://play.google.com/store/apps/details?id=" + XZPNelDuoAc.this.getPackageName());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(XZPNelDuoAc.this, "復製到剪貼板成功", Toast.LENGTH_SHORT).show();

            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Closes the screen without writing anything to XZPTorManager.
     */
    public void HueyFunc(View view) {
        finish();
    }

}
