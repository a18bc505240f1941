/*
 * Holds one showing of a film at a cinema: its codes, start and stop-sale times, hall and screen
 * details, and several prices. Every value except flag is a string kept as received, so seat
 * count, screen sizes, prices and service fee must be parsed by whoever reads them. There is only
 * the default constructor and no checks; fields are filled one by one through setters.
 */
package cn.jalrovel.bean;

/**
 * 排期信息
 *
 */
public class IhciInfo {
    /**
     * extId identifies the showing itself, while cinemaExtId and showExtId link it to its cinema
     * and film records.
     */
    private String extId; // 排期编码
    private String cinemaExtId; //影院id
    private String showExtId; // 影片id
    private String showTime; // 上映时间
    private String showVersion; // 放映版本
    private String seatCount; // 座位数
    private String screenWidth; // 屏幕宽度
    private String screenHeight; // 屏幕高度
    private String hallName; // 放映厅
    /**
     * cinemaPrice, price, promotionPrice and formerPrice are four separate amounts; none is
     * derived from another here, so each must be set on its own.
     */
    private String cinemaPrice; // 影院结算价
    /**
     * The only primitive field: an unset flag reads as 0, whereas every String field reads as null
     * until set.
     */
    private int flag; // 营销活动
    private String servicefee; // 影院每张票收取的服务费金额
    /**
     * closeTime is stored apart from showTime, and nothing in this class compares the two.
     */
    private String closeTime; // 停售时间
    private String aid; // 活动编号
    private String price; // 计算价
    private String promotionPrice; // 优惠价
    private String formerPrice;
    private String type;

    public String getFormerPrice() {
        return formerPrice;
    }

    public void setFormerPrice(String formerPrice) {
        this.formerPrice = formerPrice;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public String getShowExtId() {
        return showExtId;
    }

    public void setShowExtId(String showExtId) {
        this.showExtId = showExtId;
    }

    public String getCinemaExtId() {
        return cinemaExtId;
    }

    public void setCinemaExtId(String cinemaExtId) {
        this.cinemaExtId = cinemaExtId;
    }

    public String getHallName() {
        return hallName;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getShowVersion() {
        return showVersion;
    }

    public void setShowVersion(String showVersion) {
        this.showVersion = showVersion;
    }

    public String getCinemaPrice() {
        return cinemaPrice;
    }

    public void setCinemaPrice(String cinemaPrice) {
        this.cinemaPrice = cinemaPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(String seatCount) {
        this.seatCount = seatCount;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getServicefee() {
        return servicefee;
    }

    public void setServicefee(String servicefee) {
        this.servicefee = servicefee;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }


}
