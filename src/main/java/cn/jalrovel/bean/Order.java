/*
 * Describes one ticket order: film, cinema, hall, seats, show date and start time, ticket counts,
 * prices, phone number, state and order number, plus the event code and a text message. The two
 * counts use Integer, so they are null until set, and unboxing a null count into an int throws
 * NullPointerException. Money, prices, times and state are plain strings with no parsing here.
 */
package cn.jalrovel.bean;

public class Order {
    private String eventCode; // 活动编码
    private String orderTime;
    private String filmName;
    private String cinemaName;
    /**
     * featureDate and featureBeginTime are kept as two strings, so a full show moment needs both
     * read together.
     */
    private String featureDate;
    private String featureBeginTime;
    /**
     * ticketCount and eventTicketCount are independent; nothing here ties the event use count to
     * the number of tickets bought.
     */
    private Integer ticketCount;
    private Integer eventTicketCount;// 活动次数
    private String hallName; // 厅名
    private String showSeatInfo; // 坐位名
    /**
     * settlePrice and money are separate string amounts; this class does not compute one from the
     * other or from ticketCount.
     */
    private String settlePrice;
    private String phoneNum;
    private String money;
    private String orderState;
    private String yxtOrderNo; // 订单号
    private String sendMsg; // 短信内容

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getFilmName() {
        return filmName;
    }

    public void setFilmName(String filmName) {
        this.filmName = filmName;
    }

    public String getCinemaName() {
        return cinemaName;
    }

    public void setCinemaName(String cinemaName) {
        this.cinemaName = cinemaName;
    }

    public String getFeatureDate() {
        return featureDate;
    }

    public void setFeatureDate(String featureDate) {
        this.featureDate = featureDate;
    }

    public String getFeatureBeginTime() {
        return featureBeginTime;
    }

    public void setFeatureBeginTime(String featureBeginTime) {
        this.featureBeginTime = featureBeginTime;
    }

    public Integer getTicketCount() {
        return ticketCount;
    }

    public void setTicketCount(Integer ticketCount) {
        this.ticketCount = ticketCount;
    }

    public Integer getEventTicketCount() {
        return eventTicketCount;
    }

    public void setEventTicketCount(Integer eventTicketCount) {
        this.eventTicketCount = eventTicketCount;
    }

    public String getHallName() {
        return hallName;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    public String getShowSeatInfo() {
        return showSeatInfo;
    }

    public void setShowSeatInfo(String showSeatInfo) {
        this.showSeatInfo = showSeatInfo;
    }

    public String getSettlePrice() {
        return settlePrice;
    }

    public void setSettlePrice(String settlePrice) {
        this.settlePrice = settlePrice;
    }

    public String getYxtOrderNo() {
        return yxtOrderNo;
    }

    public void setYxtOrderNo(String yxtOrderNo) {
        this.yxtOrderNo = yxtOrderNo;
    }

    public void setSendMsg(String sendMsg) {
        this.sendMsg = sendMsg;
    }

    public String getSendMsg() {
        return sendMsg;
    }
}
