/*
 * Holds up to three code strings (weixin, weibo, qq) alongside fixed URL prefix strings and
 * integer request and type constants. isFull lets a caller check that enough codes are present,
 * treating null and empty strings alike.
 */
package xyz.zalnoza.mergeqrcode.object;

public class QRCodeData {
	public static final String WEIXIN_FLAG= "http://weixin.qq.com/r/";
	public static final String WEIBO_FLAG = "http://weibo.cn/qr/userinfo?uid=";
	public static final String QQ_FLAG = "http://qm.qq.com/cgi-bin/qm/qr?k=";
	public static final int WEIXIN_PHOTO_REQUEST = 22;
	public static final int WEIBO_PHOTO_REQUEST = 33;
	public static final int QQ_PHOTO_REQUEST = 11;
	public static final int LOGO_PHOTO_REQUEST = 44;
	public static final int WEIXIN_CODE = 2;
	public static final int WEIBO_CODE = 3;
	public static final int LOGO_CODE = 4;
	public static final int QQ_CODE = 1;

	private String weixin;
	private String weibo;
	private String qq;

	/**
	 * All three codes start null here, so isFull returns false until two are set.
	 */
	public QRCodeData(){

	}

	/**
	 * Arguments come in the order weixin, qq, weibo, not the field order.
	 */
	public QRCodeData(String weixin,String qq,String weibo){
		this.weixin = weixin;
		this.qq = qq;
		this.weibo = weibo;
	}

	public String getWeixin() {
		return weixin;
	}
	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}
	public String getWeibo() {
		return weibo;
	}
	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}

	// True when at least two of the three codes are set
	public boolean isFull(){
		// Example: qq="a", weixin="", weibo=null gives false, since only qq counts as set; adding
		// weibo="b" makes the first clause true.
		return (((qq != null && !"".equals(qq)) && ((weixin != null && !"".equals(weixin)) || (weibo != null && !"".equals(weibo))))
				|| ((weixin != null && !"".equals(weixin)) && (weibo != null && !"".equals(weibo))));
	}
}
