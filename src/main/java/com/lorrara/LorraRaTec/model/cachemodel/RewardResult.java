/*
 * One certificate or award; RewardActivity lists these, passes id, title and img_name to the edit
 * screen, and uses id to delete.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 证书/获奖：编号、描述和图片名
 */
public class RewardResult extends ErrorResult {

    private String id;

    private String title;

    private String img_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_name() {
        return img_name;
    }

    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }
}
