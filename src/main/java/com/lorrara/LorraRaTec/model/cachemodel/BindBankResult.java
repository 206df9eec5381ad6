/*
 * Carries a bound bank card's id, card text and bank name; as an ErrorResult it also holds the
 * error fields, so one parse covers both success and failure responses.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 绑定的银行卡
 */
public class BindBankResult extends ErrorResult {

    private String id;

    private String card;

    private String bank_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }
}
