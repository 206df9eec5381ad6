/*
 * Holds a teacher's evaluation: four integer sub-scores, plus an overall score and an industry
 * ranking kept as strings, together with the inherited error fields for a failed request.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 教师的评价
 */
public class CommentResult extends ErrorResult {

    //准时上课
    private int arg1;

    //专业强
    private int arg2;

    //教学好
    private int arg3;

    //课堂优
    private int arg4;

    //综合评分
    private String comprehensive;

    //同行业排名
    private String ranking;

    /**
     * The four sub-scores are primitive ints, so each reads 0 when the response leaves it out.
     */
    public int getArg1() {
        return arg1;
    }

    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    public int getArg3() {
        return arg3;
    }

    public void setArg3(int arg3) {
        this.arg3 = arg3;
    }

    public int getArg4() {
        return arg4;
    }

    public void setArg4(int arg4) {
        this.arg4 = arg4;
    }

    public String getComprehensive() {
        return comprehensive;
    }

    public void setComprehensive(String comprehensive) {
        this.comprehensive = comprehensive;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }
}
