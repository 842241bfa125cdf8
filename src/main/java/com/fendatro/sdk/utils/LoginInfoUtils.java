/*
 * Keeps login account history in a JSON file on external storage, and the most recent login in
 * shared preferences through RUtils. The file holds a JSON array of single-key objects mapping
 * username to password, with an empty password when it was not to be saved; the newest entry sits
 * last. addLoginInfoToSDCard updates both stores, delAccountFormSDCard rewrites the file and
 * clears the preferences when the deleted account was the remembered one, and getLastLoginInfo
 * prefers the preferences and falls back to the tail of the list. Each write replaces the whole
 * file.
 */
package com.fendatro.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.model.LoginInfo;
import com.fendatro.sdk.net.status.BaseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfoUtils {
    /**
     * Both paths are fixed when the class loads; the directory is created on demand before the
     * public read and before each write.
     */
    private static File mDirFile = new File(Constants.ACCOUNT_DIR_PATH);
    private static File mFileFile = new File(Constants.ACCOUNT_FILE_PATH);

    /**
     * 从SD中获取历史账号
     */
    public static List<LoginInfo> getLoginInfoFormSDCard() {
        //创建配置文件路径，把最新的登录信息放在里面
        if (!mDirFile.exists()) {
            mDirFile.mkdirs();
        }
        String line = null;
        String content = "";
        try {
            FileReader fread = new FileReader(mFileFile);
            BufferedReader in = new BufferedReader(fread);
            StringBuffer strBuffer = new StringBuffer();
            // Lines are joined without separators, which leaves the JSON text intact. A missing or
            // unreadable file is logged and yields an empty list rather than an exception.
            while ((line = in.readLine()) != null) {
                strBuffer.append(line);
            }
            content = strBuffer.toString();
            in.close();
        } catch (Exception e) {
            Log.e(e.getMessage().toString());
            Log.e(Constants.ACCOUNT_FILE_PATH + " is not exists" + " getLoginInfoFormSDCard()");
        }
        if (!TextUtils.isEmpty(content)) {
            Log.i("history account loaded");
            return getLoginInfo(content);
        }
        return new ArrayList<LoginInfo>();
    }

    /**
     * 添加历史账号
     *
     * @param cont     上下文
     * @param username 账号
     * @param password 密码
     * @param isSave   记住密码状态(true为保存密码，false为不保存)
     */
    public static void addLoginInfoToSDCard(Context cont, String username, String password, boolean isSave) {
        // Nothing is written when username, password and save flag all equal the stored
        // preferences, so a repeat login with the same details skips the file rewrite.
        if (username.equals(RUtils.getStringKeyForValue(cont, "fendatro_account"))
                && password.equals(RUtils.getStringKeyForValue(cont, "fendatro_password"))
                && isSave == RUtils.getStringKeyForBoolValue(cont, "fendatro_issave")) {
            return;
        }
        RUtils.setSharePreferences(cont, "fendatro_account", username);
        // The password goes into preferences even when isSave is false; getLastLoginInfo blanks it
        // on read in that case.
        RUtils.setSharePreferences(cont, "fendatro_password", password);
        RUtils.setSharePreferences(cont, "fendatro_issave", isSave);
        List<LoginInfo> infoList;
        // A missing file reads as an empty string, which fails to parse as a JSON array and so
        // gives an empty list.
        String strFormSDCard = getStrFormSDCard();
        if (strFormSDCard != null) {
            infoList = getLoginInfo(strFormSDCard);
        } else {
            infoList = new ArrayList<LoginInfo>();
        }
        List<LoginInfo> dataList = new ArrayList<LoginInfo>();
        LoginInfo info = new LoginInfo();
        info.setU(username);
        // The history copy keeps the password only when it is to be saved.
        info.setP(isSave ? password : "");
        dataList.add(info);
        // Drops the old entry for this username so the new one, appended after, moves to the end.
        // Example: [{"a":"1"},{"b":""}] plus user a with isSave false becomes [{"b":""},{"a":""}].
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getU().equals(username)) {
                infoList.remove(i);
            }
        }
        infoList.addAll(dataList);
        String json = listToJSon(infoList);
        addStrToSDCard(json);
    }

    /**
     * 从历史帐号中删除指定的帐号
     *
     * @param account 帐号
     */
    public static void delAccountFormSDCard(String account) {
        Log.i("account : " + account);
        List<LoginInfo> infoList;
        String strFormSDCard = getStrFormSDCard();
        // Without history nothing is read or written; otherwise the file is rewritten with the
        // remaining entries even when the account is absent.
        if (!TextUtils.isEmpty(strFormSDCard)) {
            infoList = getLoginInfo(strFormSDCard);
        } else {
            return;
        }
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getU().equals(account)) {
                Log.i("for account : " + account);
                // Clears the remembered login first, so getLastLoginInfo cannot return a deleted
                // account from preferences.
                deleLastAccount(account);
                infoList.remove(i);
                // Only the first matching entry is removed.
                break;
            }
        }
        String json = listToJSon(infoList);
        addStrToSDCard(json);
    }

    /**
     * 是否包含指定的帐号
     *
     * @param account 帐号
     */
    public static boolean isHaveAccountFormSDCard(String account) {
        Log.i("account : " + account);
        List<LoginInfo> infoList;
        String strFormSDCard = getStrFormSDCard();
        if (!TextUtils.isEmpty(strFormSDCard)) {
            infoList = getLoginInfo(strFormSDCard);
        } else {
            return false;
        }
        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getU().equals(account)) {
                Log.i("for account : " + account);
                return true;
            }
        }
        return false;
    }


    private static void deleLastAccount(String account) {
        // Uses the global BaseInfo.gContext, which must be set before deleting. The save flag is
        // left as is, because empty account and password already make getLastLoginInfo fall back
        // to the list.
        if (account.equals(RUtils.getStringKeyForValue(BaseInfo.gContext, "fendatro_account"))) {
            Log.i("account.equals(FENDATRO_ACCOUNT)");
            RUtils.setSharePreferences(BaseInfo.gContext, "fendatro_account", "");
            RUtils.setSharePreferences(BaseInfo.gContext, "fendatro_password", "");
        }
    }

    /**
     * 获取历史账号String
     */
    private static String getStrFormSDCard() {
        // Unlike getLoginInfoFormSDCard this does not create the directory, and it returns the raw
        // text, empty when the file is missing or unreadable.
        String content = "";
        String line = null;
        try {
            FileReader fread = new FileReader(mFileFile);
            BufferedReader in = new BufferedReader(fread);
            StringBuffer strBuffer = new StringBuffer();
            while ((line = in.readLine()) != null) {
                strBuffer.append(line);
            }
            content = strBuffer.toString();
            in.close();
        } catch (Exception e) {
            Log.e(e.getMessage().toString());
            Log.e(Constants.ACCOUNT_FILE_PATH + " is not exists");
        }
        return content;
    }

    /**
     * 将历史账号保存进SD卡
     *
     * @param str
     */
    private static void addStrToSDCard(String str) {
        try {
            //创建配置文件路径，把最新的登录信息放在里面
            if (!mDirFile.exists()) {
                mDirFile.mkdirs();
            }
            // Opening without append truncates the file, so each call replaces the whole history,
            // and the stream closes even if the write fails. Bytes use the platform default
            // charset.
            try (FileOutputStream fileStream = new FileOutputStream(mFileFile)) {
                fileStream.write(str.getBytes());
            }
        } catch (Exception e) {
            Log.e(e.getMessage().toString());
            e.printStackTrace();
        }
    }

    /**
     * 将历史账号配置文件转进List<LoginInfo>
     *
     * @param json 历史账号配置文件
     */
    private static List<LoginInfo> getLoginInfo(String json) {
        List<LoginInfo> infoList = new ArrayList<LoginInfo>();
        LoginInfo info;
        try {
            // Every key of every object becomes one entry, so an object with two keys yields two.
            // A parse error part-way returns the entries read so far.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                JSONArray names = obj.names();
                if (names != null) {

                    for (int j = 0; j < names.length(); j++) {
                        info = new LoginInfo();
                        String name = names.getString(j);
                        String pwd = obj.getString(name);
                        info.setU(name);
                        info.setP(pwd);
                        infoList.add(info);
                    }

                }
            }

        } catch (JSONException e) {
            Log.e(e.getMessage().toString());
            Log.e("get infomap exception , e : " + e);
        }
        return infoList;
    }

    /**
     * 将List<LoginInfo>转进历史账号配置文件
     *
     * @param fendatroInfoList 账号 list
     */
    private static String listToJSon(List<LoginInfo> fendatroInfoList) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < fendatroInfoList.size(); i++) {
            JSONObject obj = new JSONObject();
            try {
                // Each entry becomes its own single-key object, e.g. user a with password 1 gives
                // {"a":"1"}, and the array keeps the list order.
                obj.put(fendatroInfoList.get(i).getU(), fendatroInfoList.get(i).getP());
            } catch (JSONException e) {
                Log.e(e.getMessage().toString());
                e.printStackTrace();
            }
            array.put(obj);
        }
        return array.toString();
    }


    /**
     * 获取上一次登录的username和password
     *
     * @param cont
     * @param infoList
     */
    public static LoginInfo getLastLoginInfo(Context cont, List<LoginInfo> infoList) {
        LoginInfo info = new LoginInfo();
        String username = RUtils.getStringKeyForValue(cont, "fendatro_account");
        String password = RUtils.getStringKeyForValue(cont, "fendatro_password");
        boolean save = RUtils.getStringKeyForBoolValue(cont, "fendatro_issave");

        // Preferences win only when both username and password are non-empty, and the password is
        // kept only if the save flag is set. Otherwise the last list element, the most recent
        // account, is returned as the list's own object; with no list, an empty LoginInfo.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            info.setU(username);
            if (save) {
                info.setP(password);
            } else {
                info.setP("");
            }
        } else if (infoList != null && infoList.size() > 0) {
            info = infoList.get(infoList.size() - 1);
        }
        return info;
    }
}
