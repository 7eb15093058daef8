/* Stand-in for the Bmob cloud SDK's DeleteListener, which no registry serves (see BmobObject). */
package cn.bmob.v3.listener;

public abstract class DeleteListener {

    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
