/*
 * Holds string constants in one place: an app id, which is not final and can be reassigned at run
 * time, keys and values for WX results and actions, and three "showmsg_" key names grouped under
 * ShowMsgActivity.
 */
package cn.raldavel.fresh.user;

public class AppConstants {
	
	public static String APP_ID = "222222";// 替换成自己的APP_ID
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_RESULT = "result";
    public static final String WX_ACTION = "action";
    public static final String WX_ACTION_INVITE = "invite";
    public static final String WX_RESULT_CODE = "ret";
    public static final String WX_RESULT_MSG = "msg";

    public static class ShowMsgActivity {
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
        public static final String BAThumbData = "showmsg_thumb_data";
    }
    
    

	
}
