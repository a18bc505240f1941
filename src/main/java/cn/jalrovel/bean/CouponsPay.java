/*
 * Carries the reply to a voucher check: which voucher numbers were applied, which were left out,
 * which fall short of their minimum spend, and the per-voucher deduction list, plus a result and
 * message. Every field is a plain string with a plain getter and setter, and lists of several
 * numbers arrive joined by commas.
 */
package cn.jalrovel.bean;

/**
 * 分词用券
 *
 *
 */
public class CouponsPay {

    private String useEtag;  //已用券号，多个逗号分隔，若没有，则为空
    private String unuserEtag; //多张未用券若只使用一张，则返回无法使用的券号多个逗号分隔；若全部使用，则为空
    private String notUserEtag;  //未达到制券金额的券号，逗号分隔
    /**
     * Readers split first on commas and then on the tilde to pair each number with its amount.
     */
    private String etagNos;   //Etag计算可抵扣编号各券号以及抵扣金额（如：12341234~12.0,1232432~13.14）
    private String result;
    private String message;		//指定券无法使用的提示信息
    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public String getUseEtag() {
        return useEtag;
    }
    public void setUseEtag(String useEtag) {
        this.useEtag = useEtag;
    }
    public String getUnuserEtag() {
        return unuserEtag;
    }
    public void setUnuserEtag(String unuserEtag) {
        this.unuserEtag = unuserEtag;
    }
    public String getNotUserEtag() {
        return notUserEtag;
    }
    public void setNotUserEtag(String notUserEtag) {
        this.notUserEtag = notUserEtag;
    }
    public String getEtagNos() {
        return etagNos;
    }
    public void setEtagNos(String etagNos) {
        this.etagNos = etagNos;
    }
}
