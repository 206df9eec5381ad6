/*
 * Wallet figures kept as strings exactly as the server returns them: available balance, total,
 * frozen amount and course price, plus the error fields. Any arithmetic needs them parsed to
 * numbers first, and a missing figure is null rather than 0.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 钱包余额
 */
public class MoneyResult extends ErrorResult {

    private String money;

    private String total_money;

    private String frozen_money;

    private String course_price;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getFrozen_money() {
        return frozen_money;
    }

    public void setFrozen_money(String frozen_money) {
        this.frozen_money = frozen_money;
    }

    public String getCourse_price() {
        return course_price;
    }

    public void setCourse_price(String course_price) {
        this.course_price = course_price;
    }
}
