/* Stand-in for the Bmob SDK's upload callback, which no registry serves (see BmobProFile). */
package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadListener {

    void onSuccess(String fileName, String url, BmobFile file);

    void onProgress(int progress);

    void onError(int statuscode, String errormsg);
}
