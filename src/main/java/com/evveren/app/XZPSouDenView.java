/*
 * Shows a banner ad and offers actions that each load and show an interstitial ad before moving
 * on, whatever the ad outcome. HbdeEvent goes to XZPNeiRknVC and finishes this screen, while
 * JateClick fetches a JSON list over HTTP on a background thread and opens XZPNelDuoAc with it,
 * leaving this screen in the back stack. The progress bar is shown while the ad loads and is
 * hidden when the ad is dismissed, fails to show or fails to load. A share dialog can copy a
 * message with this app's store address to the clipboard.
 */
package com.evveren.app;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XZPSouDenView extends AppCompatActivity {
    /**
     * Loaded once in onCreate; no other method touches it.
     */
    private AdView bannerAd;
    /**
     * Shared by both ad flows: each load overwrites it, and a failed load sets it back to null.
     */
    private InterstitialAd interstitialAd;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xzp_souview);
        // 初始化Google Mobile Ads SDK
        MobileAds.initialize(this);
        bannerAd = findViewById(R.id.MdtView);
        // 创建一个新的AdRequest用于加载广告
        AdRequest adRequest = new AdRequest.Builder().build();
        // 加载广告
        bannerAd.loadAd(adRequest);
        progressBar = findViewById(R.id.HgdrtView);
    }

    public void HbdeEvent(View view) {
        progressBar.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Both flows read the same ad unit id from the CYAdName string resource.
        String adUnitId = getResources().getString(R.string.CYAdName);
        // Each outcome (dismissed, failed to show, failed to load) ends the same way: hide the
        // progress bar, start XZPNeiRknVC and finish this activity.
        InterstitialAd.load(this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
                // The callback is attached before show() so that the dismiss and failure events
                // reach this activity.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // 广告被关闭时调用。
                        super.onAdDismissedFullScreenContent();
                        progressBar.setVisibility(View.GONE);
                        Intent intent = new Intent(XZPSouDenView.this, XZPNeiRknVC.class);
                        startActivity(intent);
                        XZPSouDenView.this.finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                        // 在广告尝试在全屏内容中显示时失败时调用。
                        super.onAdFailedToShowFullScreenContent(error);
                        progressBar.setVisibility(View.GONE);
                        Intent intent = new Intent(XZPSouDenView.this, XZPNeiRknVC.class);
                        startActivity(intent);
                        XZPSouDenView.this.finish();
                    }
                });
                if (interstitialAd != null) {
                    // 显示全屏广告
                    interstitialAd.show(XZPSouDenView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                progressBar.setVisibility(View.GONE);
                // Cleared so a failed load does not leave an earlier ad in the field.
                interstitialAd = null;
                Intent intent = new Intent(XZPSouDenView.this, XZPNeiRknVC.class);
                startActivity(intent);
                XZPSouDenView.this.finish();
            }
        });
    }

    public void MzerEvent(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("我在玩這個遊戲,您也來玩吧。下載地址：https://play.google.com/store/apps/details?id=" + this.getPackageName());
        builder.setPositiveButton("復製以上文字", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", "我在玩這個遊戲,您也來玩吧。下載地址：https://play.google.com/store/apps/details?id=" + XZPSouDenView.this.getPackageName());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(XZPSouDenView.this, "復製到剪貼板成功", Toast.LENGTH_SHORT).show();

            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same load-and-show sequence as HbdeEvent, but every outcome calls rizideEvent instead and
     * this activity is not finished.
     */
    public void JateClick(View view) {
        progressBar.setVisibility(View.VISIBLE);
        // 加载全屏广告
        AdRequest adRequest = new AdRequest.Builder().build();
        String adUnitId = getResources().getString(R.string.CYAdName);
        InterstitialAd.load(this, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // 广告被关闭时调用。
                        super.onAdDismissedFullScreenContent();
                        progressBar.setVisibility(View.GONE);
                        // Called on the main thread from the ad callback; rizideEvent moves the
                        // network work to its own thread.
                        rizideEvent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                        // 在广告尝试在全屏内容中显示时失败时调用。
                        super.onAdFailedToShowFullScreenContent(error);
                        progressBar.setVisibility(View.GONE);
                        rizideEvent();
                    }
                });
                if (interstitialAd != null) {
                    // 显示全屏广告
                    interstitialAd.show(XZPSouDenView.this);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                progressBar.setVisibility(View.GONE);
                interstitialAd = null;
                rizideEvent();
            }
        });
    }

    /**
     * The download runs on a new thread because Android throws NetworkOnMainThreadException for
     * network calls on the main thread; each outcome returns to the main thread with runOnUiThread
     * to start XZPNelDuoAc. A non-empty body is passed as the "data" extra; a null or empty body,
     * or any exception, starts the screen without the extra, where it keeps its inflated layout
     * and builds no list.
     */
    public void rizideEvent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://data.example/apps/list.json";
                    String response = downloadString(url);
                    // TextUtils.isEmpty also covers the null that downloadString returns for a
                    // non-200 status.
                    if (!TextUtils.isEmpty(response)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(XZPSouDenView.this, XZPNelDuoAc.class);
                                // response is effectively final, which lets the inner Runnable
                                // capture it.
                                intent.putExtra("data", response);
                                startActivity(intent);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(XZPSouDenView.this, XZPNelDuoAc.class);
                                startActivity(intent);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Catches malformed URLs, timeouts and I/O errors alike; the user still
                    // reaches the list screen, only without data.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(XZPSouDenView.this, XZPNelDuoAc.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Only the connect timeout is set, at 5000 ms; reads use the connection's default read
     * timeout.
     */
    private String downloadString(String urlStr) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        // getResponseCode sends the request, so connection failures surface here as exceptions
        // rather than as a status code.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            byte[] bytes = readAllBytes(conn.getInputStream());
            // Only a 200 response yields a body, decoded as UTF-8; any other status falls through
            // to null.
            return new String(bytes, "UTF-8");
        } else {
            return null;
        }
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1 at the end, writing
     * only len bytes each time because a chunk can be partial; for example, a 2500-byte body might
     * arrive as 1024, 1024 and 452.
     */
    private byte[] readAllBytes(InputStream is) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        return baos.toByteArray();
    }
}
