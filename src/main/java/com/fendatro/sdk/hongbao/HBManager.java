/*
 * Downloads up to four logo images whose URLs come from BaseInfo, saves each locally through
 * HBFileUtils, and once four saves have succeeded asks FloatView on the main thread to use them.
 * The constructor collects the non-empty URLs and creates the thread pool only if there is at
 * least one. downloadImg then submits one task per URL.
 */
package com.fendatro.sdk.hongbao;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.fendatro.SDK;
import com.fendatro.sdk.floatView.FloatView;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.net.image.DownloadImgUtils;
import com.fendatro.sdk.net.status.BaseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统一处理所有hb的下载展示问题
 */

public class HBManager {
    private ThreadPoolExecutor threadPoolExecutor ;
    /**
     * Holds zero to four URLs, in the order big, big red, small, small red.
     */
    List<String> urls = new ArrayList<>();

    /**
     * Counts successful saves across worker threads; with fewer than four URLs it cannot reach the
     * threshold of 4, so sethongbao is not posted from here.
     */
    private AtomicInteger overLoadNumber = new AtomicInteger(0);

    public HBManager(){
        if (!TextUtils.isEmpty(BaseInfo.logo_url_big)) urls.add(BaseInfo.logo_url_big);
        if (!TextUtils.isEmpty(BaseInfo.logo_url_big_red)) urls.add(BaseInfo.logo_url_big_red);
        if (!TextUtils.isEmpty(BaseInfo.logo_url_small)) urls.add(BaseInfo.logo_url_small);
        if (!TextUtils.isEmpty(BaseInfo.logo_url_small_red)) urls.add(BaseInfo.logo_url_small_red);
        if (urls.size() == 0) {
            return;
        } else {
            // Four core threads plus a queue of two can take all four tasks without rejection;
            // allowCoreThreadTimeOut lets even core threads end after one idle second.
            threadPoolExecutor = new ThreadPoolExecutor(4, 5, 1, TimeUnit.SECONDS,  new LinkedBlockingQueue<Runnable>(2));
            threadPoolExecutor.allowCoreThreadTimeOut(true);
        }
    }

    public void  downloadImg (){
        if (urls.size() == 0) return;
        for (int i =0 ; i < urls.size() ; ++i) {
            final String url = urls.get(i);
            if (TextUtils.isEmpty(url)) {
                Log.i("hongbao url is empty , so return");
                return;
            }
            // The pool is null only when no URL was present at construction.
            if (threadPoolExecutor == null) return;
            threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap b = DownloadImgUtils.downloadImgByUrl(url);
                    if (b != null) {
                        //存本地
                        boolean saved = HBFileUtils.save(b, url);
                        // Posting to the main thread needs a current Activity; if it is null the
                        // count still rises but no update is posted.
                        if (saved && overLoadNumber.incrementAndGet() >= 4 && SDK.getInstance().getActivity() != null) {
                            synchronized (HBManager.class) {
                                SDK.getInstance().runOnMainThread(SDK.getInstance().getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        FloatView.getInstance().sethongbao();
                                    }
                                });
                            }

                        }
                    }
                }
            });
        }
    }

}
