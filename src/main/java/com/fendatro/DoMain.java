/*
 * Picks a working server domain set for the SDK by posting an "update" request, and falls back to
 * cached domains when requests fail. doMain stores the activity and callback and starts checkMain.
 * On a response, the domain lists are saved to a file and to preferences, BaseService's current
 * domains may be switched with a repeat request, and server flags go into BaseInfo and
 * LogReportUtils. On an error, the cached lists are merged, deduplicated and walked by
 * doMainIndex, one entry per failed request, until the index runs out, and then failure is
 * reported. The instance, its index and BaseService's static domain fields are shared by every
 * retry.
 */
package com.fendatro;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.CacheUrls;
import com.fendatro.sdk.model.Initialation;
import com.fendatro.sdk.net.http.CallBackAdapter;
import com.fendatro.sdk.net.service.BaseService;
import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.FileIODriver;
import com.fendatro.sdk.utils.FileIOUtils;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DoMain {
    /**
     * Position in the merged cached lists that the next failed request will try. It is only
     * incremented, and doMain does not reset it, so a later doMain call continues the walk from
     * where the previous one stopped.
     */
    private int doMainIndex = 0;
    private Activity activity;
    private IDomainCallback iDomainCallback;
    private static DoMain doMain;

    public static DoMain getInstance() {
        // The single instance is created on the first getInstance call and reused afterwards, so
        // doMainIndex keeps its value across calls.
        if (null == doMain)
            doMain = new DoMain();
        return doMain;
    }

    public void doMain(Activity mActivity, IDomainCallback callback) {
        // The stored activity and callback are used by every later response handler, including
        // those of retried requests, so a new doMain call redirects all pending results.
        this.activity = mActivity;
        this.iDomainCallback = callback;
        checkMain();
    }

    private void checkMain() {
        // The request goes to whatever domains BaseService currently holds. Both handlers below
        // may change those domains and call checkMain again, so one doMain call can produce a
        // chain of requests before the callback fires.
        HttpUtils.getInstance()
                .postBASE_URL()
                .addDo("update")
                .isShowprogressDia(activity, false).build()
                .execute(new CallBackAdapter<Initialation>(Initialation.class) {
                    @Override
                    protected void onNext(Initialation t) {
                        if (t.getInfo().getWhole_domain_list() != null) {
                            // The whole list is written to domain.ini and each list goes under its
                            // own preferences key; onError reads both sources back when a later
                            // request fails.
                            FileIODriver fileIODriver = new FileIODriver.Builder().setObject(t.getInfo().getWhole_domain_list()).setFileName("domain.ini").build();
                            FileIOUtils.getInstance().write(activity, fileIODriver);
                            SPUtils.putList(activity, "DOMAIN_FACE_LIST", t.getInfo().getWhole_domain_list().getFace());
                            SPUtils.putList(activity, "DOMAIN_POSTER_LIST", t.getInfo().getWhole_domain_list().getPoster());
                            SPUtils.putList(activity, "DOMAIN_ADNOTIFY_LIST", t.getInfo().getWhole_domain_list().getAdnotify());
                            SPUtils.putList(activity, "DOMAIN_BDLOGS_LIST", t.getInfo().getWhole_domain_list().getBdlogs());
                            SPUtils.putList(activity, "DOMAIN_IMAGE_LIST", t.getInfo().getWhole_domain_list().getImage());
                            // A domain_status of 1 ends the flow with success. Any other value
                            // points BaseService at index 0 of every list and repeats the request
                            // against those domains.
                            if (t.getInfo().getDomain_status() == 1) {
                                iDomainCallback.onFinish(true, t);
                            } else if (null != t.getInfo().getWhole_domain_list()) {
                                // Switch to the first domain of each list and check again
                                BaseService.COMMON_DOMAIN_FACE = t.getInfo().getWhole_domain_list().getFace().get(0);
                                BaseService.COMMON_DOMAIN_ADNOTIFY = t.getInfo().getWhole_domain_list().getAdnotify().get(0);
                                BaseService.COMMON_DOMAIN_BDLOGS = t.getInfo().getWhole_domain_list().getBdlogs().get(0);
                                BaseService.COMMON_DOMAIN_IMAGE = t.getInfo().getWhole_domain_list().getImage().get(0);
                                BaseService.COMMON_DOMAIN_POSTER = t.getInfo().getWhole_domain_list().getPoster().get(0);
                                checkMain();
                            }
                        } else{
                            // A response that carries no domain list is reported as a success with
                            // the response as it is.
                            iDomainCallback.onFinish(true,t);
                        }

                        // This runs after any domain switch above, so the reset picks up the
                        // domains that were just assigned.
                        LogReportUtils.getDefault().reSetUrl();

                        if (t!=null && t.getInfo()!=null) {
                            // These login, registration and account-cancel settings are copied
                            // into BaseInfo static fields, where other code reads them.
                            BaseInfo.check_reg_virtual = t.getInfo().getCheck_reg_virtual();
                            BaseInfo.check_login_virtual = t.getInfo().getCheck_login_virtual();
                            BaseInfo.check_reg_virtual_url = t.getInfo().getCheck_reg_virtual_url();
                            BaseInfo.check_login_virtual_url = t.getInfo().getCheck_login_virtual_url();
                            BaseInfo.can_normal_reg = t.getInfo().getCan_normal_reg();
                            BaseInfo.can_normal_login = t.getInfo().getCan_normal_login();
                            BaseInfo.can_mobile_login = t.getInfo().getCan_mobile_login();
                            BaseInfo.virtual_check_type = t.getInfo().getVirtual_check_type();
                            BaseInfo.local_check_key = t.getInfo().getLocal_check_key();
                            BaseInfo.account_cancel_url = t.getInfo().getAccount_cancel_url();
                            BaseInfo.is_show_account_cancel = t.getInfo().getIs_show_account_cancel();
                            // The heartbeat settings are sent to LogReportUtils only when the
                            // agreement URL is non-empty. Otherwise the agreement URL and the
                            // BaseInfo display flags keep their earlier values.
                            if (!TextUtils.isEmpty(t.getInfo().getAgreement_url())){
                                BaseInfo.argeement_url = t.getInfo().getAgreement_url();

                                Map<String, Object> map = new HashMap<>();
                                map.put("heart_time", t.getInfo().getHeart_time());
                                map.put("use_heart", t.getInfo().getUse_heart());
                                map.put("appsInfo_time", t.getInfo().getCheck_info_time());

                                // Only a value of 1 turns each display flag on; any other value
                                // turns it off.
                                BaseInfo.isCustomShow = t.getInfo().getConfig().getSCus() == 1;
                                BaseInfo.isMsgShow = t.getInfo().getConfig().getMCus() == 1;
                                Log.i("t.getInfo().getConfig().getSCus() = "+ t.getInfo().getConfig().getSCus());
                                Log.i("t.getInfo().getConfig().getMCus() = "+ t.getInfo().getConfig().getMCus());

                                map.put("heart_custom_status", t.getInfo().getConfig().getSCus());
                                map.put("heart_message_status", t.getInfo().getConfig().getMCus());

                                LogReportUtils.getDefault().setData(map);
                            }
                        }
                    }

                    @Override
                    protected void onError(int errorCode, String errorMsg, String requestId) {
                        // Fall back to cached domain lists and retry with the next domain
                        FileIODriver fileIODriver = new FileIODriver.Builder().setFileName("domain.ini").build();
                        // The cached object from domain.ini is cast to the domain-list type, and
                        // its lists are appended when the file yields one.
                        Initialation.InfoBean.WholeDomainListBean domain_list_bean = ((Initialation.InfoBean.WholeDomainListBean) FileIOUtils.getInstance().readObject(activity, fileIODriver));
                        if (null != domain_list_bean) {
                            putList(BaseService.getDOMAIN_FACES(), domain_list_bean.getFace());
                            putList(BaseService.getDOMAIN_ADNOTIFYS(), domain_list_bean.getAdnotify());
                            putList(BaseService.getDOMAIN_BDLOGSS(), domain_list_bean.getBdlogs());
                            putList(BaseService.getDOMAIN_IMAGES(), domain_list_bean.getImage());
                            putList(BaseService.getDOMAIN_POSTERS(), domain_list_bean.getPoster());
                        }
                        // The preference lists are appended after the file lists, so file entries
                        // come first and keep their place after deduplication.
                        putList(BaseService.getDOMAIN_FACES(), SPUtils.getList(activity, "DOMAIN_FACE_LIST"));
                        putList(BaseService.getDOMAIN_ADNOTIFYS(), SPUtils.getList(activity, "DOMAIN_ADNOTIFY_LIST"));
                        putList(BaseService.getDOMAIN_BDLOGSS(), SPUtils.getList(activity, "DOMAIN_BDLOGS_LIST"));
                        putList(BaseService.getDOMAIN_IMAGES(), SPUtils.getList(activity, "DOMAIN_IMAGE_LIST"));
                        putList(BaseService.getDOMAIN_POSTERS(), SPUtils.getList(activity, "DOMAIN_POSTER_LIST"));
                        CacheUrls urls = new CacheUrls();
                        // putList appends to BaseService's lists, so entries repeat across
                        // retries. removeDulplicate keeps one copy of each, in first-seen order.
                        urls.setCacheFaces(removeDulplicate(BaseService.getDOMAIN_FACES()));
                        urls.setCacheAdnotifys(removeDulplicate(BaseService.getDOMAIN_ADNOTIFYS()));
                        urls.setCacheBdlogss(removeDulplicate(BaseService.getDOMAIN_BDLOGSS()));
                        urls.setCacheImages(removeDulplicate(BaseService.getDOMAIN_IMAGES()));
                        urls.setCachePosters(removeDulplicate(BaseService.getDOMAIN_POSTERS()));
                        // With nothing cached to try, failure is reported at once and no toast is
                        // shown.
                        if (urls.isEmpty()) {
                            iDomainCallback.onFinish(false, null);
                            return;
                        }
                        // Each list whose size exceeds the index switches to the entry at that
                        // index, and shorter lists keep their current domain. For example, at
                        // index 1 with faces [a, b] and posters [p], the face domain becomes b and
                        // the poster domain stays p.
                        if (doMainIndex < urls.getSize()) {
                            if (urls.getCacheFaces() != null && urls.getCacheFaces().size() > 0) {
                                if (doMainIndex < urls.getCacheFaces().size()) {
                                    BaseService.COMMON_DOMAIN_FACE = urls.getCacheFaces().get(doMainIndex);
                                }
                            }
                            if (urls.getCacheAdnotifys() != null && urls.getCacheAdnotifys().size() > 0) {
                                if (doMainIndex < urls.getCacheAdnotifys().size()) {
                                    BaseService.COMMON_DOMAIN_ADNOTIFY = urls.getCacheAdnotifys().get(doMainIndex);
                                }
                            }
                            if (urls.getCacheBdlogss() != null && urls.getCacheBdlogss().size() > 0) {
                                if (doMainIndex < urls.getCacheBdlogss().size()) {
                                    BaseService.COMMON_DOMAIN_BDLOGS = urls.getCacheBdlogss().get(doMainIndex);
                                }
                            }
                            if (urls.getCacheImages() != null && urls.getCacheImages().size() > 0) {
                                if (doMainIndex < urls.getCacheImages().size()) {
                                    BaseService.COMMON_DOMAIN_IMAGE = urls.getCacheImages().get(doMainIndex);
                                }
                            }
                            if (urls.getCachePosters() != null && urls.getCachePosters().size() > 0) {
                                if (doMainIndex < urls.getCachePosters().size()) {
                                    BaseService.COMMON_DOMAIN_POSTER = urls.getCachePosters().get(doMainIndex);
                                }
                            }
                            // The index is advanced before the retry, so the next error tries the
                            // following entry instead of repeating this one.
                            doMainIndex++;
                            checkMain();
                            return;
                        }
                        // Once the index has passed getSize, the server's error message and
                        // request id are shown to the user and failure is reported.
                        String message = errorMsg + "\n" + "requestId :" + requestId;
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        iDomainCallback.onFinish(false, null);
                    }
                });

    }

    public void test(){
        // This repeats the cache merge from onError and logs each deduplicated poster URL. It
        // still appends to BaseService's lists, but it does not switch the current domains, make a
        // request or call the callback.
        FileIODriver fileIODriver = new FileIODriver.Builder().setFileName("domain.ini").build();
        Initialation.InfoBean.WholeDomainListBean domain_list_bean = ((Initialation.InfoBean.WholeDomainListBean) FileIOUtils.getInstance().readObject(activity, fileIODriver));
        if (null != domain_list_bean) {
            putList(BaseService.getDOMAIN_FACES(), domain_list_bean.getFace());
            putList(BaseService.getDOMAIN_ADNOTIFYS(), domain_list_bean.getAdnotify());
            putList(BaseService.getDOMAIN_BDLOGSS(), domain_list_bean.getBdlogs());
            putList(BaseService.getDOMAIN_IMAGES(), domain_list_bean.getImage());
            putList(BaseService.getDOMAIN_POSTERS(), domain_list_bean.getPoster());
        }
        putList(BaseService.getDOMAIN_FACES(), SPUtils.getList(activity, "DOMAIN_FACE_LIST"));
        putList(BaseService.getDOMAIN_ADNOTIFYS(), SPUtils.getList(activity, "DOMAIN_ADNOTIFY_LIST"));
        putList(BaseService.getDOMAIN_BDLOGSS(), SPUtils.getList(activity, "DOMAIN_BDLOGS_LIST"));
        putList(BaseService.getDOMAIN_IMAGES(), SPUtils.getList(activity, "DOMAIN_IMAGE_LIST"));
        putList(BaseService.getDOMAIN_POSTERS(), SPUtils.getList(activity, "DOMAIN_POSTER_LIST"));
        CacheUrls urls = new CacheUrls();
        urls.setCacheFaces(removeDulplicate(BaseService.getDOMAIN_FACES()));
        urls.setCacheAdnotifys(removeDulplicate(BaseService.getDOMAIN_ADNOTIFYS()));
        urls.setCacheBdlogss(removeDulplicate(BaseService.getDOMAIN_BDLOGSS()));
        urls.setCacheImages(removeDulplicate(BaseService.getDOMAIN_IMAGES()));
        List<String> strList = removeDulplicate1(BaseService.getDOMAIN_POSTERS());
        for (String str : strList) {
            Log.i("test success url collection3 = " + str);
        }
        urls.setCachePosters(strList);
    }

    private void getbackupUrltest() {
    }

    private void putList(List<String> cache, List<String> source) {
        // A null or empty source is skipped. The cache list must not be null, because addAll is
        // called on it.
        if (source != null && source.size() > 0) {
            cache.addAll(source);
        }
    }

    /**
     * HashSet.add returns false for a value already seen, so only first occurrences are kept in
     * order; for example, [a, b, a] becomes [a, b]. A null list throws NullPointerException in the
     * loop.
     */
    private List<String> removeDulplicate(List<String> list) {
        Set<String> set = new HashSet();
        List<String> newList = new ArrayList();
        for (String str : list) {
            if (set.add(str)) {
                newList.add(str);
            }
        }
        return newList;
    }

    /**
     * This works the same way as removeDulplicate, and test uses it for the poster list.
     */
    private List<String> removeDulplicate1(List<String> list) {
        Set<String> set = new HashSet();
        List<String> newList = new ArrayList();
        for (String str : list) {
            if (set.add(str)) {
                newList.add(str);
            }
        }
        return newList;
    }

    /**
     * Receives the outcome of the domain check. On success it gets true with the server response,
     * and on failure it gets false with null.
     */
    public interface IDomainCallback {
        void onFinish(boolean success, Initialation t);
    }
}
