package com.fendatro.basecommonlibrary.model;

public class MaxIdAccount {


    /**
     * 用户登录账号
     */
    String account;

    /**
     * 包装了当前用户的max_id 和 读取状态
     */
    MaxIdWraper maxIdWraper;

    public MaxIdWraper getMaxIdWraper() {
        return maxIdWraper;
    }

    public void setMaxIdWraper(MaxIdWraper maxIdWraper) {
        this.maxIdWraper = maxIdWraper;
    }

    public MaxIdAccount() {
    }

    public MaxIdAccount(String account, MaxIdWraper maxIdWraper) {
        this.account = account;
        this.maxIdWraper = maxIdWraper;
    }

    public MaxIdAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * 维护max_id和用户是否已读状态的类
     */
    public static class MaxIdWraper {
        String max_id;
        boolean isUnRead;

        public MaxIdWraper(String max_id, boolean isUnRead) {
            this.max_id = max_id;
            this.isUnRead = isUnRead;
        }


        public boolean isUnRead() {
            return isUnRead;
        }

        public void setUnRead(boolean read) {
            isUnRead = read;
        }

        public String getMax_id() {
            return max_id;
        }

        public void setMax_id(String max_id) {
            this.max_id = max_id;
        }
    }

}
