/*
 * Runs a one-way startup consent chain: an optional privacy agreement dialog, an optional log
 * consent dialog, then runtime permission requests one group at a time, ending in a
 * PermissionListern callback. Progress is stored through SPUtils under the AGREEMENT, LOG and
 * FIRST keys and under each group's first permission name, so steps passed on an earlier launch
 * are skipped or handled differently. checkPermission is the hub: each dialog answer, request
 * result and return from the settings screen calls it again, until prepareStartActivity ends the
 * chain. The host Activity must forward onActivityResult here, or the settings path never resumes.
 */
package com.fendatro.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.fendatro.sdk.dialog.CommomDialog;
import com.fendatro.sdk.dialog.TemporaryAgreementDialog;
import com.fendatro.sdk.model.Initialation;
import com.fendatro.sdk.utils.HttpUtils;
import com.fendatro.sdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/****
 * 权限申请流程
 ****/
public class PermissionDataManager {
    /**
     * Used both as a stored key and as the value written under the LOG key.
     */
    private final String AGREEMENT = "agreement";
    private final String LOG = "log";
    /**
     * Stored once the flow finishes; while it is empty, initPermissionData builds both groups
     * instead of storage alone.
     */
    public static final String FIRST = "FIRST";
    private Activity activity;
    /**
     * Ordered groups: index 0 is storage and index 1 is phone state when built. checkPermission
     * scans them in this order, and callbacks address them by index.
     */
    private List<PermissionTips> mPermissionTips;
    private Initialation.InfoBean.PrivacyAgreementConfigBean dataDTO;
    private PermissionListern permissionListern;
    /**
     * Builds the permission list at once, so config and its auth sub-objects must be non-null.
     */
    public PermissionDataManager(Activity activity, Initialation.InfoBean.PrivacyAgreementConfigBean config) {
        this.activity = activity;
        this.dataDTO = config;
        initPermissionData();
    }
    /**
     * Set once checkPermission finds any group to handle and never cleared, so
     * prepareStartActivity reports 200 rather than 203.
     */
    private boolean hasApplayPermission;
    /**
     * Per-group state. result is -100 before any answer this session, -1 after a refusal and 1
     * after a grant. isShowDialog 1 shows the explanation dialog first, and 0 goes straight to the
     * system request.
     */
    class PermissionTips {
        public String content;
        public String content2;
        public String title;
        public boolean isMust;
        public boolean isRepeat;
        public String[] permissions;
        public boolean isFirstRequest = true;
        public int result = -100;
        public int isShowDialog = 1;
        public PermissionTips() {
        }
    }
    public void setPermissionListern(PermissionListern permissionListern) {
        this.permissionListern = permissionListern;
    }
    /**
     * onPermissionSucc receives 200 when the chain finished after making requests, or after
     * agreement or log consent below API 23. It receives 202 when an optional group is declined,
     * and 203 when no request was needed.
     */
    public interface PermissionListern {
        void onPermissionSucc(int requestCode, String msg);
        void onPermissionReject(int requestCode, String msg);
    }
    private void initPermissionData() {
        mPermissionTips = new ArrayList<>();
        //申请的权限：内部储存、imei号
        List<String[]> permissionMust = new ArrayList<>();
        permissionMust.add(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE});
        permissionMust.add(new String[]{Manifest.permission.READ_PHONE_STATE});
        String cancelType = dataDTO.getAuth_imei().getCancel_type();
        // Storage is always required. Phone state is required only when the IMEI cancel type is
        // exactly "EXIT_GAME"; a null or empty type gives false. Example: "EXIT_GAME" gives {true,
        // true}, and anything else gives {true, false}.
        boolean[] isMust = new boolean[]{true, TextUtils.isEmpty(cancelType) ? false : cancelType.equals("EXIT_GAME")};
        // title, content and content2 are indexed in parallel with permissionMust, so index 0
        // describes storage and index 1 describes phone state.
        String[] title = new String[]{dataDTO.getAuth_store().getTitle(),
                dataDTO.getAuth_imei().getTitle()};
        String[] content = new String[]{
                dataDTO.getAuth_store().getContent(),
                dataDTO.getAuth_imei().getContent()};
        String[] content2 = new String[]{
                dataDTO.getAuth_store_desc().getContent(),
                dataDTO.getAuth_imei_desc().getContent()};
        // Until the first run's flow ends and stores FIRST, both storage and phone-state are
        // requested; after that only storage is.
        if (TextUtils.isEmpty((String) SPUtils.get(activity, FIRST, ""))) {
            for (int i = 0; i < permissionMust.size(); i++) {
                PermissionTips permissionTip = new PermissionTips();
                permissionTip.title = title[i];
                permissionTip.content = content[i];
                permissionTip.content2 = content2[i];
                permissionTip.isMust = isMust[i];
                permissionTip.isRepeat = true;
                permissionTip.permissions = permissionMust.get(i);
                // A non-empty value means showPermissionDialog requested this group on an earlier
                // launch, so checkPermission will consult the system rationale flag instead of
                // treating the group as new.
                if (!TextUtils.isEmpty((String) SPUtils.get(activity, permissionTip.permissions[0], ""))) {
                    permissionTip.isFirstRequest = false;
                }
                if (i == 0) {
                    permissionTip.isShowDialog = dataDTO.getAuth_store_desc_status();
                } else if (i == 1) {
                    permissionTip.isShowDialog = dataDTO.getAuth_imei_desc_status();
                }
                mPermissionTips.add(permissionTip);
            }
        } else {
            // isFirstRequest keeps its default true here, so an ungranted storage group always
            // starts on the explanation path.
            PermissionTips permissionTip = new PermissionTips();
            permissionTip.title = title[0];
            permissionTip.content = content[0];
            permissionTip.content2 = content2[0];
            permissionTip.isMust = isMust[0];
            permissionTip.isRepeat = true;
            permissionTip.isShowDialog = dataDTO.getAuth_store_desc_status();
            permissionTip.permissions = permissionMust.get(0);
            mPermissionTips.add(permissionTip);
        }
    }
    /**
     * 显示最初的协议弹窗
     */
    public void initShowAgreementDialog() {
        // Agreement flag 1 always shows the agreement dialog. Otherwise the log step runs if LOG
        // was never stored; after that, permissions are checked on API 23 and up, while older
        // devices report 203 at once.
        if (dataDTO.getIs_show_privacy_agreement() == 1) {
            //用户协议
            showAgreementDialog();
        } else {
            //免协议
            if (TextUtils.isEmpty((String) SPUtils.get(activity, LOG, ""))) {
                //是否显示log认证
                showLogDialog();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission();
                } else {
                    if (permissionListern != null) {
                        permissionListern.onPermissionSucc(203, "无需走权限申请流程");
                    }
                }
            }
        }
    }
    /**
     * 官方包的判断标准，0:未开启 1：开启
     * auth_log_status  是否开启log认证
     * auth_imei_desc_status  是否开启imei认证
     * auth_imei_status   是否开启查询imei信息
     * auth_store_desc_status      是否开启存储认证
     * auth_store_status   是否开启查询存储权限
     * @return
     */
    public boolean isOfficialPackage() {
        // Returns false only when all five statuses are 0. Example: every status 0 except
        // auth_log_status set to 1 gives true.
        return !(dataDTO.getAuth_log_status() == 0 && dataDTO.getAuth_imei_desc_status() == 0
                && dataDTO.getAuth_imei_status() == 0 && dataDTO.getAuth_store_desc_status() == 0
                && dataDTO.getAuth_store_status() == 0);
    }
    /**
     * 显示隐私协议弹窗
     */
    private void showAgreementDialog() {
        //协议是否显示
        if (dataDTO.getIs_show_privacy_agreement() == 1) {
            // The dialog receives the whole config as a Parcelable argument under the key
            // "PermissionDataManager".
            final TemporaryAgreementDialog dialog = new TemporaryAgreementDialog();
            Bundle arguments = new Bundle();
            arguments.putParcelable("PermissionDataManager", dataDTO);
            dialog.setArguments(arguments);
            dialog.setOnButtonClickListener(new TemporaryAgreementDialog.OnButtonClickListener() {
                //退出游戏
                @Override
                public void onLeftButtonClick() {
                    System.exit(0);
                }
               //继续游戏
                @Override
                public void onRightButtonClick() {
                    // Accepting posts the read statistic and then continues to the log step.
                    alreadyReadPrivacy();
                    agreementResult();
                }
            });
            dialog.setCancelable(false);
            dialog.show(activity.getFragmentManager(), "TemporaryAgreementDialog");
        } else if (dataDTO.getIs_show_privacy_agreement() == 0) {
            agreementResult();
        }
    }
    /**
     * 已经读取协议处理
     */
    private void agreementResult() {
        // Records acceptance, then branches as initShowAgreementDialog does, except that devices
        // below API 23 get code 200.
        SPUtils.put(activity, AGREEMENT, AGREEMENT);
        if (TextUtils.isEmpty((String) SPUtils.get(activity, LOG, ""))) {
            //是否显示log认证
            showLogDialog();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermission();
            } else {
                if (permissionListern != null) {
                    permissionListern.onPermissionSucc(200, "权限获取成功");
                }
            }
        }
    }
    /**
     * 显示log认证弹窗
     */
    private void showLogDialog() {
        // Status 1 shows a non-cancelable dialog whose refuse button exits the process; status 0
        // skips straight to agreeLog.
        if (dataDTO.getAuth_log_status() == 1) {
            final CommomDialog commomDialog = new CommomDialog();
            commomDialog.setTitle(dataDTO.getAuth_log().getTitle())
                    .setContent(dataDTO.getAuth_log().getContent())
                    .setDiaCancelable(false).setRightText("同意")
                    .setLiftText("拒绝")
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            commomDialog.dismiss();
                            agreeLog();
                        }
                    }).setLiftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commomDialog.dismiss();
                    System.exit(0);
                }
            });
            commomDialog.show(activity.getFragmentManager(), "logdialog");
        } else if (dataDTO.getAuth_log_status() == 0) {
            //免log认证处理
            agreeLog();
        }
    }
    /**
     * 同意log
     */
    private void agreeLog() {
        // Storing a non-empty value under LOG makes later launches skip the log step.
        SPUtils.put(activity, LOG, AGREEMENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            if (permissionListern != null) {
                permissionListern.onPermissionSucc(200, "权限获取成功");
            }
        }
    }
    /**
     * Finds the first group, in list order, whose first permission is not granted, then decides
     * from its state which dialog to show or whether the flow is over. Example: on a first launch
     * with storage granted and phone state not, index 0 is skipped. Index 1, with result -100 and
     * isFirstRequest true, then opens the explanation dialog.
     */
    private void checkPermission() {
        int j = -1;
        PermissionTips permissionTip = null;
        //动态权限检查，找到第一个未授予且需要处理的权限
        for (int i = 0; i < mPermissionTips.size(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only each group's first permission is checked, so the storage group counts as
                // granted when WRITE_EXTERNAL_STORAGE is.
                if (ActivityCompat.checkSelfPermission(activity, mPermissionTips.get(i).permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    // Every group built in initPermissionData has isRepeat true, so this test
                    // holds for any ungranted group, refused ones included.
                    if ((mPermissionTips.get(i).result == -100) || mPermissionTips.get(i).isMust
                            || mPermissionTips.get(i).isRepeat) {
                        permissionTip = mPermissionTips.get(i);
                        j = i;
                        break;
                    }
                }
            }
        }
        if (permissionTip != null) {
            hasApplayPermission = true;
            if (permissionTip.result == -100) {
                // A group requested on an earlier launch, for which the system no longer reports a
                // rationale (as after the user chose not to be asked again), cannot get a system
                // dialog. It is therefore marked refused and sent to the settings prompt.
                if (permissionTip.isFirstRequest || ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionTip.permissions[0])) {
                    showPermissionTipsDialog(permissionTip, j);
                } else {
                    mPermissionTips.get(j).result = -1;
                    permissionTip.result = -1;
                    showPermissionConfirmDialog(permissionTip, j);
                }
            } else if (permissionTip.result == -1) {
                // After a refusal this session, the settings prompt is shown again each time the
                // scan lands on this group.
                if (permissionTip.isRepeat) {
                    //每次询问
                    showPermissionConfirmDialog(permissionTip, j);
                } else if (permissionTip.isMust) {
                    showPermissionConfirmDialog(permissionTip, j);
                } else {
                    prepareStartActivity();
                }
            } else {
                // A group marked granted whose permission still reads as not granted ends the flow
                // instead of looping.
                prepareStartActivity();
            }
        } else {
            prepareStartActivity();
        }
    }
    private void prepareStartActivity() {
        // Storing FIRST makes later launches build only the storage group.
        SPUtils.put(activity, FIRST, "first");
        if (permissionListern != null) {
            if (hasApplayPermission) {
                permissionListern.onPermissionSucc(200, "经过权限申请流程并且权限获取成功");
            } else {
                permissionListern.onPermissionSucc(203, "无需走权限申请流程");
            }
        }
    }
    /**
     * 关闭游戏或者去获去权限弹窗
     *
     * @param permissionTips
     * @param index
     */
    private void showPermissionConfirmDialog(final PermissionTips permissionTips, final int index) {
        // content2 is the message. A required group's button exits the process. An optional
        // group's button stores FIRST and reports 202; no further checkPermission call follows, so
        // the flow ends there. The other button opens this app's settings page.
        new AlertDialog.Builder(activity).setMessage(permissionTips.content2).setCancelable(false)
                .setPositiveButton(permissionTips.isMust ? "关闭" : "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (permissionTips.isMust) {
                            System.exit(0);
                        } else {
                            // The first run ends here too, as in prepareStartActivity.
                            SPUtils.put(activity, FIRST, "first");
                            if (permissionListern != null) {
                                if (permissionTips.isMust) {
                                    permissionListern.onPermissionReject(201, "权限第一次拒绝后，二次提醒的弹窗");
                                } else {
                                    permissionListern.onPermissionSucc(202, "非必须,检查包可以继续玩游戏");
                                }
                            }
                        }
                    }
                }).setNegativeButton("去开启权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // Request code 200 is what onActivityResult matches to resume with
                // checkPermission.
                activity.startActivityForResult(intent, 200);
            }
        }).create().show();
    }
    /**
     * 显示权限说明弹窗
     *
     * @param permissionTips
     * @param index
     */
    private void showPermissionTipsDialog(final PermissionTips permissionTips, final int index) {
        // With the explanation enabled, agreeing goes to the system request. Refusing marks the
        // group -1 and rescans, which shows the settings prompt for the same group while it stays
        // ungranted.
        if (permissionTips.isShowDialog == 1) {
            final CommomDialog commomDialog = new CommomDialog();
            commomDialog.setTitle(permissionTips.title)
                    .setContent(permissionTips.content)
                    .setDiaCancelable(false).setRightText("同意")
                    .setLiftText("拒绝")
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            commomDialog.dismiss();
                            showPermissionDialog(permissionTips, index);
                        }
                    }).setLiftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commomDialog.dismiss();
                    mPermissionTips.get(index).result = -1;
                    checkPermission();
                }
            });
            commomDialog.show(activity.getFragmentManager(), mPermissionTips.get(index).permissions[0]);
        } else if (permissionTips.isShowDialog == 0) {
            showPermissionDialog(permissionTips, index);
        }
    }
    /**
     * 获取权限
     *
     * @param permissionTips
     * @param index
     */
    private void showPermissionDialog(final PermissionTips permissionTips, final int index) {
        // The group is marked and persisted before the request, so a later scan or launch treats
        // it as already asked.
        mPermissionTips.get(index).isFirstRequest = false;
        SPUtils.put(activity, permissionTips.permissions[0], "request");
        // Only onGranted and onDenied act. Each records the group's result and rescans, so the
        // chain moves to the next group or to the settings prompt.
        new Permissions(activity).ensureEach(new PermissionsObserver() {
            @Override
            public void onNext(Permission permission) {
            }
            @Override
            public void onComplete(String permissions) {
            }
            @Override
            public void onGranted() {
                //已授权

                mPermissionTips.get(index).result = 1;
                checkPermission();
            }
            @Override
            public void onDenied() {
                //拒绝授权

                mPermissionTips.get(index).result = -1;
                checkPermission();
            }
        }, permissionTips.permissions);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 200 comes from the settings prompt here. On either code, the rescan rereads the
        // real grant state.
        if (requestCode == 200 || requestCode == 20500) {
            checkPermission();
        }
    }
    /**
     * 阅读隐私协议===统计
     */
    public void alreadyReadPrivacy() {
        // Posts the readPrivacyAgreement action to the base URL; no response is handled here.
        HttpUtils.getInstance().postBASE_URL().addDo("readPrivacyAgreement").build().execute();
    }
}
