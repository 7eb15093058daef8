package xyz.zalnoza.mergeqrcode.object;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * One merged code: the JSON text of the QQ, WeChat and Weibo codes, its logo and its owner.
 */
public class MergeQRCode extends BmobObject {

    /**
     * A JSON object with the keys qq, weixin and weibo; an unticked code is stored as "".
     */
    private String data;
    private BmobFile logo;
    /**
     * Queries filter on the column name "userId", so renaming this field changes what they match.
     */
    private String userId;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public BmobFile getLogo() {
        return logo;
    }

    public void setLogo(BmobFile logo) {
        this.logo = logo;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
