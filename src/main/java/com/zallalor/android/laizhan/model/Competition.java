/*
 * Holds a competition's name, identifier, poster attachment, introduction text and enrollment flag
 * behind plain getters and setters. It also supplies one fixed sample instance, built in a static
 * block when the class loads.
 */
package com.zallalor.android.laizhan.model;

public class Competition {
    String name;
    String competitionId;
    Attachment poster;
    String introduction;
    /**
     * False until set, so a new Competition starts as not enrolled.
     */
    boolean enrolled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    public Attachment getPoster() {
        return poster;
    }

    public void setPoster(Attachment poster) {
        this.poster = poster;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    /**
     * Built once at class load and shared by every caller; its setters stay public, so a caller
     * that changes it changes the value every other caller sees.
     */
    public static final Competition MOCK_COMPETITION;
    static {
        // Filled with identifier 1, a placeholder name, a poster pointing at a remote image, a
        // long fixed introduction and enrolled set to true.
        Competition competition = new Competition();
        competition.setCompetitionId("1");
        competition.setName("XXX");
        competition.setPoster(new Attachment("http://images.enet.com.cn/egames/articleimage/201204/20120426105010433.jpg"));
        competition.setIntroduction("《炉石传说》羊年首个线下网吧赛事——全民“石”力赛，即将于3月8日正式登陆浙江。浙江赛区设有杭州、宁波、温州、金华、嘉兴、台州、绍兴7个城市赛点共有8场比赛，并在3月22日会师杭州万达广场。    本次全民“石”力赛将进行赛制的调整并计算《炉石传说》世界锦标赛积分。3月2日全民“石”力赛浙江赛区报名正式开始，各位炉友们赶快行动起来吧！ 杭州、宁波首战开打 赛制变更 3月8日，全民“石”力赛首轮赛事将在杭州与宁波两个赛区进行。                                                              与此前其他城市不同的是，本次比赛将启用最新的征服赛制。 “征服赛制”赛制说明 1、所有比赛都将采取三局两胜制。率先赢得2场对战胜利的选手即为胜出者，能够晋级下一轮比赛。（省赛区赛事采取五局三胜制，率先赢得3场对战胜利的选手即为胜出者，能够晋级下一场比赛） 2、当一名选手赢得一局对战，获胜选手在此局比赛中所使用的套牌将无法再在此场比赛中被使用。输掉某局对战的选手可以选择继续使用该局比赛使用的套牌，或是选择另一副已经提交的套牌。 奖励丰厚 可获世锦赛积分 比赛奖品 赛区冠军：10000元RMB 赛区亚军：6000元RMB 赛区季军：3000元RMB 城市赛冠军：1000元RMB+雷蛇曼巴眼镜蛇鼠标+晋级省赛+黄金公开赛杭州站128强席位 城市赛亚军：500元RMB+雷蛇炼狱蝰蛇鼠标 城市赛季军：300元RMB+雷蛇重装甲虫 参与奖：暴雪精美周边一份 《炉石传说》世界锦标赛积分 赛区冠军：20积分 赛区亚军：10积分 赛区季军：5积分 第四名：5积分 第5-8名：3积分 本次全民石力赛奖励丰厚，除了奖金以及雷蛇外设，浙江赛区城市赛的冠军们还会自动列入黄金公开赛杭州站的128强之中，同时获得《炉石传说》世界锦标赛的积分。");
        competition.setEnrolled(true);
        MOCK_COMPETITION = competition;
    }
}
