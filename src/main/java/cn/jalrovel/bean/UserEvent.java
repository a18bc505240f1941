/*
 * Holds a user's progress in a ticket promotion: votes collected, the maximum allowed, the spend
 * threshold, privilege text, the login name and how many event uses are spent. All six values are
 * strings, so counts and amounts must be parsed before comparing, for example when checking
 * currentVotes against individualVotes.
 */
package cn.jalrovel.bean;

/**
 * 用户活动信息
 *
 */
public class UserEvent {
    private String currentVotes; // 当前积票数
    private String individualVotes; // 最大可积票数
    private String eventPrice; // 消费满金额送票
    private String eventPrivileges;
    private String logName;
    /**
     * Unlike Order's Integer eventTicketCount, this count is a string, so copying between the two
     * needs a conversion.
     */
    private String eventTicketCountUsed; // 所用次数

    public String getEventTicketCountUsed() {
        return eventTicketCountUsed;
    }

    public void setEventTicketCountUsed(String eventTicketCountUsed) {
        this.eventTicketCountUsed = eventTicketCountUsed;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public String getEventPrivileges() {
        return eventPrivileges;
    }

    public void setEventPrivileges(String eventPrivileges) {
        this.eventPrivileges = eventPrivileges;
    }

    public String getEventPrice() {
        return eventPrice;
    }

    public void setEventPrice(String eventPrice) {
        this.eventPrice = eventPrice;
    }

    public String getIndividualVotes() {
        return individualVotes;
    }

    public void setIndividualVotes(String individualVotes) {
        this.individualVotes = individualVotes;
    }

    public String getCurrentVotes() {
        return currentVotes;
    }

    public void setCurrentVotes(String currentVotes) {
        this.currentVotes = currentVotes;
    }
}
