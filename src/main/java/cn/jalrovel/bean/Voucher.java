/*
 * Describes one voucher with its code, expiry time, status, deduction amount and description, all
 * strings. It declares only the five-argument constructor, so no no-argument constructor exists
 * and each instance receives all five values when built.
 */
package cn.jalrovel.bean;

/**
 * 券
 *
 *
 */
public class Voucher {
    private String  etagCode;			//etag编号
    private String  endTime; 		//到期时间
    private String  status; 			//状态 1、未使用，  9、已使用
    private String  etagPrice; 		//抵扣金额
    private String  textContent; 	//券描述

    public String getEtagCode() {
        return etagCode;
    }

    public void setEtagCode(String etagCode) {
        this.etagCode = etagCode;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEtagPrice() {
        return etagPrice;
    }

    public void setEtagPrice(String etagPrice) {
        this.etagPrice = etagPrice;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    /**
     * Arguments follow field order: code, end time, status, amount, text; since all are String,
     * swapping two of them still compiles.
     */
    public Voucher(String etagCode, String endTime, String status,
            String etagPrice, String textContent) {
        super();
        this.etagCode = etagCode;
        this.endTime = endTime;
        this.status = status;
        this.etagPrice = etagPrice;
        this.textContent = textContent;
    }

}
