/*
 * Holds one bank entry parsed from the server; getIdByName scans a list of them and returns the id
 * of the first entry whose name equals the given name.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

import java.util.List;

/**
 * 银行列表
 */
public class BankListResult {

    private String b_id;

    private String b_name;

    public void setB_id(String b_id) {
        this.b_id = b_id;
    }

    public String getB_name() {
        return b_name;
    }

    public void setB_name(String b_name) {
        this.b_name = b_name;
    }

    /**
     * 按银行名称查找银行id，找不到返回null
     */
    public static String getIdByName(List<BankListResult> list, String name) {
        for (BankListResult bank : list) {
            // Entries with a null name are skipped, and a null name argument matches nothing.
            if (bank.getB_name() != null && bank.getB_name().equals(name)) {
                return bank.b_id;
            }
        }
        return null;
    }
}
