/*
 * Holds a logged-in user's account data: login name and password, msisdn, display name, user type,
 * rating level, fee, start and expiry dates, and the system message. Every field is a string with
 * a plain getter and setter and no checks.
 */
package cn.jalrovel.bean;

/**
 * 用户登录信息
 *
 *
 */
public class UserInfo{
    private String busLevel;	//评级
    private String msisdn;
    private String fee;
    private String logName;		//用户名
    /**
     * logPass is stored and returned exactly as given; this class does no hashing or masking.
     */
    private String logPass;		//密码
    private String userName;
    private String userTypeName;
    /**
     * expireDate and effectiveDate match the same fields in OpenVip, though OpenVip spells its
     * expiry field expiredate, so copying between them needs care.
     */
    private String expireDate;  //到期日期
    private String msg;			//系统返回
    private String effectiveDate;
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }
    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }
    public String getLogName() {
        return logName;
    }
    public void setLogName(String logName) {
        this.logName = logName;
    }
    public String getBusLevel() {
        return busLevel;
    }
    public void setBusLevel(String busLevel) {
        this.busLevel = busLevel;
    }
    public String getFee() {
        return fee;
    }
    public void setFee(String fee) {
        this.fee = fee;
    }
    public String getLogPass() {
        return logPass;
    }
    public void setLogPass(String logPass) {
        this.logPass = logPass;
    }
    public String getUserTypeName() {
        return userTypeName;
    }
    public void setUserTypeName(String userTypeName) {
        this.userTypeName = userTypeName;
    }
    public String getExpireDate() {
        return expireDate;
    }
    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
    public String getMsisdn() {
        return msisdn;
    }
    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
