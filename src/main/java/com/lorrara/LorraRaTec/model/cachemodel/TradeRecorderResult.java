/*
 * Holds one wallet change record as strings: the change type, amount, time and balance afterwards;
 * unlike the neighbouring result types it does not extend ErrorResult.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 交易记录
 */
public class TradeRecorderResult {

    //1充值 2提现
    private String change_type;

    /**
     * Kept as text; nothing here parses it, so callers that need arithmetic must convert it
     * themselves.
     */
    private String money;

    private String change_time;

    //变化后的余额
    private String total_money;

    public String getChange_type() {
        return change_type;
    }

    public void setChange_type(String change_type) {
        this.change_type = change_type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getChange_time() {
        return change_time;
    }

    public void setChange_time(String change_time) {
        this.change_time = change_time;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }
}
