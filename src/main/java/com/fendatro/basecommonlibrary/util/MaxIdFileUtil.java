package com.fendatro.basecommonlibrary.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fendatro.basecommonlibrary.model.MaxIdAccount;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaxIdFileUtil {

    /**
     * 往本地读取缓存max_id文件中put max_id 数据
     *
     * @param context 当前的上下文
     */
    public static void putMax_id(Context context, List<MaxIdAccount> accounts) {

        String jsonStr = listToJSon(accounts);

        addStrToCache(context, jsonStr);

    }

    /**
     * 将包含max_id信息的列表转换成json字符串
     * @param maxIdList 包含了max_id相关的数据
     * @return  json字符串
     */
    private static String listToJSon(List<MaxIdAccount> maxIdList) {

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < maxIdList.size(); i++) {
            //第一个JSONObject
            JSONObject jsonObject = new JSONObject();
            try {
                //第二个json数组里面的JSONObject
                JSONObject json = new JSONObject();
                String account = maxIdList.get(i).getAccount();
                json.put(maxIdList.get(i).getMaxIdWraper().getMax_id(), maxIdList.get(i).getMaxIdWraper().isUnRead());

                jsonObject.put(account, json);

            } catch (JSONException e) {
                Log.e("fendatro", e.getMessage().toString());
                e.printStackTrace();
            }

            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * 本地缓存max_id信息
     *
     * @param context 上下文
     * @param jsonstr jsonstr信息
     */

    public static void addStrToCache(Context context, String jsonstr) {
        String path = context.getFilesDir().getPath();
        String fileName = path + "/max_id.ini";
        File file = new File(path);
        File dataFile = new File(fileName);
        try {
            if (!file.exists()) {
                file.mkdirs();

            }
            try (FileOutputStream ops = new FileOutputStream(dataFile)) {
                ops.write(jsonstr.getBytes());
            }
        } catch (Exception e) {
            Log.e("fendatro", e.getMessage().toString());
            e.printStackTrace();
        }

    }

    /**
     * 从本地cache读取max_id信息
     *
     * @param context 上下文
     * @return str
     */
    public static List<MaxIdAccount> getInfoFormCache(Context context) {
        String path = context.getFilesDir().getPath();
        String fileName = path + "/max_id.ini";
        File file = new File(path);
        File dataFile = new File(fileName);
        String str = "";
        if (!file.exists()) {
            file.mkdirs();
        }

        try (BufferedReader bre = new BufferedReader(new FileReader(dataFile))) {
            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = bre.readLine()) != null) {
                buffer.append(line);
            }

            str = buffer.toString();

        } catch (Exception e) {
            Log.e("fendatro",e.getMessage().toString());
        }

        if (!TextUtils.isEmpty(str)) {
            return jsonToList(str);
        }

        return new ArrayList<MaxIdAccount>();

    }

    /**
     * 将JSONObject转化为List<MaxIdAccount> 需要使用缓存数据时候使用
     * @param json json字符串
     * @return MaxIdAccount列表
     */
    private static List<MaxIdAccount> jsonToList(String json) {
        List<MaxIdAccount> maxIdAccounts = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            //第一项是一个JSONObject
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);


                JSONArray names = jsonObject.names();
                if (names == null) {
                    continue;
                }

                for (int j = 0; j < names.length(); j++) {
                    MaxIdAccount info = new MaxIdAccount();
                    String account = names.getString(j);
                    info.setAccount(account);

                    JSONObject maxidJson = jsonObject.getJSONObject(account);
                    MaxIdAccount.MaxIdWraper maxIdWraper = null;
                    Iterator<String> it = maxidJson.keys();
                    while (it.hasNext()) {
                        String max_id = it.next();
                        boolean isUnRead = maxidJson.getBoolean(max_id);

                        maxIdWraper = new MaxIdAccount.MaxIdWraper(max_id, isUnRead);
                    }

                    info.setMaxIdWraper(maxIdWraper);

                    maxIdAccounts.add(info);
                }
            }

        } catch (JSONException e) {
            Log.e("fendatro",e.getMessage().toString());
            Log.e("fendatro", "get infomap exception , e : " + e);
        }

        return maxIdAccounts;
    }


}
