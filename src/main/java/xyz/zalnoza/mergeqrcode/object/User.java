/*
 * A Bmob user account that carries an extra profile icon file beside the inherited account fields.
 */
package xyz.zalnoza.mergeqrcode.object;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;

public class User extends BmobUser {

    private BmobFile icon;

    public BmobFile getIcon() {
        return icon;
    }

    public void setIcon(BmobFile icon) {
        this.icon = icon;
    }
}
