/*
 * Carries one order through the pay flow as a plain mutable bean: the game fills it with setters,
 * and the pay code and the reports read it with getters. It is Serializable, and QueryWorker
 * rebuilds one from a JSON string so it can re-check an order by its orderID later.
 */
package com.fendatro;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Order the game asks the SDK to pay (ControlCenter.pay, PayDialog, PayDialogZFB, pay reports).
 */
public class PayParams implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes PayParams written with the old id
     * fail to read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * QueryWorker skips its re-check when this is null or empty, so an order without an ID is
     * never re-queried.
     */
    private String orderID;
    private double price;
    private String productId;
    private String productName;
    private String productDesc;
    private int buyNum;
    private String serverId;
    private String serverName;
    private String roleName;
    /**
     * Starts as an empty list, but setData_options can put null back in; the getter then replaces
     * it.
     */
    private List<String> data_options = new ArrayList<>();

    public PayParams() {
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Pay channel keys ("ymStr", "htmStr", ...); never null.
     */
    public List<String> getData_options() {
        // Null gets here through setData_options(null) or a deserialized copy that carried null. A
        // fresh list is stored, not only returned, so adds made through the result stay on this
        // object.
        if (data_options == null) {
            data_options = new ArrayList<>();
        }
        return data_options;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show here; null is
     * accepted and the getter undoes it.
     */
    public void setData_options(List<String> data_options) {
        this.data_options = data_options;
    }
}
